/*
 * Connects the game's channel container interface to HYGameSdk by forwarding each container call
 * to the SDK and routing the SDK's events back to the game's listeners. doChannelInit registers a
 * single callback object. That object sends login and logout events to the listener stored by
 * doChannelLogin, pay events to the one stored by doChannelPay, and init events to the listener
 * given to init. A login success stores the user id, name and token, which pay, logout, the
 * user-center calls and real-name checks then read. doChannelSubmitGameData caches role and server
 * fields that every later user-center refresh reuses.
 */
package com.gartavia.container;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.sdk.HYGameSdk;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.models.JuHeBoxCtrl;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeXmlTools;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeSdkContainer_NordeVik implements IContainer {

	/**
	 * Login listener, replaced on every doChannelLogin call; logout events and real-name flags 1
	 * and 3 also report through it, so it must be set before those fire.
	 */
	private OnChannelLoginCallback lcb;
	/**
	 * Set only by doChannelPay, so a pay result from the SDK goes to the listener of the most
	 * recent pay call.
	 */
	private OnPayCallBack pcb;
	/**
	 * Set by both doChannelInit and onCreate; the exit dialog, config reads and role upload all
	 * depend on it.
	 */
	private Activity activity;
	private boolean isLandScape = false;
	/**
	 * Token from the last login success; it stays null until then and is passed as-is to the SDK's
	 * user-center, forum, pay and real-name calls.
	 */
	private String accesstokenString;
	/**
	 * True while a login request is pending; cleared on login success or failure, on the logout
	 * event, and by the logout and switch-account calls.
	 */
	private boolean isLogining = false;
	/**
	 * The first three fields are filled on login success; the role and server fields come from
	 * doChannelSubmitGameData and are read by every user-center refresh.
	 */
	private String userid_39, username_39,role_id,role_name,role_level,server_id,server_name;
	public static String SJJH_BOX_SERVER_URL = "https://gamelog.example/interface-game/role-login";

	@Override
	public String getChannelSdkVersion() {
		return HYGameSdk.getSDKVersion();
	}

	@Override
	public void doChannelInit(Activity act, final OnInitCallBack icb) {
		activity = act;
		Log.d("kxd","do 39 init");
		// This single callback object handles every SDK event for the life of the process.
		HYGameSdk.init(act, new HYGameCallBack() {
			@Override
			public void onPaySuccess(JSONObject info) {
				Log.d("kxd","onPaySuccess");
				// Assumes a pay was started through doChannelPay, since pcb is assigned only
				// there.
				pcb.onPaySuccess(info.toString());
				return;
			}

			@Override
			public void onPayFailed(String errorCode, String errorMsg,
					String errorExt) {
				Log.d("kxd","onPayFailed");
				// The SDK's errorExt is dropped and an empty string is passed instead.
				pcb.onPayFailed(errorCode, errorMsg, "");
				return;
			}

			@Override
			public void onLogoutSuccess() {
				Log.d("kxd","onLogoutSuccess");
				isLogining = false;
				lcb.onLogoutSuccess("logout success");
				// The user center is hidden once the player is logged out.
				doChannelHideFloat();
			}

			@Override
			public void onLoginSuccess(String userid, String token,
					String username) {
				Log.d("kxd","onLoginSuccess-------userid = "+userid);
				isLogining = false;
				// These values are kept for later logout, pay, role reports and real-name
				// callbacks.
				userid_39 = userid;
				accesstokenString = token;
				username_39 = username;
				ChannelUserInfo data = new ChannelUserInfo();
				// The device id is a fixed literal, not a value read from the device.
				data.setChannel_deviceid("39sdk");
				data.setChannel_token(token);
				data.setChannel_userid(userid);
				data.setChannel_username(username);
				lcb.onLoginSuccess(data);
				// Hiding and then showing the user center makes it pick up the newly stored token.
				doChannelHideFloat();
				doChannelShowFloat();
				return;
			}

			@Override
			public void onLoginFailed(String errorCode, String errorMsg,
					String errorExt) {
				Log.d("kxd","onLoginFailed");
				isLogining = false;
				lcb.onLoginFailed(errorCode, errorMsg, errorExt);
				return;
			}

			@Override
			public void onInitSuccess(JSONObject info) {
				Log.d("kxd","onInitSuccess-------");
				// The SDK's init info is discarded and null is reported.
				icb.onInitSuccess(null);
			}

			@Override
			public void onInitFailed(String errorCode, String errorMsg,
					String errorExt) {
				Log.d("kxd","onInitFailed-------");
				icb.onInitFailed(errorCode, errorMsg, "");
			}
		});
	}

	@Override
	public void doChannelLogin(OnChannelLoginCallback lcb) {
		Log.d("kxd","do 39 login");
		this.lcb = lcb;
		// While a login is pending, a repeat call only swaps the listener, so the result goes to
		// whoever called last.
		if (!isLogining) {
			isLogining = true;
			HYGameSdk.login();
		}
	}

	@Override
	public void doChannelSwitchAccount(OnLogoutCallBack logoutcb) {
		// 仅退出渠道登录，恢复渠道到未登录状态
		HYGameSdk.logout(userid_39);
		isLogining = false;
	}

	@Override
	public void doChannelLogout(OnLogoutCallBack logoutcb) {
		// 执行渠道退出登录操作，调用渠道SDK的退出登录接口

		Log.d("kxd","do 39 logout");
		HYGameSdk.logout(userid_39);
		isLogining = false;

	}

	@Override
	public void doChannelLogoff() {

	}

	@Override
	public void doChannelShowGameCenter() {//论坛
		Log.d("kxd","do 39 doChannelShowGameCenter");
		HYGameSdk.openGameBBS(accesstokenString);
	};

	@Override
	public void doChannelShowFloat() {//显示用户中心
		Log.d("kxd","do 39 ShowFloat");
		HYGameSdk.showUserCenter(accesstokenString);
	}

	@Override
	public void doChannelShowFloat(Activity activity) {//显示用户中心
		// The activity argument is ignored; this behaves the same as the no-argument overload.
		Log.d("kxd","do 39 ShowFloat");
		HYGameSdk.showUserCenter(accesstokenString);
	}

	@Override
	public void doChannelHideFloat() {
		// 39sdk, 需要隐藏用户中心
		Log.d("kxd","do 39 HideFloat");
		HYGameSdk.hideUserCenter();
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onBackPressed(Activity act) {

	}

	@Override
	public void onPause(Activity act) {

	}

	@Override
	public void onDestroy(Activity act) {
		HYGameSdk.onDestory(act);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void doChannelAppExit(final OnAppExitCallBack excb) {
		// With no activity there is no dialog, and the game is told to handle exit itself.
		if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("结束游戏");
			builder.setMessage("确认现在结束游戏吗？");
			// "Play a while longer" only closes the dialog.
			builder.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setNegativeButton("确认结束", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The caller is notified first so it can clean up before the activity finishes
					// and the process is killed.
					excb.ChannelSDKExit();
					activity.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			});
			builder.setCancelable(true);
			builder.show();
		} else {
			excb.GameExit();
		}
	}

	@Override
	public void doChannelPay(JuHePayInfo payinfo, OnPayCallBack pcb) {
		Log.d("kxd","do 39 Pay");
		this.pcb = pcb;
		// The aggregated order id is sent twice, as the order id and again as ext at the next
		// field.
		String orderid = payinfo.getJuHeOrderId();
		String goodsName = payinfo.getProductName();
		String priductid = payinfo.getProductId();
		String price = payinfo.getProductPrice();
		// Taken from the last login; both are null if no login has succeeded.
		String user_id = userid_39;
		String token = accesstokenString;
		String ext = payinfo.getJuHeOrderId();
		String serverid = payinfo.getServerId();
		String roleid = payinfo.getRoleId();
		String rolelevel = payinfo.getRoleLevel();
		HYGameSdk.nordevikPay(orderid, goodsName, priductid, price, user_id
				,token, ext, serverid, roleid, rolelevel, payinfo.getRoleName());
	}

	@Override
	public void doChannelSubmitGameData(JuHeGameData gamedata, String scene) {
		Log.d("kxd","do 39 SubmitGameData "+ scene);
        // The cached role fields are overwritten for every scene, so the refresh below always uses
        // the latest role.
        role_id = gamedata.getRoleId();
		role_level = gamedata.getRoleLevel();
		server_id = gamedata.getServerId();
		role_name = gamedata.getRoleName();
		server_name = gamedata.getServerName();
		// scene must not be null, because equals is called on it.
		if (scene.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)) {
			HYGameSdk.createRole(userid_39, role_id, role_name, role_level, server_id, server_name, gamedata
					.getRoleCreateTime());
		} else if (scene.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)) {
			HYGameSdk.roleLevelUp(userid_39, role_id, gamedata
					.getRoleName(), role_level, server_id,gamedata.getServerName(), gamedata
					.getRoleCreateTime());
		} else if (scene.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)) {
			HYGameSdk.roleLogin(userid_39, role_id, role_name, role_level, server_id, server_name, gamedata.getRoleCreateTime());

			// Only the role-login scene uploads role info to the box server.
			JuHeBoxCtrl.getInstance().uploadRoleInfoToBox(activity, SJJH_BOX_SERVER_URL,
					gamedata.getRoleId(), gamedata.getRoleName(),
					gamedata.getServerId(),gamedata.getServerName());
		}

		// Runs for every scene, including ones not matched above, using the role fields cached
		// just before.
		HYGameSdk.refreshUserCenter(accesstokenString, JuHeXmlTools.readXmlMsg(activity,
                        "juhe_config.xml", "JuHe_AppId"),
                JuHeUtils.getPackageId(activity), JuHeUserInfo
                        .getInstance().getJuhe_userid(), role_id,
                role_name, server_id, server_name);


	}

	private void getHongBaoActive() {
		// The signed string joins the fields in the order package, role id, role name, server id,
		// server name, then appends the app secret with no separator. For example, package P and
		// secret K give "package_id=P&role_id=…&server_name=…K".
		final String param1_hongbao ="package_id="+JuHeUtils.getPackageId(activity)
				+"&role_id="+ role_id
				+"&role_name="+ role_name
				+"&server_id="+ server_id
				+"&server_name="+ server_name
				+JuHeUtils.getAppSecret(activity);
		// The MD5 of that string becomes the sign parameter.
		String sign = JuHeUtils.md5(param1_hongbao);
		// The posted body uses a different field order and adds sdk_version, which is not part of
		// the signed string.
		final String param_hongbao ="package_id="+JuHeUtils.getPackageId(activity)
				+"&server_id="+ server_id
				+"&role_id="+ role_id
				+"&server_name="+ server_name
				+"&role_name="+ role_name
				+"&sdk_version="+ JuHeConstants.JUHE_SDK_VERSION
				+"&sign="+ sign;
		Log.d("kxd", "param_hongbao===" + param_hongbao);
		JuHeWebAction.getInstance().doPostAction(
				JuHeConstants.SJJH_SERVER_URL + "/api/wangzhuan_activity/activity_detail",
				param_hongbao, new JuHeWebResult() {
					@Override
					public void result(String result) {
						// A null or empty response is ignored and no retry is scheduled.
						if (result != null && !result.equals("")) {
							try {
								JSONObject object = new JSONObject(result);
								boolean isSuccess = object.optBoolean("success", false);
								// An active event triggers a user-center refresh with the cached
								// role fields.
								if (isSuccess) {
									Log.d("kxd", "已配置活动");
									HYGameSdk.refreshUserCenter(accesstokenString, JuHeXmlTools.readXmlMsg(activity,
											"juhe_config.xml", "JuHe_AppId"),
											JuHeUtils.getPackageId(activity), JuHeUserInfo
													.getInstance().getJuhe_userid(), role_id,
											role_name, server_id, server_name);
								} else {
									Log.d("kxd", "未配置活动");
									// 未配置时等待10秒后再查询一次
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Thread thread = Thread.currentThread();
												Thread.sleep(10000);
												JuHeWebAction.getInstance().doPostAction(
														JuHeConstants.SJJH_SERVER_URL + "/api/wangzhuan_activity/activity_detail",
														param_hongbao, new JuHeWebResult() {
															@Override
															public void result(String result) {
																if (result != null && !result.equals("")) {
																	try {
																		JSONObject object = new JSONObject(result);
																		boolean isSuccess = object.optBoolean("success", false);
																		if (isSuccess) {
																			Log.d("kxd", "已配置活动");
																			// Role fields are read when the response arrives, so
																			// changes made by doChannelSubmitGameData during the
																			// wait are used.
																			HYGameSdk.refreshUserCenter(accesstokenString, JuHeXmlTools.readXmlMsg(activity,
																					"juhe_config.xml", "JuHe_AppId"),
																					JuHeUtils.getPackageId(activity), JuHeUserInfo
																							.getInstance().getJuhe_userid(), role_id,
																					role_name, server_id, server_name);
																		} else {
																			Log.d("kxd", "未配置活动");
																		}
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																}
															}
														}
												);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}).start();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d("kxd","channel onRequestPermissionsResult");
		// Permission results are passed straight to the SDK.
		HYGameSdk.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}

	@Override
	public void onAttachedToWindow(Activity act) {

	}

	@Override
	public void onConfigurationChanged(Activity act, Configuration newConfig) {

	}

	@Override
	public void onResume(Activity act) {
	}

	@Override
	public void onWindowFocusChanged(Activity act, boolean hasFocus) {

	}

	@Override
	public void onSaveInstanceState(Activity act, Bundle bunder) {

	}

	@Override
	public void onStart(Activity act) {

	}

	@Override
	public void onStop(Activity act) {

	}

	@Override
	public void finish(Activity act) {

	}

	@Override
	public void onCreate(Activity activity) {
		// Setting the activity here lets dialogs and config reads work even before doChannelInit
		// runs.
		this.activity = activity;
	}

	@Override
	public void onRestart(Activity act) {

	}

	@Override
	public void doChannelShiMing(final int flag, final OnShiMingCallBack smcb) {
		// The flag decides what success means: flags 1 and 3 re-deliver a login success built from
		// the cached credentials, flags 2 and 4 report to smcb, and other values report nothing.
		HYGameSdk.showShiMingRenZhengView(activity, flag, accesstokenString, new HYGameSmrzResult() {

			@Override
			public void onSuccess(String info) {
				Log.d("kxd", "ShiMing onSuccess");
				if (flag == 1) {
					ChannelUserInfo data = new ChannelUserInfo();
					data.setChannel_deviceid("39sdk");
					data.setChannel_token(accesstokenString);
					data.setChannel_userid(userid_39);
					data.setChannel_username(username_39);
					lcb.onLoginSuccess(data);
					doChannelHideFloat();
					doChannelShowFloat();
				}else if (flag == 2) {
					smcb.onShiMingResult("success");
				}else if (flag == 3){
					ChannelUserInfo data = new ChannelUserInfo();
					data.setChannel_deviceid("39sdk");
					data.setChannel_token(accesstokenString);
					data.setChannel_userid(userid_39);
					data.setChannel_username(username_39);
					lcb.onLoginSuccess(data);
					doChannelHideFloat();
					doChannelShowFloat();
				}else if (flag == 4){
					smcb.onShiMingResult("success");
				}
				return;
			}

			@Override
			public void onFailed(int errorcode) {
				Log.d("kxd", "ShiMing onFailed");
				if (flag == 1) {

				}else if (flag == 2) {
					smcb.onShiMingResult("fail");
				}else if (flag == 3){

				}else if (flag == 4){
					smcb.onShiMingResult("fail");
				}
			}
		});
	}
}
