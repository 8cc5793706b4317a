/*
 * Debounces clicks with one timestamp shared by every bound view: a click within 1500 ms of the
 * last accepted click is ignored.
 */
package com.nordevik.tools;

import android.util.Log;
import android.view.View;

public class HYGameClickTool {
	private static final long THRESHOLD = 1500;

	private static long lastClickTime;

	public static boolean isFastClick() {
		boolean isFast = false;
		long now = System.currentTimeMillis();
		// The gap is measured from the last accepted click, not the last attempt. Clicks at 0,
		// 1000 and 1600 ms accept 0 and 1600, and a gap of exactly 1500 counts as too fast.
		if (now - lastClickTime <= THRESHOLD) {
			isFast = true;
			Log.d("kxd", "click too fast");
		} else { // 否则更新lastClickTime
			lastClickTime = now;
		}
		return isFast;
	}

	public static void bind(View view, final Runnable action) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFastClick() == false) {
					action.run();
				}
			}
		});
	}

}
