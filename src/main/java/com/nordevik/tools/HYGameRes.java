/*
 * Looks up resources by name in the app's own package through one lazily created instance. This
 * lets code reach layouts, ids, drawables, styles, strings and colors without generated R
 * constants.
 */
package com.nordevik.tools;

import android.content.Context;

public class HYGameRes {
	private static HYGameRes res = null;

	public static HYGameRes instance() {
		if (res == null) {
			res = new HYGameRes();
		}
		return res;
	}

	public String getString(Context context, String name) {
		return context.getResources().getString(getIdentifier(context, name, "string"));
	}

	public int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public int getStyle(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getColor(Context context, String name) {
		return context.getResources().getColor(getIdentifier(context, name, "color"));
	}

	private static int getIdentifier(Context context, String name, String type) {
		// Returns 0 when no resource matches. The int getters pass that 0 on, while getString and
		// getColor then throw Resources.NotFoundException.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
