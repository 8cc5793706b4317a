/*
 * Declares what the aggregation layer needs from one channel: setup and version, login, account
 * switch, logout and log-off, float and center views, exit, pay, game-data reports and the
 * real-name check, plus hooks that pass on the host Activity's lifecycle and system events.
 * JuHeSdk drives the channel only through this interface, and most of its forwarding methods map
 * one to one onto these calls.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

//渠道容器: 聚合SDK通过它驱动一个渠道SDK
public interface IContainer {
	public String getChannelSdkVersion();

	public void doChannelInit(Activity act, OnInitCallBack icb);

	/**
	 * JuHeSdk expects later logout reports through this same callback's onLogoutSuccess, so an
	 * implementation has to keep it after the first login.
	 */
	public void doChannelLogin(OnChannelLoginCallback lcb);

	public void doChannelSwitchAccount(OnLogoutCallBack logoutcb);

	public void doChannelLogout(OnLogoutCallBack logoutcb);

	public void doChannelLogoff();

	public void doChannelShowGameCenter();

	public void doChannelShowFloat();

	public void doChannelShowFloat(Activity activity);

	public void doChannelHideFloat();

	public void doChannelAppExit(OnAppExitCallBack excb);

	public void doChannelPay(JuHePayInfo payinfo, OnPayCallBack pcb);

	public void doChannelSubmitGameData(JuHeGameData gamedata, String scene);

	/**
	 * JuHeSdk calls this with flag 1 and a null smcb after a login that needs the check, so for
	 * that flag smcb must not be called.
	 */
	public void doChannelShiMing(int flag, OnShiMingCallBack smcb);

	public void onCreate(Activity activity);

	public void onStart(Activity act);

	public void onRestart(Activity act);

	public void onResume(Activity act);

	public void onPause(Activity act);

	public void onStop(Activity act);

	public void onDestroy(Activity act);

	public void finish(Activity act);

	public void onBackPressed(Activity act);

	public void onNewIntent(Intent intent);

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	public void onAttachedToWindow(Activity act);

	public void onConfigurationChanged(Activity act, Configuration newConfig);

	public void onWindowFocusChanged(Activity act, boolean hasFocus);

	public void onSaveInstanceState(Activity act, Bundle bunder);
}
