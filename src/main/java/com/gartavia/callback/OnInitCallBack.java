/*
 * Defines init outcomes: a JSON result on success, or code, message and extra.
 */
package com.gartavia.callback;

import org.json.JSONObject;

public interface OnInitCallBack {
	public void onInitSuccess(JSONObject result);

	public void onInitFailed(String errorCode, String errorMsg, String errorExt);
}
