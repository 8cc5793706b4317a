/*
 * Defines payment outcomes: a message on success, or code, message and extra.
 */
package com.gartavia.callback;

public interface OnPayCallBack {
	public void onPaySuccess(String msg);

	public void onPayFailed(String errorCode, String errorMsg, String errorExt);
}
