/*
 * Talks to the SDK server over HTTP. Most endpoints add app_id and an uppercase MD5 signature to a
 * string map, form-encode it and POST it to SERVER_URL_USE plus a path. Requests run on one shared
 * cached thread pool. Each reply reaches its HYGameWebResult on the main thread as a UTF-8 string,
 * or as null on a non-200 status or an IO error. The same pool downloads images into files/sjsdk,
 * and a few endpoints post caller-built maps or caller-supplied URLs unchanged.
 */
package com.nordevik.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HYGameWebApi {
	private static HYGameWebApi webApi = null;
	/**
	 * One unbounded pool serves every request and download, so calls run concurrently and replies
	 * can arrive in any order.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static HYGameWebApi getInstance() {
		if (webApi == null) {
			webApi = new HYGameWebApi();
		}
		return webApi;
	}

	/* 签名: 参数按名排序 k=v&k=v 加 &key=appsecret, 大写md5 */
	public String getSign(Activity activity, Map<String, String> params) {
		// The TreeMap fixes the key order, so the signed text does not depend on the order of the
		// caller's map. sign is removed, so a map that already holds one can be signed again.
		// Example: {b=2, app_id=7, sign=X} gives app_id=7&b=2&key=<secret> before hashing.
		TreeMap<String, String> sorted = new TreeMap<String, String>(params);
		sorted.remove("sign");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			if (sb.length() > 0) sb.append("&");
			// A null value is signed as an empty string, the same way formBody sends it.
			sb.append(e.getKey()).append("=").append(e.getValue() == null ? "" : e.getValue());
		}
		sb.append("&key=").append(HYGameAppInfo.getAppSecret(activity));
		return HYGameMD5.upperCaseMd5(sb.toString());
	}

	public String nordevikLandscapeLogoUrl() {
		// SERVER_URL_USE is joined to paths with no separator, so it must end with a slash for
		// these URLs and for every signed endpoint.
		return HYGameConstants.SERVER_URL_USE + "static/logo_landscape.png";
	}

	public String nordevikPortaitLogoUrl() {
		return HYGameConstants.SERVER_URL_USE + "static/logo_portrait.png";
	}

	public String nordevikBindedIconUrl() {
		return HYGameConstants.SERVER_URL_USE + "static/float_normal.png";
	}

	public String nordevikNotBindIconUrl() {
		return HYGameConstants.SERVER_URL_USE + "static/float_unbind.png";
	}

	/* 下载图片到 files/sjsdk, 先写临时文件再改名(登录页轮询文件是否存在) */
	public void downLoadHYGamePic(final String url, final String fileName) {
		// The directory is resolved on the calling thread from HYGameSettings.gameActivity, so
		// that activity has to be set before a download starts.
		final File dir = new File(HYGameSettings.instance().gameActivity.getFilesDir(), "sjsdk");
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// A null body makes request issue a GET.
				byte[] data = request(url, null);
				// On failure nothing is written, and only a log line records it, since this method
				// has no callback.
				if (data == null) {
					Log.d("kxd", "downLoadHYGamePic failed: " + url);
					return;
				}
				dir.mkdirs();
				File tmp = new File(dir, fileName + ".tmp");
				try {
					FileOutputStream fos = new FileOutputStream(tmp);
					fos.write(data);
					fos.close();
					// The rename publishes the finished file in one step, so nothing sees a partly
					// written image under the final name. If the rename fails, the .tmp file is
					// left behind.
					if (!tmp.renameTo(new File(dir, fileName))) {
						Log.d("kxd", "downLoadHYGamePic rename failed: " + fileName);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void jhAntiFlag(Activity activity, String url, Map<String, String> params, HYGameWebResult cb) {
		// Posts params to the caller's full URL as they are, without adding app_id or sign.
		doAction(url, params, cb);
	}

	public void jhFloatViewPosition(Activity activity, String url, Map<String, String> params, HYGameWebResult cb) {
		// Uses the same unsigned post as jhAntiFlag, sent to a caller-supplied URL.
		doAction(url, params, cb);
	}

	public void nordevikInit(Activity activity, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("imei", HYGameDeviceInfo.getDeviceId(activity));
		map.put("promote_id", HYGameAppInfo.getPromoteId(activity));
		map.put("version", HYGameAppInfo.getAppVersionName(activity));
		signedPost(activity, "sdk/init", map, cb);
	}

	public void nordevikCheckVersion(Activity activity, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("version_name", HYGameAppInfo.getAppVersionName(activity));
		map.put("version_code", HYGameAppInfo.getAppVersionCode(activity));
		map.put("promote_id", HYGameAppInfo.getPromoteId(activity));
		signedPost(activity, "sdk/version", map, cb);
	}

	public void nordevikInstall(Activity activity, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("imei", HYGameDeviceInfo.getDeviceId(activity));
		map.put("model", HYGameDeviceInfo.getModel());
		map.put("promote_id", HYGameAppInfo.getPromoteId(activity));
		map.put("gamename", activity.getPackageName());
		signedPost(activity, "sdk/install", map, cb);
	}

	public void nordevikLogout(Activity activity, String userId, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("user_id", userId);
		signedPost(activity, "user/logout", map, cb);
	}

	public void nordevikCreateRole(Activity activity, JSONObject params, HYGameWebResult cb) {
		signedPost(activity, "role/create", jsonToMap(params), cb);
	}

	public void nordevikRoleLogin(Activity activity, JSONObject params, HYGameWebResult cb) {
		signedPost(activity, "role/login", jsonToMap(params), cb);
	}

	public void nordevikRoleLevelUp(Activity activity, JSONObject params, HYGameWebResult cb) {
		signedPost(activity, "role/levelup", jsonToMap(params), cb);
	}

	public void personalGetCodeImage(Activity activity, String uuid, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("uuid", uuid);
		signedPost(activity, "personal/code_image", map, cb);
	}

	public void nordevikGetRandomAccount(Activity activity, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("imei", HYGameDeviceInfo.getDeviceId(activity));
		signedPost(activity, "user/random_account", map, cb);
	}

	/* 以下四个接口的参数及签名由调用方生成 */
	public void nordevikRegister(Activity activity, Map<String, String> params, HYGameWebResult cb) {
		// The caller's map is sent as is. getSign can build its sign entry, because getSign
		// ignores any sign already in the map.
		doAction(HYGameConstants.SERVER_URL_USE + "user/register", params, cb);
	}

	public void nordevikLogin(Activity activity, Map<String, String> params, HYGameWebResult cb) {
		doAction(HYGameConstants.SERVER_URL_USE + "user/login", params, cb);
	}

	public void nordevikPhoneLoginByCode(Activity activity, Map<String, String> params, HYGameWebResult cb) {
		doAction(HYGameConstants.SERVER_URL_USE + "user/phone_login", params, cb);
	}

	public void verifyCarrierToken(Activity activity, Map<String, String> params, HYGameWebResult cb) {
		doAction(HYGameConstants.SERVER_URL_USE + "user/carrier_login", params, cb);
	}

	public void nordevikJudgePhoneNum(Activity activity, String name, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("phone", name);
		signedPost(activity, "user/judge_phone", map, cb);
	}

	public void nordevikRequestPhoneLoginCode(Activity activity, String phone, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("phone", phone);
		signedPost(activity, "user/phone_login_code", map, cb);
	}

	public void nordevikCheckIsBindPhone(Activity activity, String name, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("username", name);
		signedPost(activity, "user/check_bind_phone", map, cb);
	}

	public void nordevikDeviceVerify(Activity activity, String username, String phone, String code, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("username", username);
		map.put("phone", phone);
		map.put("code", code);
		map.put("imei", HYGameDeviceInfo.getDeviceId(activity));
		signedPost(activity, "user/device_verify", map, cb);
	}

	/* type: 3 找回密码, 4 设备验证 */
	public void personalSendSms(Activity activity, String phone, String type, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("phone", phone);
		map.put("type", type);
		signedPost(activity, "personal/send_sms", map, cb);
	}

	/* type: 2 找回密码 */
	public void personalSendEmail(Activity activity, String email, String type, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("email", email);
		map.put("type", type);
		signedPost(activity, "personal/send_email", map, cb);
	}

	public void personalFindPwdForPhone(Activity activity, String phone, String pwd, String code, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("phone", phone);
		// The password is hashed before signing, so the sign and the body both carry the hash and
		// not the plain text.
		map.put("password", HYGameMD5.upperCaseMd5(pwd));
		map.put("code", code);
		signedPost(activity, "personal/find_pwd_phone", map, cb);
	}

	public void personalFindPwdForEmail(Activity activity, String email, String pwd, String code, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("email", email);
		// Uses the same uppercase-MD5 password hashing as the phone variant.
		map.put("password", HYGameMD5.upperCaseMd5(pwd));
		map.put("code", code);
		signedPost(activity, "personal/find_pwd_email", map, cb);
	}

	public void nordevikSmrz(Activity activity, String accessToken, String realName, String idCard, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("access_token", accessToken);
		map.put("real_name", realName);
		map.put("id_card", idCard);
		signedPost(activity, "personal/smrz", map, cb);
	}

	public void nordevikCreateOrder(Activity activity, String token, String userId, String productName, String productId, String price, String orderId,
			String serverId, String payType, String gameExtra, String ext, String roleId, String roleName, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("access_token", token);
		map.put("user_id", userId);
		map.put("product_name", productName);
		map.put("product_id", productId);
		map.put("price", price);
		map.put("cp_order_id", orderId);
		map.put("server_id", serverId);
		map.put("pay_type", payType);
		map.put("game_extra", gameExtra);
		map.put("ext", ext);
		map.put("role_id", roleId);
		map.put("role_name", roleName);
		// promote_id is added here. Any caller value that is null is signed and sent as an empty
		// string.
		map.put("promote_id", HYGameAppInfo.getPromoteId(activity));
		signedPost(activity, "pay/create_order", map, cb);
	}

	public void nordevikCheckOrder(Activity activity, String orderId, HYGameWebResult cb) {
		Map<String, String> map = new HashMap<>();
		map.put("order_id", orderId);
		signedPost(activity, "pay/check_order", map, cb);
	}

	/**
	 * Only logs; requests already running keep going and still deliver their callbacks.
	 */
	public void onPause() {
		Log.d("kxd", "HYGameWebApi onPause");
	}

	public void onResume() {
		Log.d("kxd", "HYGameWebApi onResume");
	}

	private void signedPost(Activity activity, String path, Map<String, String> params, HYGameWebResult cb) {
		// Changes the caller's map. app_id goes in first so the sign covers it, and then sign
		// itself is added. Reusing the same map signs it correctly again, because getSign drops
		// the old sign.
		params.put("app_id", HYGameAppInfo.getAppId(activity));
		params.put("sign", getSign(activity, params));
		doAction(HYGameConstants.SERVER_URL_USE + path, params, cb);
	}

	private Map<String, String> jsonToMap(JSONObject json) {
		// Each value goes through optString, so numbers and booleans become their text. A new map
		// is returned, and the JSON is left as it was.
		Map<String, String> map = new HashMap<>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}

	/* 后台线程请求(params为null时GET, 否则表单POST), 结果在主线程回调, 失败为null */
	private void doAction(final String url, Map<String, String> params, final HYGameWebResult cb) {
		// The body is encoded on the calling thread before the task runs, so later edits to params
		// do not change this request.
		final String body = params == null ? null : formBody(params);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = request(url, body);
				final String res = data == null ? null : new String(data, StandardCharsets.UTF_8);
				Log.d("kxd", "url = " + url + ", res = " + res);
				// Posting to the main looper lets callbacks touch the UI. cb receives null
				// whenever request returned no data.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						cb.result(res);
					}
				});
			}
		});
	}

	private String formBody(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) sb.append("&");
				// Keys and values are URL-encoded as UTF-8 in map iteration order, and a null
				// value becomes empty. The signature is unaffected by this order, because getSign
				// sorts the keys on its own.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private byte[] request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 10 seconds, and the resulting IOException
			// becomes a null result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Only a non-null body switches the request to POST with a form content type.
			// Otherwise the default GET is used.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes(StandardCharsets.UTF_8));
				os.close();
			}
			// Any status other than 200, such as 201 or 204, counts as a failure and returns null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d("kxd", "http " + conn.getResponseCode() + " " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies the response in 4 KB chunks until read reports the end of the stream.
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toByteArray();
		} catch (IOException e) {
			Log.d("kxd", "request failed " + url + " : " + e);
			return null;
		} finally {
			// disconnect runs on every path, including the early returns and the exceptions.
			if (conn != null) conn.disconnect();
		}
	}
}
