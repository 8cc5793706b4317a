/*
 * Bridges a Unity game to a native game SDK and an event-reporting library, inside the activity
 * that hosts the Unity player. Unity calls public methods directly or sends JSON commands through
 * doAction, which routes them to SDK calls for init, login, pay, exit and similar actions. SDK
 * callbacks and battery broadcasts are turned into a JSON reply of the form {"resultCode": n,
 * "data": string} and pushed back through UnitySendMessage. Replies reuse one static JSON object,
 * and server, channel and battery values live in static fields that Unity can read later.
 * Lifecycle, activity-result, intent and permission events are forwarded to the SDK after the
 * framework's own handling.
 */
package com.pridatro.clusteresdk39;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pridatro.clusteresdk39.utils.DeviceUtils;
import com.pridatro.clusteresdk39.utils.MobileSDKUtil;
import com.pridatro.clusteresdk39.utils.SpUtil;
import com.nortalor.NortaLor;
import com.nortalor.NortaLorImp;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnBoxOpenListener;
import com.gartavia.callback.OnGetServerIdCallBack;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeXmlTools;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class MainActivity extends UnityPlayerActivity{

	public MainActivity() {
		
	}
	
	private static final String TAG = "JH_SDK";
	/**
	 * Shared reply object that every callback clears and refills before sending, so keys from an
	 * earlier reply never carry over; created in onCreate and set to null in onDestroy.
	 */
	private static JSONObject mResultJsonObject;
	private boolean showToast;
	private Context mContext;
	private Bundle mSavedInstanceState;
	/**
	 * Inner payload for battery replies; its text is stored as a string inside the reply's "data"
	 * field, not as a nested object.
	 */
	private static JSONObject mDataJsonObejct;
	/**
	 * Bound to the main looper, so anything posted through runMainThread runs on the UI thread
	 * whatever thread posts it.
	 */
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
	/**
	 * Both ids stay empty strings until the server-id callback in onCreate fills them.
	 */
	private static String channelID = "";
	private static String serviceID = "";
	/**
	 * Last battery percentage from the receiver, kept as a double because it is computed by
	 * floating-point division.
	 */
	private static double nowElectricity = 0.0;
	//是否是充电状态
	private static boolean isRecharge = false;

	// 注册电量变化的广播
	private void registerBatter() {
		// The receiver is created once and reused if registration happens again.
		if (batteryChangedReceiver == null) {
			batteryChangedReceiver = new BatteryChangedReceiver();
		}
		IntentFilter filter = getFilter();
		// Battery-changed is a sticky broadcast, so registering delivers the current state soon
		// after, and Unity gets a 1201 reply right after startup without waiting for a change.
		registerReceiver(batteryChangedReceiver, filter);
		Log.i(TAG, "电量变化的receiver已经注册成功");
	}

	// 取消注册电量变化的广播
	private void unRegisterBatter() {
		// Pairs with the registration in onCreate and is called from onDestroy.
		unregisterReceiver(batteryChangedReceiver);
		Log.i(TAG, "电量变化的receiver已经取消注册");
	}

	// 监听电量变化的广播
	BatteryChangedReceiver batteryChangedReceiver;// 电量变化的广播

	// 定义电量变化的广播接收器
	public class BatteryChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The level is scaled to a percentage: level 57 with scale 100 gives 57 / 100.0 * 100
			// = 57.0, and level 45 with scale 50 gives 90.0.
			if (action != null
					&& action
							.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {

				// 获取当前的电量的方法
				nowElectricity = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
						/ (intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) * 1.0)
						* 100;
				// Charging and full both count as charging; discharging, not charging and unknown
				// all report false.
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)
                    isRecharge = true;
                else
					isRecharge = false;
                //当前电量变化
                onBatteryListener();
			}
		}
	}

	// 定义和设置过滤器的方法
	private IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);// 电量变化的action
		return filter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mSavedInstanceState = savedInstanceState;
		// SpUtil must be initialised before the preference read on the next line.
		SpUtil.init(MainActivity.this);
		// The LOG_TOAST preference, false by default, decides whether SDK results are also shown
		// as toasts.
		showToast = SpUtil.getInstance().getBoolean("LOG_TOAST", false);
		JuHeSdk.getInstance().onCreate(this);
		MobileSDKUtil.initUtils(MainActivity.this);
		// The reply objects are created before the battery receiver is registered, so they exist
		// when the sticky broadcast reaches onBatteryListener.
		mResultJsonObject = new JSONObject();
		mDataJsonObejct = new JSONObject();
		registerBatter();
		// The server and channel ids are only stored here, not sent to Unity; Unity reads them
		// later through getServiceID and getChannelID.
		JuHeSdk.getInstance().doGetJuHeServerId(MainActivity.this, new OnGetServerIdCallBack() {
			@Override
			public void onGetServerIdSuccess(String serverId, String channelId) {
				Log.e(TAG, "serverId = "+serverId+", channelId = "+channelId);
				if(showToast) {
					showToast("serverId = "+serverId+", channelId = "+channelId);
				}
				serviceID = serverId;
				channelID = channelId;
			}
		});
		// The box-open listener is set once at creation, so a 1301 reply can arrive at any time
		// after that.
		SetJuHeBoxOpenListener();
	}

	@Override
	protected void onStart() {
		// Each lifecycle override calls super first and then forwards the same event to the SDK.
		super.onStart();
		JuHeSdk.getInstance().onStart(MainActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JuHeSdk.getInstance().onResume(MainActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JuHeSdk.getInstance().onPause(MainActivity.this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		JuHeSdk.getInstance().onStop(MainActivity.this);

	}

	@Override
	protected void onDestroy() {
		// After the SDK is told and the receiver is removed, the shared reply objects are dropped;
		// a new onCreate recreates them.
		super.onDestroy();
		JuHeSdk.getInstance().onDestroy(MainActivity.this);
		unRegisterBatter();
		mResultJsonObject = null;
		mDataJsonObejct = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		JuHeSdk.getInstance().onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		JuHeSdk.getInstance().onNewIntent(intent);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		JuHeSdk.getInstance().onRestart(MainActivity.this);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		JuHeSdk.getInstance().onBackPressed(MainActivity.this);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		JuHeSdk.getInstance().onRequestPermissionsResult(requestCode,
				permissions, grantResults);
	}

	public void showToast(final String text) {
		// The toast is posted to the main handler because SDK callbacks may call this from any
		// thread.
		runMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public String getNowTime() {
		long time = System.currentTimeMillis();
		// Builds a new formatter on each call and formats the current time as year, month, day and
		// 24-hour time with Chinese date markers.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINESE);
		String nowTime = format.format(new Date(time));
		return nowTime;
	}

	/**
	 * This and the next three methods return fixed values: no service support, an empty ad id,
	 * channel -1 and no real-name step.
	 */
	public boolean canShowService() {
		//SDK是否支持客服功能，true或false
		return false;
	}

	public String getAdId() {
		//广告ID，没有返回空字符串
		return "";
	}

	public int getCurrChannel() {
		//渠道编号
		return -1;
	}

	public boolean onRealNameRegister() {
		//是否进行实名制
		return false;
	}

	/**
	 * Returns an empty string if the server-id callback has not run yet.
	 */
	public String getServiceID() {
		return serviceID;
	}

	public String getChannelID() {
		return channelID;
	}

	public void SetRoleId(String roleID) {
		NortaLor.setRoleId(roleID);
	}

	public void SetSupreProperty(String jsonStr) {
        // An empty string is ignored; text that is not valid JSON is logged and dropped without
        // setting any property.
        if (jsonStr.isEmpty()) return;
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(jsonStr);
            NortaLor.setUserProperty(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void NortaLorReport(String eventName, String jsonStr) {
        // An empty event name sends nothing, an empty payload is sent as an empty JSON object, and
        // invalid JSON drops the event after printing the stack trace.
        if (eventName.isEmpty()) return;
        try {
			Log.v(TAG, "[NortaLorReport] eventName:" + eventName + " jsonStr:" + jsonStr);
			NortaLor.event(eventName, jsonStr.isEmpty() ? new org.json.JSONObject() : new org.json.JSONObject(jsonStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


	public void getActiveConfiguration(){
		JuHeSdk.getInstance().getJuHeActiveConfiguration(MainActivity.this,new JuHeWebResult(){

			@Override
			public void result(String data) {
				// Sends the configuration text unchanged as "data" with result code 1302.
				mResultJsonObject.clear();
				mResultJsonObject.put("resultCode", 1302);
				mResultJsonObject.put("data", data);
				UnitySendMessage(mResultJsonObject.toJSONString());
			}
			
		});
	}

	public void ShowFloat() {
		JuHeSdk.getInstance().doJuHeShowFloat();
	}

	public void HideFloat() {
		JuHeSdk.getInstance().doJuHeHideFloat();
	}

	public void userLogin() {
		// The package id is read from juhe_config.xml and passed to the SDK before login begins.
		String package_id= JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(),"juhe_config.xml","JuHe_Package_Id");
		JuHeSdk.getInstance().doJuHeSetNewPackageID(package_id);
		JuHeSdk.getInstance().doJuHeLogin(new OnLoginCallBack() {

			@Override
			public void onLoginSuccess(JuHeUserInfo userInfo) {
				Log.v(TAG, JSON.toJSONString(userInfo));
				if(showToast) {
					showToast("登录成功：" + JSON.toJSONString(userInfo));
				}
				// The SDK user id becomes the reporting library's account id, so events after
				// login are tied to that user.
				NortaLor.setAccountId(userInfo.getJuhe_userid());

				mResultJsonObject.clear();
				mResultJsonObject.put("resultCode", 101);
				mResultJsonObject.put("data", JSON.toJSONString(userInfo));
				UnitySendMessage(mResultJsonObject.toJSONString());
			}

			@Override
			public void onLoginFailed(String errorCode, String errorMsg, String errorExt) {
				if(showToast) {
					showToast("登录失败：errorCode = "+errorCode+", errorMsg = "+errorMsg+", errorExt = "+errorExt);
				}
				Log.e(TAG, "onLoginFailed, errorCode = "+errorCode +", errorMsg = "+errorMsg);

				mResultJsonObject.clear();
				mResultJsonObject.put("resultCode", 100);
				mResultJsonObject.put("data", "");
				UnitySendMessage(mResultJsonObject.toJSONString());
			}

			// A logout reported through the login callback sends the same code 102 that userLogout
			// sends.
			@Override
			public void onLogoutSuccess(String msg) {
				Log.v(TAG, "onLogoutSuccess : " + msg);
				mResultJsonObject.clear();
				mResultJsonObject.put("resultCode", 102);
				mResultJsonObject.put("data", "");
				UnitySendMessage(mResultJsonObject.toJSONString());
			}


		});
	}

	public void userLogout() {
		// Only success is reported to Unity; on failure Unity gets no reply, apart from the
		// optional toast.
		JuHeSdk.getInstance().doJuHeLogout(new OnLogoutCallBack() {
			@Override
			public void onLogoutSuccess(String msg) {
				Log.v(TAG, "Demo logout success , msg = "+msg);
				if(showToast) {
					showToast("登出成功： msg = "+msg);
				}
				mResultJsonObject.clear();
				mResultJsonObject.put("resultCode", 102);
				mResultJsonObject.put("data", "");
				UnitySendMessage(mResultJsonObject.toJSONString());
			}

			@Override
			public void onLogoutFailed(String msg) {
				Log.e(TAG, "onLogoutFailed msg = "+msg);
				if(showToast) {
					showToast("登出失败： msg = "+msg);
				}
			}
		});
	}

	public void appExit() {
		// The SDK picks the exit path: GameExit means the game must ask the player itself, and
		// ChannelSDKExit means the SDK already handled the prompt.
		JuHeSdk.getInstance().doJuHeAppExit(new OnAppExitCallBack() {
			@Override
			public void GameExit(){
				Log.d(TAG, "GameExit");
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("退出游戏");
				builder.setMessage("确认现在退出游戏吗？");
				// The positive button keeps the game running and reports 400.
				builder.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						mResultJsonObject.clear();
						mResultJsonObject.put("resultCode", 400);
						mResultJsonObject.put("data", "");
						UnitySendMessage(mResultJsonObject.toJSONString());
					}
				});
				builder.setNegativeButton("确认退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mResultJsonObject.clear();
						mResultJsonObject.put("resultCode", 401);
						mResultJsonObject.put("data", "");
						UnitySendMessage(mResultJsonObject.toJSONString());
						// The reply goes to Unity before finish(), so the game learns of the exit
						// before the activity closes.
						finish();
					}
				});
				// Dismissing the dialog with back or an outside tap closes it without sending any
				// reply.
				builder.setCancelable(true);
				builder.show();
			}

			// This path reports 401 but does not call finish(), so closing is left to the game or
			// the SDK.
			@Override
			public void ChannelSDKExit() {
				Log.d(TAG, "ChannelSDKExit");
				mResultJsonObject.clear();
				mResultJsonObject.put("resultCode", 401);
				mResultJsonObject.put("data", "");
				UnitySendMessage(mResultJsonObject.toJSONString());
			}
		});
	}

	public void onPay(String params) {
		// params is parsed into a pay object with fastjson; if parsing gives null, the SDK is
		// never called.
		JuHePayInfo payInfo= JSON.parseObject(params, JuHePayInfo.class);

		if (payInfo!=null){
			JuHeSdk.getInstance().doJuHePay(payInfo, new OnPayCallBack() {
				@Override
				public void onPaySuccess(String msg) {
					Log.v(TAG, "pay success , msg = " + msg);

					mResultJsonObject.clear();
					mResultJsonObject.put("resultCode", 201);
					mResultJsonObject.put("data", "");
					UnitySendMessage(mResultJsonObject.toJSONString());
				}

				@Override
				public void onPayFailed(String errorCode, String errorMsg, String errorExt) {
					Log.d(TAG, "failed, errorCode = " + errorCode + ", errorMsg = " + errorMsg);
					if(showToast) {
						showToast("支付失败：errorCode = " + errorCode + ", errorMsg = " + errorMsg +", errorExt = "+errorExt);
					}
					mResultJsonObject.clear();
					mResultJsonObject.put("resultCode", 200);
					mResultJsonObject.put("data", "");
					UnitySendMessage(mResultJsonObject.toJSONString());
				}
			});
		}
		else{

			// With no pay object, failure code 200 is sent right away, the same code as an SDK pay
			// failure.
			mResultJsonObject.clear();
			mResultJsonObject.put("resultCode", 200);
			mResultJsonObject.put("data", "");
			UnitySendMessage(mResultJsonObject.toJSONString());
		}
	}

	public void doAction(String params) {
		//构建ACTION
		JSONObject jsonObject = JSON.parseObject(params);
		// Only the type "action" is handled; any other type does nothing.
		String type = jsonObject.getString("type");
		switch(type)
		{
			case "action":
				// "data" is read as a string and parsed a second time, so the command body is JSON
				// text nested inside the outer JSON.
				String actionData = jsonObject.getString("data");
				//转换成json对象
				JSONObject dataJson = JSON.parseObject(actionData);
				String id = dataJson.getString("id");

				// Ids are matched exactly and case-sensitively; an id with no matching case is
				// ignored without any reply.
				switch(id)
				{
					case "init":
						onCreateSdk();
						break;
					case "login":
						userLogin();
						break;
					case "logout":
						userLogout();
						break;
					case "pay":
						String payInfoData = dataJson.getString("value");
						onPay(payInfoData);
						break;
					case "exit":
						appExit();
						break;
					case "ShowFloat":
						ShowFloat();
						break;
					case "HideFloat":
						HideFloat();
						break;
					//收集角色数据
					case "createrole":
					case "chooserole":
					case "levelup":
					case "chooseserver":
					case "joinparty":
					case "paysuccess":
					case "logoutsubmit":
					case "loginrole":
						// All eight role-data ids share this path; "value" holds the game-data
						// JSON and "type" is passed to the SDK as the data type.
						String value = dataJson.getString("value");
						String gameType = dataJson.getString("type");
						submitExtraData(value,gameType);
						break;
					case  "getActiveConfiguration":
						getActiveConfiguration();
						break;
					case  "doJuHeShowGameCenter":
						doJuHeShowGameCenter();
						break;
					case "hideJuHeAgeFitView":
						hideJuHeAgeFitView();
						break;
				}
				break;
		}

	}
    /**
     * Sends 1301 with empty data whenever the SDK reports that the game was opened from its box.
     */
    public void SetJuHeBoxOpenListener(){
		JuHeSdk.getInstance().setJuHeBoxOpenListener(new OnBoxOpenListener() {
			@Override
			public void openFromBox() {
				mResultJsonObject.clear();
				mResultJsonObject.put("resultCode", 1301);
				mResultJsonObject.put("data", "");
				UnitySendMessage(mResultJsonObject.toJSONString());
			}
		});
	}

	public void doJuHeShowGameCenter(){
		JuHeSdk.getInstance().doJuHeShowGameCenter();
	}

	public void hideJuHeAgeFitView(){
		JuHeSdk.getInstance().hideJuHeAgeFitView();
	}

	/**
	 * Init success sends code 1 with the SDK's result JSON as text; failure sends code 2 with
	 * empty data.
	 */
	public void onCreateSdk() {
		JuHeSdk.getInstance().doJuHeInit(MainActivity.this, new OnInitCallBack() {
			@Override
			public void onInitSuccess(org.json.JSONObject result) {
				Log.v(TAG, "JuHeSdkInit init result = " + result.toString());
				if(showToast) {
					showToast("JuHeSdkInit success init result = " + result.toString());
				}
				// The reporting library is started only after SDK init succeeds.
				NortaLor.init(MainActivity.this, "0");
				mResultJsonObject.clear();
				mResultJsonObject.put("resultCode", 1);
				mResultJsonObject.put("data", result.toString());
				UnitySendMessage(mResultJsonObject.toJSONString());
			}

			@Override
			public void onInitFailed(String errorCode, String errorMsg, String errorExt) {
				Log.e(TAG, "JuHeSdkInit init failed, errorCode= " + errorCode + ", errorMsg = " + errorMsg +", errorExt = "+errorExt);
				if(showToast) {
					showToast("JuHeSdkInit init failed, errorCode= " + errorCode + ", errorMsg = " + errorMsg +", errorExt = "+errorExt);
				}
				mResultJsonObject.clear();
				mResultJsonObject.put("resultCode", 2);
				mResultJsonObject.put("data", "");
				UnitySendMessage(mResultJsonObject.toJSONString());
			}
		});
	}

	public void submitExtraData(String params, String dataType) {
		JuHeGameData juGameData = JSON.parseObject(params, JuHeGameData.class);

		// Logs the raw JSON and then the parsed object before handing it to the SDK.
		Log.i("submitExtraData", "JuHeGameData : " + params );
		Log.i("submitExtraData", "JuHeGameData : " + juGameData.toString());
		JuHeSdk.getInstance().doJuHeSubmitGameData(juGameData, dataType);
	}
	/**
	 * Both device-id methods return the same value from DeviceUtils.
	 */
	public String getDeviceID(){
      return DeviceUtils.getDeviceId();
	}
	public String getDeviceUUID() {
		return DeviceUtils.getDeviceId();
	}
	/**
	 * Posting defers the runnable to the main thread even when the caller is already on it.
	 */
	public void runMainThread(Runnable runnable) {
		MAIN_HANDLER.post(runnable);
	}

	//SDK接受设备信息的回调
	public void getSdkPram(Object msg) {

	}
	//更新tapTap版本
	public void updateTapTap() {
	}

	/**
	 * Builds the battery reply, for example at 57 percent while charging:
	 * {"resultCode":1201,"data":"{\"nowElectricity\":57.0,\"charging\":true}"}.
	 */
	public void onBatteryListener() {
		mResultJsonObject.clear();
		mResultJsonObject.put("resultCode", 1201);
		mDataJsonObejct.clear();
		mDataJsonObejct.put("nowElectricity",nowElectricity);
		mDataJsonObejct.put("charging",isRecharge);
		mResultJsonObject.put("data",mDataJsonObejct.toJSONString());
		UnitySendMessage(mResultJsonObject.toJSONString());
	}

	/**
	 * 获取电池电量
	 */
	private double getBatteryLevel() {
		// On API 21 and later, the integer capacity percentage comes straight from BatteryManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
			int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
			return batteryLevel;
		}else{
			// Passing a null receiver returns the last sticky battery intent without registering;
			// level 45 with scale 50 gives 45 * 100.0 / 50 = 90.0.
			Intent intent = new ContextWrapper(getApplicationContext()).registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			return (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100.0) / (intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) * 1.0);
		}
	}

    public boolean checkSimulatorDevice() {
        try {
            // The checks run in order and stop at the first one that returns true, so later checks
            // are skipped once any one reports a simulator.
            if (DeviceUtils.notHasLightSensorManager(mContext) ||
                    DeviceUtils.isEmulator(mContext) ||
                    DeviceUtils.notHasBlueTooth() ||
                    DeviceUtils.isFeatures() ||
                    DeviceUtils.checkPipes() ||
                    DeviceUtils.checkIsNotRealPhone()
            ) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the checks gives false, the same result as a device that passes
            // every check.
            return false;
        }
        return false;
    }

	/**
	 * These protocol, user-switch and service methods have empty bodies, and needShowProtocol
	 * always returns false.
	 */
	public void showProtocol() { }
	public boolean needShowProtocol(){
		return false;
	}
	public void onSwitchUser(){}
	public void showService(Object msg) { }
	public void showServiceFloat(Object url) { }
	public void hideServiceFloat() { }

	/**
	 * Returns the reporting library's preset properties as JSON text, or an empty string if
	 * reading them throws.
	 */
	public String getNortaLorJsonStr(){
        org.json.JSONObject jsonObject = null;
        try {
            jsonObject = NortaLorImp.instance().getPreSetProperties();
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return jsonObject != null ? jsonObject.toString() : "";
	}

	public String getProviderName(){
		return DeviceUtils.getProviderName();
	}

	/**
	 * Every reply goes to the DataDecoder method on the Unity GameObject named SDKMsgDecoder,
	 * which must exist in the loaded scene to receive it.
	 */
	public void UnitySendMessage(final String s){
		Log.v(TAG,"UnitySendMessage:"+s);
		UnityPlayer.UnitySendMessage("SDKMsgDecoder", "DataDecoder", s);
	}
}
