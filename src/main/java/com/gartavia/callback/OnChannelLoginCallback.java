/*
 * Defines channel login outcomes: user info on success, code, message and extra on failure, and
 * logout.
 */
package com.gartavia.callback;

import com.gartavia.utils.ChannelUserInfo;

public interface OnChannelLoginCallback {
	public void onLoginSuccess(ChannelUserInfo info);

	public void onLoginFailed(String errorCode, String errorMsg, String errorExt);

	public void onLogoutSuccess(String msg);
}
