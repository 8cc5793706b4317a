package com.gartavia.callback;

public interface OnAppExitCallBack {
	//渠道没有退出框, 由游戏自己弹
	public void GameExit();

	//渠道退出框已确认退出
	public void ChannelSDKExit();
}
