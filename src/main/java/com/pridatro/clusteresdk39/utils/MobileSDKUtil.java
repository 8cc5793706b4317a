/*
 * Keeps an application context, taken from an activity, for static helpers; getContext returns
 * null until initUtils has run.
 */
package com.pridatro.clusteresdk39.utils;

import android.app.Activity;
import android.content.Context;

public class MobileSDKUtil {

	private static Context mContext;

	public static void initUtils(Activity activity) {
		mContext = activity.getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}
}
