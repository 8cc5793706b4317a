/*
 * Defines a callback that delivers a server id together with a channel id.
 */
package com.gartavia.callback;

public interface OnGetServerIdCallBack {
	public void onGetServerIdSuccess(String serverId, String channelId);
}
