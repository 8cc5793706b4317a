/*
 * Fills ContainerActivity with a full-screen WebView that loads the URL passed in the intent extra
 * NORDEVIK_AGE_FIT_URL. The close button and the back key both finish the activity. Immersive mode
 * is set when the page is built and set again on each onResume.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.views.activitys.ContainerActivity;

public class HYGameAgeTipsPage implements IContainerView {

    private ContainerActivity activity;
    private WebView webView;
    private Button webview_close;

    public HYGameAgeTipsPage(ContainerActivity activity, Bundle bundle) {
        this.activity = activity;

        // The layout must be set before the findViewById calls below, or they find nothing.
        activity.setContentView(getIdentifier("nordevik_age_tips_view", "layout"));
        hideBottomUIMenu();

        webView = activity.findViewById(getIdentifier("nordevik_age_fit_webview","id"));
        webview_close = activity.findViewById(getIdentifier("nordevik_age_fit_close","id"));
        HYGameClickTool.bind(webview_close, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });

        if(null != activity.getIntent())
        {
            // getStringExtra returns null when the extra is absent, and that null is passed
            // straight to loadUrl.
            String url  = activity.getIntent().getStringExtra("NORDEVIK_AGE_FIT_URL");
            webView.loadUrl(url);
        }

    }

    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            View decorView = activity.getWindow().getDecorView();
            // The LAYOUT_ flags let content draw under the bars, the HIDE_ flags hide them, and
            // IMMERSIVE keeps them hidden until the user swipes from an edge.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //拦截返回键
            Log.d("kxd", "KEYCODE_BACK");
            activity.finish();
            // Returns false even after finishing the activity on back, as it does for every other
            // key.
            return false;
        } else {
            return false;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onResume() {
        // Hidden system bars can come back while the activity is paused, so the flags are set
        // again on resume.
        hideBottomUIMenu();
    }

    @Override
    public int getIdentifier(String name, String type) {
        // Resolves resources by name from the host app's package; the result is 0 when the name is
        // not found.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
