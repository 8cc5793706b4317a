/*
 * A full-screen dialog that shows a message over a progress layout, with its style, layout and
 * text view all looked up by name in the app package. Both constructors apply the same style and
 * hide the system bars. When a Callback is given, the dialog is made non-cancelable in onCreate. A
 * back press then calls onCancel, and the dialog stays up because Dialog only cancels on back when
 * it is cancelable.
 */
package com.nordevik.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class HYGameLoadingDialog extends Dialog {

	private Callback callback;
	private String message = "";
	private Context context;

	public interface Callback {
		public void onCancel();
	}

	public HYGameLoadingDialog(Context context, String msg) {
		super(context,context.getResources().getIdentifier("HYGame_Loading_Dialog", "style", context.getPackageName()));
		this.message = msg;
		this.context = context;
		hideBottomUIMenu();
	}

	public HYGameLoadingDialog(Context context, String msg, Callback callback) {
		super(context, context.getResources().getIdentifier("HYGame_Loading_Dialog", "style", context.getPackageName()));
		this.message = msg;
		this.callback = callback;
		this.context = context;
		hideBottomUIMenu();
	}

	/**
	 * Below API 19 only the navigation bar is hidden. From API 19 on, the sticky-free immersive
	 * flags also hide the status bar and lay content out under both bars.
	 */
	protected void hideBottomUIMenu() {
		// 隐藏虚拟按键，并且全屏
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
			decorView.setSystemUiVisibility(uiOptions);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied again during creation, after super.onCreate, in addition to the call in each
		// constructor.
		hideBottomUIMenu();
		// The layout must contain a view named nordevik_progress_text; otherwise findViewById
		// returns null and setText fails.
		int refId = context
				.getResources()
				.getIdentifier("nordevik_progressbar", "layout",
						context.getPackageName());
		setContentView(refId);
		int tvid = context
				.getResources()
				.getIdentifier("nordevik_progress_text", "id",
						context.getPackageName());
		TextView tv = (TextView) findViewById(tvid);
		tv.setText(message);

		if (callback != null) {
			setCancelable(false);
		}

		Window window = getWindow();
		// A transparent window background leaves only the layout's own views visible over the
		// screen behind.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onBackPressed() {
		// Without a Callback the dialog stays cancelable, so back simply cancels it through
		// super.onBackPressed.
		if (callback != null)
			callback.onCancel();

		super.onBackPressed();
	}
}
