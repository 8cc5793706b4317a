/*
 * Defines login outcomes: a JuHeUserInfo on success, code, message and extra on failure, and
 * logout.
 */
package com.gartavia.callback;

import com.gartavia.utils.JuHeUserInfo;

public interface OnLoginCallBack {
	public void onLoginSuccess(JuHeUserInfo userInfo);

	public void onLoginFailed(String errorCode, String errorMsg, String errorExt);

	public void onLogoutSuccess(String msg);
}
