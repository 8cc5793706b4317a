/*
 * Device identity helpers. getDeviceId returns the Android ID, which is cached in the public
 * static androidId field after a successful read. Model and OS release come straight from Build.
 */
package com.nordevik.tools;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

public class HYGameDeviceInfo {
	public static String androidId = "";

	public static String getDeviceId(Activity actvity) {
		return getAndroidId(actvity);
	}

	public static String getAndroidId(Activity actvity) {
		// The value is read again whenever the cache holds null, "" or "null", so an empty result
		// is retried on the next call.
		if (androidId == null || androidId.equals("") || androidId.equals("null")) {
			androidId = Settings.System.getString(actvity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return androidId;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public String getOS() {
		return Build.VERSION.RELEASE;
	}
}
