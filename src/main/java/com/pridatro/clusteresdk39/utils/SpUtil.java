/*
 * Wraps one private SharedPreferences file in a singleton that init creates or replaces.
 * getInstance returns null before init, and building it from the application context keeps it from
 * holding an activity.
 */
package com.pridatro.clusteresdk39.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

	private static SpUtil instance;
	private SharedPreferences sp;

	private SpUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("clusteresdk39_sp", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		instance = new SpUtil(context);
	}

	public static SpUtil getInstance() {
		return instance;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
}
