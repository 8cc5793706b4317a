/*
 * Defines success and failure callbacks, each carrying a single string.
 */
package com.nordevik.interfaces;

public interface HYGameCommonResult {
	public void onSuccess(String info);

	public void onFailed(String msg);
}
