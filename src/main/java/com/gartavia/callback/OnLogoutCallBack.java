/*
 * Defines logout success and failure callbacks, each carrying a message string.
 */
package com.gartavia.callback;

public interface OnLogoutCallBack {
	public void onLogoutSuccess(String msg);

	public void onLogoutFailed(String msg);
}
