/*
 * Static helpers that read details of the running app. The package name, label, version name and
 * version code come from PackageManager. Keys come from manifest meta-data, flags and ids from
 * juhe_config.xml and channel_config.xml via HYGameXmlTools, and a channel value from
 * ChannelReaderUtil. Each meta-data getter returns "" when its key is absent and a fixed marker
 * string of its own when the package lookup fails, so callers can tell the two cases apart.
 */
package com.nordevik.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.gartavia.vasdolly.helper.ChannelReaderUtil;

public class HYGameAppInfo {
	public static String getBundleId(Context context) {
		return context.getPackageName();
	}

	public static String getAppName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// On a failed lookup this returns null rather than the "" the variable started with.
			// Otherwise it returns whatever versionName the package declares.
			return null;
		}
		return versionName;
	}

	public static String getAppVersionCode(Context context) {
		String versionCode = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// The integer code is turned into decimal text, so 42 becomes "42".
			versionCode = pi.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return versionCode;
	}

	public static String getPnsLoginKey(Activity activity) {
		String name = activity.getPackageName();
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(name, PackageManager.GET_META_DATA);
			// String.valueOf also handles meta-data that Android parsed as a number. For example,
			// a manifest value of 12345 stored as an Integer is returned as "12345".
			Object mpAppKey = info.metaData.get("GGOD_PNS_LOGIN_KEY");
			return mpAppKey == null ? "" : String.valueOf(mpAppKey);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "yysloginkey_exception";
	}
	
	public static boolean isLandscape(Activity activity) {
		String landscape = HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Landscape");
		// Only the exact lowercase "true" counts; "TRUE", "1" or a missing value all give false.
		boolean flag = "true".equals(landscape);
		Log.d("kxd", "isLandscape = " + flag);
		return flag;
	}
	public static String getJuHePackageId(Activity activity) {
		return HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
	}
	public static String getJuHeAppId(Activity activity) {
		return HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppId");
	}

	public static String getAppId(Activity activity) {
		String name = activity.getPackageName();
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(name, PackageManager.GET_META_DATA);
			// Same lookup pattern as the login key, but for GGOD_APPID and with its own failure
			// marker.
			Object mpAppId = info.metaData.get("GGOD_APPID");
			return mpAppId == null ? "" : String.valueOf(mpAppId);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "appid_exception";
	}

	public static String getAppSecret(Activity activity) {
		String name = activity.getPackageName();
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(name, PackageManager.GET_META_DATA);
			Object appSecret = info.metaData.get("GGOD_APPSECRET");
			return appSecret == null ? "" : String.valueOf(appSecret);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "appsecret_exception";
	}

	public static String getPromoteId(Activity activity) {
		String promoteId = ChannelReaderUtil.getChannel(activity, -2012129796);
		// A missing channel, "" or the text "null" falls back to "0", so callers always get a
		// non-empty id.
		if (promoteId != null && !promoteId.equals("") && !promoteId.equals("null"))
			return promoteId;
		return "0";
	}

	public static boolean getYunPayFlag(Activity context) {
		boolean payFlag = false;
		String payStr = HYGameXmlTools.readXmlMsg(context, "channel_config.xml", "Yun_Pay_Open");
		// As with isLandscape, only the exact string "true" turns this flag on.
		if (payStr != null && payStr.equals("true")) {
			payFlag = true;
		} else {
			payFlag = false;
		}
		return payFlag;
	}
}
