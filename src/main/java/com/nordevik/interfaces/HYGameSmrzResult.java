/*
 * Defines a result with a string on success or an int error code.
 */
package com.nordevik.interfaces;

public interface HYGameSmrzResult {
	public void onSuccess(String info);

	public void onFailed(int errorcode);
}
