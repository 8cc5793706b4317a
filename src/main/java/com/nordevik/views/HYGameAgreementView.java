/*
 * Shows an agreement page inside a ContainerActivity. The constructor inflates a layout looked up
 * by resource name, binds a close button that finishes the activity, and sets up a
 * JavaScript-enabled WebView. It then loads the URL and title passed in the Bundle.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.views.activitys.ContainerActivity;

public class HYGameAgreementView implements IContainerView {
    private ContainerActivity activity;
    private WebView nordevik_agreement_webView;
    private Button nordevik_agreement_bt_close;

    public HYGameAgreementView(final ContainerActivity activity, Bundle bundle) {
        this.activity = activity;
        // Layouts and views are resolved by name through getIdentifier, so each name must exist in
        // the app package.
        activity.setContentView(getIdentifier("nordevik_agreement_view", "layout"));

        nordevik_agreement_bt_close = (Button)activity.findViewById(getIdentifier("nordevik_argeement_close", "id"));

        // Finishing the host activity is how this view is dismissed.
        HYGameClickTool.bind(this.nordevik_agreement_bt_close, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });

        //找控件
        nordevik_agreement_webView = (WebView)activity.findViewById(getIdentifier("nordevik_argeement_webview", "id"));
        nordevik_agreement_webView.getSettings().setJavaScriptEnabled(true);  // 设置支持javascript脚本
	 	nordevik_agreement_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	 	nordevik_agreement_webView.getSettings().setSupportMultipleWindows(true);
	 	// A plain WebViewClient keeps followed links inside this WebView.
	 	nordevik_agreement_webView.setWebViewClient(new WebViewClient());  //不用启用第三方浏览器
	 	nordevik_agreement_webView.setWebChromeClient(new WebChromeClient());  //处理一些html的操作


	 	// The bundle must be non-null; a missing title key leaves the title text empty.
	 	String url = bundle.getString("SJXY_URL");
        String title = bundle.getString("SJXY_TITLE");
		Log.d("kxd", "SJXY_URL = " + url);
		TextView title_tv = (TextView)activity.findViewById(getIdentifier("nordevik_argeement_title","id"));
        title_tv.setText(title);
	 	
	 	// With no URL in the bundle the WebView stays blank.
	 	if(null != url)
	 	{
	 		nordevik_agreement_webView.loadUrl(url);
	 	}
    }

    /**
     * Every key press is reported as handled by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return true;
    }

    /**
     * Back presses are likewise reported as handled.
     */
    @Override
    public boolean onBackPressed() {

        return true;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Returns 0 when no resource with that name and type exists in the activity's package.
     */
    @Override
    public int getIdentifier(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
