/*
 * Shows and hides a floating age-tips icon configured from HYGameImp's init data. One lazily
 * created instance keeps a reference to one icon at a time.
 */
package com.nordevik.tools;

import android.app.Activity;
import android.util.Log;

import com.nordevik.utils.HYGameImp;
import com.nordevik.views.HYGameAgeTipsIcon;

import org.json.JSONObject;

public class HYGameAgeTipsModel {
	private static HYGameAgeTipsModel model = null;

	private HYGameAgeTipsIcon ageTipsIcon = null;

	public static HYGameAgeTipsModel instance() {
		if (model == null) {
			model = new HYGameAgeTipsModel();
		}
		return model;
	}

	//显示适龄提示图标, 配置来自初始化信息 age_approprivate_tips {image_url, content_url, x, y}
	public void showAgeTipsIcon(Activity activity) {
		JSONObject tips = HYGameImp.instance().getAgeApproprivateTips();
		if (tips == null || tips.optString("image_url", "").equals("")) {
			Log.d("kxd", "no age approprivate tips");
			return;
		}
		// Dismisses any icon left from an earlier call, so repeated shows do not stack icons.
		hideAgeTipsIcon(activity);
		// x and y default to 0 when the init data leaves them out.
		ageTipsIcon = new HYGameAgeTipsIcon(activity, tips.optString("image_url"), tips.optString("content_url"),
				tips.optDouble("x", 0), tips.optDouble("y", 0));
		ageTipsIcon.show();
	}

	public void hideAgeTipsIcon(Activity activity) {
		if (ageTipsIcon != null && ageTipsIcon.isShowing()) {
			ageTipsIcon.dismiss();
		}
		// The reference is cleared even when the icon was not showing, so it never points at a
		// dismissed icon.
		ageTipsIcon = null;
	}
}
