/*
 * Fronts the aggregation SDK for the game as a lazily made singleton: onCreate stores the Activity
 * and builds the NordeVik channel container, and the lifecycle hooks and most game requests go to
 * that container. Server calls (init, login check, order, server id, active configuration) go
 * through juhePost, which signs sorted parameters and posts them via JuHeWebAction; replies arrive
 * on the main thread and successData unwraps them. Login chains channel login, an optional
 * real-name step and the server login check, and channel logouts come back through the login
 * callback. Container and activity start null, so methods that use them need onCreate first (for
 * activity, doJuHeInit also sets it).
 */
package com.gartavia.juhesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gartavia.callback.JHStrCb;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnBoxOpenListener;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnGetServerIdCallBack;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.container.IContainer;
import com.gartavia.container.JuHeSdkContainer_NordeVik;
import com.gartavia.oaid.JuHeSdkOaidImp;
import com.gartavia.status.JuHeStatus;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeXmlTools;
import com.nordevik.tools.HYGameAgeTipsModel;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class JuHeSdk {
	/**
	 * Made on the first getInstance call and never reset afterwards.
	 */
	private static JuHeSdk juHeSdk = null;
	//盒子拉起游戏时启动 Intent 带的标记
	public static final String BOX_OPEN_EXTRA = "from_juhe_box";

	private Activity activity;
	/**
	 * Assigned only in onCreate; the forwarding methods use it without a null check.
	 */
	private IContainer container;
	/**
	 * Set by each doJuHeLogin call; it gets login results, and also any channel logout that no
	 * doJuHeLogout caller is waiting for.
	 */
	private OnLoginCallBack loginCallBack;
	/**
	 * One-shot: set by doJuHeLogout and cleared right before its single onLogoutSuccess call.
	 */
	private OnLogoutCallBack logoutCallBack;
	private OnBoxOpenListener boxOpenListener;

	public static JuHeSdk getInstance() {
		if (juHeSdk == null) {
			juHeSdk = new JuHeSdk();
		}
		return juHeSdk;
	}

	public Activity getCurrentActivity() {
		return activity;
	}

	public IContainer getContainer() {
		return container;
	}

	/**
	 * Each call makes a fresh container, replacing any earlier one, and then passes the same
	 * onCreate to it.
	 */
	public void onCreate(Activity act) {
		activity = act;
		JuHeStatus.instance().gameActivity = act;
		container = new JuHeSdkContainer_NordeVik();
		container.onCreate(act);
	}

	public void onStart(Activity act) {
		container.onStart(act);
	}

	public void onRestart(Activity act) {
		container.onRestart(act);
	}

	public void onResume(Activity act) {
		container.onResume(act);
	}

	public void onPause(Activity act) {
		container.onPause(act);
	}

	public void onStop(Activity act) {
		container.onStop(act);
	}

	public void onDestroy(Activity act) {
		container.onDestroy(act);
	}

	public void onBackPressed(Activity act) {
		container.onBackPressed(act);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		container.onActivityResult(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		container.onNewIntent(intent);
		// Runs after the container has seen the intent, so a relaunch from the box app fires
		// openFromBox again for the new intent.
		checkBoxOpen(intent);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		container.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void setJuHeBoxOpenListener(OnBoxOpenListener listener) {
		boxOpenListener = listener;
		// Checks the launch intent at once, so a listener set after start still hears of a box
		// launch; activity must already be set, or getIntent is called on null.
		checkBoxOpen(activity.getIntent());
	}

	private void checkBoxOpen(Intent intent) {
		// Example: a launch intent with from_juhe_box=true calls openFromBox; without the extra
		// the default false skips it, and so does a null intent or a missing listener.
		if (boxOpenListener != null && intent != null && intent.getBooleanExtra(BOX_OPEN_EXTRA, false)) {
			Log.d("kxd", "open from box");
			boxOpenListener.openFromBox();
		}
	}

	public void doJuHeSetNewPackageID(String packageId) {
		JuHeUtils.setPackageId(packageId);
	}

	public void doGetJuHeServerId(Activity act, final OnGetServerIdCallBack cb) {
		// Sends only what juhePost adds (app_id, package_id); on failure it only logs, and cb is
		// never called.
		juhePost("/api/sdk/server_id", new TreeMap<String, String>(), new JuHeWebResult() {
			@Override
			public void result(String result) {
				JSONObject data = successData(result);
				if (data == null) {
					Log.d("kxd", "get server id failed: " + result);
					return;
				}
				// optString turns a missing key into an empty string, which is then stored in
				// JuHeStatus and also passed to cb.
				JuHeStatus.instance().server_type = data.optString("server_id");
				JuHeStatus.instance().channel_id = data.optString("channel_id");
				cb.onGetServerIdSuccess(data.optString("server_id"), data.optString("channel_id"));
			}
		});
	}

	/**
	 * Three stages, each started from the previous stage's callback: the OAID lookup, the server
	 * init post, then channel init in onJuHeInitInfo.
	 */
	public void doJuHeInit(final Activity act, final OnInitCallBack icb) {
		activity = act;
		JuHeSdkOaidImp.getInstance(act).initOaid(act, new JHStrCb() {
			@Override
			public void finish(String oaid) {
				Log.d("kxd", "oaid = " + oaid);
				JuHeSdkOaidImp.getInstance(act).setOaid(oaid);
				TreeMap<String, String> params = new TreeMap<String, String>();
				params.put("oaid", oaid);
				// container is read here, after the OAID step, so onCreate must have run by then.
				params.put("channel_sdk_version", container.getChannelSdkVersion());
				juhePost("/api/sdk/init", params, new JuHeWebResult() {
					@Override
					public void result(String result) {
						if (successData(result) == null) {
							// A failed request gives a null result, which is passed on as an empty
							// ext string.
							icb.onInitFailed("-1", "juhe init failed", result == null ? "" : result);
							return;
						}
						onJuHeInitInfo(act, result, icb);
					}
				});
			}
		});
	}

	private void onJuHeInitInfo(Activity act, String result, final OnInitCallBack icb) {
		// commit writes synchronously, so the reply is saved before channel init starts, whatever
		// that init's outcome.
		act.getSharedPreferences("jh_init_info", Context.MODE_PRIVATE).edit().putString("init_info", result).commit();
		final JSONObject initInfo;
		try {
			initInfo = new JSONObject(result);
		} catch (JSONException e) {
			icb.onInitFailed("-1", "juhe init failed", result);
			return;
		}
		container.doChannelInit(act, new OnInitCallBack() {
			@Override
			public void onInitSuccess(JSONObject channelResult) {
				// The game gets the whole server reply (success flag and data), not the channel's
				// result, which is ignored.
				icb.onInitSuccess(initInfo);
			}

			@Override
			public void onInitFailed(String errorCode, String errorMsg, String errorExt) {
				icb.onInitFailed(errorCode, errorMsg, errorExt);
			}
		});
	}

	public void doJuHeLogin(OnLoginCallBack lcb) {
		// Replaced on each call, so only the latest caller hears results.
		loginCallBack = lcb;
		container.doChannelLogin(new OnChannelLoginCallback() {
			@Override
			public void onLoginSuccess(ChannelUserInfo info) {
				// A login that needs the real-name check is not sent to the server; the channel's
				// next onLoginSuccess runs needShiMing again and goes on once the saved user is
				// verified.
				if (needShiMing(info)) {
					//实名成功后渠道再次回调登录成功; flag 1 不回调 OnShiMingCallBack
					container.doChannelShiMing(1, null);
					return;
				}
				juHeLoginCheck(info);
			}

			@Override
			public void onLoginFailed(String errorCode, String errorMsg, String errorExt) {
				loginCallBack.onLoginFailed(errorCode, errorMsg, errorExt);
			}

			@Override
			public void onLogoutSuccess(String msg) {
				// The aggregation user id is cleared before anyone is told.
				JuHeUserInfo.getInstance().setJuhe_userid(null);
				if (logoutCallBack != null) {
					// Copied and cleared before the call so the doJuHeLogout caller is told only
					// once; a logout that the channel starts on its own goes to loginCallBack
					// instead.
					OnLogoutCallBack cb = logoutCallBack;
					logoutCallBack = null;
					cb.onLogoutSuccess(msg);
				} else {
					loginCallBack.onLogoutSuccess(msg);
				}
			}
		});
	}

	//防沉迷开启实名, 且刚登录的账号未实名
	private boolean needShiMing(ChannelUserInfo info) {
		// Cases: no HYGameImp, or the real-name flag off, gives false; a saved user with the same
		// name gives true only if not yet verified; a null list or no match gives true.
		if (HYGameImp.instance() == null || !HYGameImp.instance().getShiMingRenZhengFlag()) {
			return false;
		}
		List<HYGameUserInfo> users = UserDBManager.getInstance().getAllUserInfo();
		if (users != null) {
			for (HYGameUserInfo user : users) {
				// An exact, case-sensitive match; the first saved user with that name decides.
				if (user.getUsername().equals(info.getChannel_username())) {
					return !user.isSMRZSuccess();
				}
			}
		}
		return true;
	}

	//渠道登录成功后到聚合服务器校验, 换聚合用户
	private void juHeLoginCheck(final ChannelUserInfo info) {
		// TreeMap keeps the keys sorted, and juhePost relies on that order to build the signature
		// string.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("channel_deviceid", info.getChannel_deviceid());
		params.put("channel_token", info.getChannel_token());
		params.put("channel_userid", info.getChannel_userid());
		params.put("channel_username", info.getChannel_username());
		// The OAID stored during the first stage of doJuHeInit.
		params.put("oaid", JuHeSdkOaidImp.getInstance(activity).getOaid());
		juhePost("/api/sdk/login_check", params, new JuHeWebResult() {
			@Override
			public void result(String result) {
				JSONObject data = successData(result);
				if (data == null) {
					loginCallBack.onLoginFailed("-1", "juhe login check failed", result == null ? "" : result);
					return;
				}
				// The shared JuHeUserInfo singleton is updated in place, and that same object is
				// handed to the game.
				JuHeUserInfo user = JuHeUserInfo.getInstance();
				user.setJuhe_userid(data.optString("juhe_userid"));
				user.setJuhe_token(data.optString("juhe_token"));
				user.setChannel_userid(info.getChannel_userid());
				user.setChannel_username(info.getChannel_username());
				loginCallBack.onLoginSuccess(user);
			}
		});
	}

	public void doJuHeLogout(OnLogoutCallBack logoutcb) {
		//渠道退出成功后经登录回调的 onLogoutSuccess 通知游戏
		logoutCallBack = logoutcb;
		container.doChannelLogout(logoutcb);
	}

	/**
	 * Creates the server order first; only on success is the order id set on payInfo and channel
	 * pay started, otherwise pcb gets onPayFailed and the channel never sees the order.
	 */
	public void doJuHePay(final JuHePayInfo payInfo, final OnPayCallBack pcb) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Before login this is null, which juhePost's String.valueOf sends as the text "null".
		params.put("juhe_userid", JuHeUserInfo.getInstance().getJuhe_userid());
		params.put("product_id", payInfo.getProductId());
		params.put("product_name", payInfo.getProductName());
		params.put("product_price", payInfo.getProductPrice());
		params.put("role_id", payInfo.getRoleId());
		params.put("role_name", payInfo.getRoleName());
		params.put("server_id", payInfo.getServerId());
		juhePost("/api/sdk/create_order", params, new JuHeWebResult() {
			@Override
			public void result(String result) {
				JSONObject data = successData(result);
				if (data == null) {
					pcb.onPayFailed("-1", "juhe create order failed", result == null ? "" : result);
					return;
				}
				payInfo.setJuHeOrderId(data.optString("order_id"));
				container.doChannelPay(payInfo, pcb);
			}
		});
	}

	public void getJuHeActiveConfiguration(Activity act, final JuHeWebResult cb) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("juhe_userid", JuHeUserInfo.getInstance().getJuhe_userid());
		juhePost("/api/sdk/active_configuration", params, new JuHeWebResult() {
			@Override
			public void result(String result) {
				JSONObject data = successData(result);
				// cb gets the data object as JSON text, or null for any failure; a success reply
				// without data gives "{}".
				cb.result(data == null ? null : data.toString());
			}
		});
	}

	public void doJuHeSubmitGameData(JuHeGameData gameData, String dataType) {
		container.doChannelSubmitGameData(gameData, dataType);
	}

	public void doJuHeShowFloat() {
		container.doChannelShowFloat();
	}

	public void doJuHeHideFloat() {
		container.doChannelHideFloat();
	}

	public void doJuHeShowGameCenter() {
		container.doChannelShowGameCenter();
	}

	public void doJuHeAppExit(OnAppExitCallBack excb) {
		container.doChannelAppExit(excb);
	}

	public void hideJuHeAgeFitView() {
		// Uses the stored activity, which is null until onCreate or doJuHeInit has run.
		HYGameAgeTipsModel.instance().hideAgeTipsIcon(activity);
	}

	//聚合服务器请求: 参数按 key 排序拼接后加 app secret 做 md5 签名 (sdk_version 不参与)
	private void juhePost(String api, TreeMap<String, String> params, JuHeWebResult cb) {
		// These go into the caller's map, so they are sorted in with the other keys and signed.
		params.put("app_id", JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppId"));
		params.put("package_id", JuHeUtils.getPackageId(activity));
		StringBuilder sign = new StringBuilder();
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// String.valueOf turns a null value into "null" in both the signature and the body.
			String value = String.valueOf(e.getValue());
			// The signature uses raw values joined by &, while the body uses URL-encoded values,
			// each followed by &. Example: {app_id=7, oaid=a b, package_id=p} signs
			// "app_id=7&oaid=a b&package_id=p" plus the secret, while the body starts
			// "app_id=7&oaid=a+b&package_id=p&".
			sign.append(sign.length() == 0 ? "" : "&").append(e.getKey()).append("=").append(value);
			body.append(e.getKey()).append("=").append(encode(value)).append("&");
		}
		// This uses up the loop's trailing &, so the body ends with sdk_version and then sign.
		body.append("sdk_version=").append(JuHeConstants.JUHE_SDK_VERSION);
		body.append("&sign=").append(JuHeUtils.md5(sign + JuHeUtils.getAppSecret(activity)));
		// The base has no trailing slash and api starts with one, so a base ending in /juhe and
		// /api/sdk/init join to .../juhe/api/sdk/init.
		JuHeWebAction.getInstance().doPostAction(JuHeConstants.SJJH_SERVER_URL + api, body.toString(), cb);
	}

	//聚合服务器返回 {success, data}: 成功时返回 data, 否则 null
	private JSONObject successData(String result) {
		// A null input (a failed request), text that is not JSON, and a false or missing success
		// all give null; {"success":true} with no data object gives an empty object, so success
		// still reads as non-null.
		if (result == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (!json.optBoolean("success")) {
				return null;
			}
			JSONObject data = json.optJSONObject("data");
			return data == null ? new JSONObject() : data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private String encode(String value) {
		try {
			// Java always supports UTF-8, so this empty fallback is not reached in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
