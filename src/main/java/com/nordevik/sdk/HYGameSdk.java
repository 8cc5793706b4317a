/*
 * A static front door for the game SDK. init creates one HYGameImp on first use and stores the
 * activity, and every other method forwards its arguments unchanged to that instance. Until init
 * has run, imp is null and each forwarding call returns without doing anything, so callers get no
 * error. init must therefore come before login, pay, role reporting and the lifecycle hooks.
 */
package com.nordevik.sdk;

import android.app.Activity;
import android.content.Context;

import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.utils.HYGameImp;

public class HYGameSdk {

	/**
	 * Overwritten by each init call, so it holds the Activity from the most recent call.
	 */
	private static Activity activity = null;

	/**
	 * Created only by the first init and reused after that. It is public, so outside code can read
	 * it or replace it.
	 */
	public static HYGameImp imp = null;

	/**
	 * The lifecycle hooks pass the activity straight to imp. onDestory calls imp.destory.
	 */
	public static void onPause(Activity actvity) {
		if (imp == null) {
			return;
		}
		imp.onPause(actvity);
	}

	public static void onResume(Activity actvity) {
		if (imp == null) {
			return;
		}
		imp.onResume(actvity);
	}

	public static void onDestory(Activity actvity) {
		if (imp == null) {
			return;
		}
		imp.destory(actvity);
	}

	/**
	 * Returns "5.0.8" only once init has created imp and "0" before that, so it also shows whether
	 * init has run.
	 */
	public static String getSDKVersion() {
		if (imp != null) {
			return "5.0.8";
		}
		return "0";
	}

	/**
	 * A second call keeps the existing imp but runs impInit again with the new activity and
	 * callback.
	 */
	public static void init(Activity actvity, HYGameCallBack cb) {
		activity = actvity;
		if (imp == null) {
			imp = new HYGameImp();
		}
		imp.impInit(actvity, cb);
	}

	public static void login() {
		if (imp == null) {
			return;
		}
		imp.impLogin();
	}

	public static void logout(String userId) {
		if (imp == null) {
			return;
		}
		imp.impLogout(userId);
	}

	public static void showUserCenter(String token) {
		if (imp == null) {
			return;
		}
		imp.impShowUserCenter(token);
	}

	public static void refreshUserCenter(String token, String jhAppId, String packageId, String jhUserId, String roleId, String roleName, String serverId, String serverName) {
		if (imp == null) {
			return;
		}
		imp.refreshUserCenter(token, jhAppId, packageId, jhUserId, roleId, roleName, serverId, serverName);
	}

	public static void hideUserCenter() {
		if (imp == null) {
			return;
		}
		imp.impHideUserCenter();
	}

	public static void openGameBBS(String accessToken) {
		if (imp == null) {
			return;
		}
		imp.impOpenGameBBS(accessToken);
	}

	/**
	 * All eleven values go to impPay in the same order. Before init the payment request is dropped
	 * silently.
	 */
	public static void nordevikPay(String orderId, String productName, String productId, String price, String nordevikUserId, String nordevikAccessToken, String extendInfo, String serverId, String roleId, String roleLevel,
			String roleName) {
		if (imp == null) {
			return;
		}
		imp.impPay(orderId, productName, productId, price, nordevikUserId, nordevikAccessToken, extendInfo, serverId, roleId, roleLevel, roleName);
	}

	/**
	 * createRole, roleLogin and roleLevelUp share one parameter list, and each forwards it to the
	 * imp method of the same name.
	 */
	public static void createRole(String userid, String roleid, String roleName, String rolelevel, String serverid, String serverName, String roleCreateTime) {
		if (imp == null) {
			return;
		}
		imp.createRole(userid, roleid, roleName, rolelevel, serverid, serverName, roleCreateTime);
	}

	public static void roleLogin(String userid, String roleid, String roleName, String rolelevel, String serverid, String serverName, String roleCreateTime) {
		if (imp == null) {
			return;
		}
		imp.roleLogin(userid, roleid, roleName, rolelevel, serverid, serverName, roleCreateTime);
	}

	public static void roleLevelUp(String userid, String roleid, String roleName, String rolelevel, String serverid, String serverName, String roleCreateTime) {
		if (imp == null) {
			return;
		}
		imp.roleLevelUp(userid, roleid, roleName, rolelevel, serverid, serverName, roleCreateTime);
	}

	public static void showShiMingRenZhengView(Context mContext, int viewFlag, String accesstoken, HYGameSmrzResult cb) {
		if (imp == null) {
			return;
		}
		imp.showShiMingRenZhengView(mContext, viewFlag, accesstoken, cb);
	}

	/**
	 * The host Activity must pass its permission results through here. They are ignored before
	 * init.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (imp == null) {
			return;
		}
		imp.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
