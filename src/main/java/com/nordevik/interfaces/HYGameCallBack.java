/*
 * Defines the game-facing callbacks for init, login, logout and payment. Each failure carries an
 * error code, a message and an extra string.
 */
package com.nordevik.interfaces;

import org.json.JSONObject;

public interface HYGameCallBack {
	public void onInitSuccess(JSONObject info);

	public void onInitFailed(String errorCode, String errorMsg, String errorExt);

	public void onLoginSuccess(String userid, String token, String username);

	public void onLoginFailed(String errorCode, String errorMsg, String errorExt);

	public void onLogoutSuccess();

	public void onPaySuccess(JSONObject info);

	public void onPayFailed(String errorCode, String errorMsg, String errorExt);
}
