/*
 * Defines a callback that hands back a single result string.
 */
package com.gartavia.callback;

public interface OnShiMingCallBack {
	public void onShiMingResult(String result);
}
