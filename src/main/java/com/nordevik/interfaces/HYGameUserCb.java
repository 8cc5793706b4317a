/*
 * Defines account results: six user and status strings, or a failure message.
 */
package com.nordevik.interfaces;

public interface HYGameUserCb {
	public void onSuccess(String username, String password, String userid, String token, String isBindPhone, String isIdentity);

	public void onFailed(String msg);
}
