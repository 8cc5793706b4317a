/*
 * Shows a web payment page for one purchase. The constructor reads product, role and user fields
 * from the Bundle, wires the close button, sets up the WebView and its clients, exposes itself to
 * page script as "android", and then calls toWebPay. toWebPay creates the order on the server. It
 * then either loads the store page for the returned order id, or, when the device's cloud-pay flag
 * is set, hands that URL to QcpTransMsgSDK and finishes after two seconds. The close button, the
 * back key and the page's closeWebView call all go through checkOrderSuccess, which queries the
 * order, reports the outcome through the game callback, destroys the WebView and finishes the
 * activity.
 */
package com.nordevik.views;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameAppInfo;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;
import com.alvarel.cloudphonetransmsg.QcpTransMsgSDK;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameFunctionView implements IContainerView {
	
	private String product_name;//商品名称
	private String product_id;//商品id
	private String product_price;//商品价格
	private String product_ext;//商品扩展参数
	private String role_id;//角色id
	private String role_level;//角色等级
	private String role_name;//角色姓名
	private String server_id;//角色服务器区id
	private String user_id;
	private String accesstoken;
	/**
	 * Starts as the Bundle's value and is replaced by the server-issued id once toWebPay's order
	 * request succeeds. Every status check reads this field, so a check made before that response
	 * uses the Bundle value.
	 */
	private String orderId;
	private ContainerActivity activity;

	private WebView nordevik_function_webView;
	private Button nordevik_function_bt_close;

	public HYGameFunctionView(ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		
		// Must run before the findViewById calls below, which look up views in this layout and
		// would return null without it.
		activity.setContentView(getIdentifier("nordevik_function_view", "layout"));
		
		this.accesstoken = bundle.getString("HYGame_AccessToken");
		this.product_name = bundle.getString("HYGame_Product_Name");
		this.product_id = bundle.getString("HYGame_Product_Id");
		this.product_price = bundle.getString("HYGame_Product_Price");
		this.product_ext = bundle.getString("HYGame_Product_Extends");
		this.role_id = bundle.getString("HYGame_Role_Id");
		this.role_level = bundle.getString("HYGame_Role_Level");
		this.role_name = bundle.getString("HYGame_Role_Name");
		this.server_id = bundle.getString("HYGame_Server_Id");
		this.user_id = bundle.getString("HYGame_User_Id");
		this.orderId = bundle.getString("HYGame_Order_Id");
		
		nordevik_function_bt_close=(Button) activity.findViewById(getIdentifier("nordevik_function_bt_close", "id"));

		// Closing does not finish directly; checkOrderSuccess finishes the activity only after the
		// status response arrives.
		HYGameClickTool.bind(nordevik_function_bt_close, new Runnable() {
			
			@Override
			public void run() {
				 checkOrderSuccess(orderId);
			}
		});
		
		//显示webView
		nordevik_function_webView = (WebView) activity
				.findViewById(getIdentifier("nordevik_function_webview", "id"));

		nordevik_function_webView.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("kxd", "setWebViewClient onPageFinished");

			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading == url : " + url);
		        if(url.startsWith("alipay")){
		        	if(HYGameUtils.checkAppInstalledByBundleId(activity, "com.eg.android.AlipayGphone")){
						Log.d("kxd","alipay installed");
		        		Intent intent = new Intent();  
		        	    intent.setAction(Intent.ACTION_VIEW);    
		        	    Uri content_url = Uri.parse(url);   
		        	    intent.setData(content_url);  
		        	    activity.startActivity(intent);
		        	    return true;
		        	}else{
						Log.d("kxd","alipay not installed");
		        		final	AlertDialog.Builder aldia = new AlertDialog.Builder(activity);
		        		aldia.setMessage(HYGameRes.instance().getString(activity, "nordevik_install_alipay"));
		        		aldia.setPositiveButton(HYGameRes.instance().getString(activity, "nordevik_install_now"), new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int which) {
		        				Uri Downloadurl = Uri.parse("https://d.alipay.com");
		        				Intent intent = new Intent(Intent.ACTION_VIEW, Downloadurl);
		        				activity.startActivity(intent);
		        			}
		        		});
		        		aldia.setNegativeButton(HYGameRes.instance().getString(activity, "nordevik_str_cancel"), null);
		        		aldia.show();
		        		return true;
		        	}
		        }
		        if(url.startsWith("weixin")){
		        	if(HYGameUtils.checkAppInstalledByBundleId(activity, "com.tencent.mm")){
						Log.d("kxd","weixin installed");
		        		Intent intent = new Intent();  
			        	intent.setAction(Intent.ACTION_VIEW);    
			        	Uri content_url = Uri.parse(url);   
			        	intent.setData(content_url);  
			        	activity.startActivity(intent);
			        	return true;
		        	}else{
						Log.d("kxd","weixin not installed");
		        		final	AlertDialog.Builder aldia = new AlertDialog.Builder(activity);
		        		aldia.setMessage(HYGameRes.instance().getString(activity, "nordevik_install_weixin"));
		        		aldia.setPositiveButton(HYGameRes.instance().getString(activity, "nordevik_install_now"), new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int which) {
		        				Uri Downloadurl = Uri.parse("https://weixin.qq.com");
		        				Intent intent = new Intent(Intent.ACTION_VIEW, Downloadurl);
		        				activity.startActivity(intent);
		        			}
		        		});
		        		aldia.setNegativeButton(HYGameRes.instance().getString(activity, "nordevik_str_cancel"), null);
		        		aldia.show();
		        	}
		        }
		        try{
		            if (url.startsWith("upwrp://")){	        	
			            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			            activity.startActivity(intent);
			            return true;
		            }
		        }catch (Exception e){
		            return false;
		        }
				// Any other URL gets the default handling, so ordinary http(s) pages load inside
				// this WebView.
				return super.shouldOverrideUrlLoading(view, url);
			}

		});

		nordevik_function_webView
				.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						super.onProgressChanged(view, newProgress);
					}

					@Override
					public boolean onJsConfirm(WebView view, String url,
							String message, JsResult result) {
						Log.i("kxd", "setWebChromeClient onJsConfirm");
						return super.onJsConfirm(view, url, message, result);
					}

					@Override
					public void onShowCustomView(View view,
							CustomViewCallback customViewCallback) {
						Log.i("kxd", "setWebChromeClient onShowCustomView");
					}

					@Override
					public void onHideCustomView() {
						Log.i("kxd", "setWebChromeClient onHideCustomView");
					}

					@Override
					public boolean onJsAlert(WebView view, String url,
							String message, JsResult result) {
						Log.i("kxd", "setWebChromeClient onJsAlert");
						return super.onJsAlert(null, url, message, result);
					}

				});

		WebSettings webSetting = nordevik_function_webView.getSettings();
		// The loaded page needs script to call back into closeWebView and payResult through the
		// "android" object added below.
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(true);

		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setGeolocationEnabled(true);
		// Long.MAX_VALUE means no app-cache size limit is set from this side; the cache files live
		// under the private "appcache" directory.
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		webSetting.setAppCachePath(activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
		webSetting.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath());
		webSetting.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE)	.getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

		// Page script sees this object as window.android, and only the methods marked
		// @JavascriptInterface are callable from it.
		nordevik_function_webView.addJavascriptInterface(this, "android");
		// Runs last so that the WebView clients and settings are in place before any loadUrl call
		// from the order response.
		toWebPay();
	}
	
	@JavascriptInterface
	public void closeWebView(String param){
		Log.d("kxd","nordevik js closeWebView = "+param);
		checkOrderSuccess(orderId);
	}
	@JavascriptInterface
	public void payResult(String param){
		Log.d("kxd","nordevik js payResult = "+param);
	}
	
	/**
	 * 下单 启动webView
	 */
	private void toWebPay() {
		// Tags the order with the pay type and the price; a price of "6.00" gives "sjpay:6.00".
		String game_extra = "sjpay:"+product_price;
		HYGameWebApi.getInstance().nordevikCreateOrder(
				activity, accesstoken, user_id, product_name, product_id,
				product_price, orderId, server_id, "sjpay", game_extra,
				product_ext, role_id, role_name, new HYGameWebResult() {

					@Override
					public void result(String res) {
						// A null response means the request failed; a toast is shown and the page
						// stays open with nothing loaded.
						if (res == null) {
							//提示 访问失败
							HYGameUtils.showToastAtSDK(activity,HYGameRes.instance().getString(activity,"nordevik_hosturl_error"),2,HYGameToast.BOTTOM);
							return;
						}
						try
						{
							JSONObject json = new JSONObject(res);
							if(json.optBoolean("success")){
								JSONObject dataobj=json.optJSONObject("data");
								orderId=dataobj.optString("order_id");
								// The store page is keyed by the new order id; for an order id
								// "A1" the URL ends in "store/index?orderId=A1".
								final String url = HYGameConstants.SERVER_URL_USE+"store/index?orderId="+orderId;
								Log.d("kxd", "url = "+url);
								// The WebView must be touched on the UI thread, and this callback
								// is not guaranteed to run there.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(HYGameAppInfo.getYunPayFlag(activity)){
											Log.d("kxd", "HYGameAppInfo.getYunPayFlag(activity) == true");
											//云设备
											doYunPay(url);
													
										}else{
											Log.d("kxd", "HYGameAppInfo.getYunPayFlag(activity) == false");
											nordevik_function_webView.loadUrl(url);
										}
									}
								});
							}else{
								// On success false, the server's msg is shown as a toast and no
								// page is loaded.
								String msg=json.optString("msg");
								//msg 提示错误原因
								HYGameUtils.showToastAtSDK(activity,msg,2,HYGameToast.BOTTOM);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							HYGameUtils.showToastAtSDK(activity,HYGameRes.instance().getString(activity,"nordevik_hosturl_error"),2,HYGameToast.BOTTOM);
						}
					}
				});
	}
	
	/**
	 * Sends the store URL to QcpTransMsgSDK instead of showing it here. If the SDK fails to init,
	 * the URL loads in the local WebView as a fallback.
	 */
	private void doYunPay(String url){
		boolean status = QcpTransMsgSDK.getInstance().init(activity);
		if (!status) {
			//显示webView
			Log.d("kxd", "QcpTransMsgSDK init fail");
			nordevik_function_webView.loadUrl(url);
			return;
		}
		QcpTransMsgSDK.getInstance().sendMsg(url);
		Toast.makeText(activity, "msg send", Toast.LENGTH_LONG).show();
		
		// Finishes the activity 2000 ms after the message is sent. Cancelling the timer inside its
		// own task ends its background thread after this single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				activity.finish();
				timer.cancel();
			}
		}, 2*1000);
	}
	
	/*  检查App是否存在  */
	public static boolean checkAppInstalledByScheme(Context context,String appurl) {
		Uri uri = Uri.parse(appurl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		if(componentName == null){
			return false;
		}
		return true;
	}
	

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public boolean onBackPressed() {
		// Returns true for every back press; the status check for the back key is started in
		// onKeyDown.
		return true;
	}
	

	/* 获取物理返回键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key starts the status check and returns false; every other key returns true.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			checkOrderSuccess(orderId);
			return false;
		}
		return true;
	}
	
	/**
	 *  查询订单状态
	 */
	private void checkOrderSuccess(String orderid){
		// Every non-null response ends in the teardown and finish below. A null response only
		// shows a toast and leaves the page open.
		HYGameWebApi.getInstance().nordevikCheckOrder(activity, orderid,new HYGameWebResult() {
			
			@Override
			public void result(String res) {
				if (res == null) {
					//提示 访问失败
					HYGameUtils.showToastAtSDK(activity,HYGameRes.instance().getString(activity,"nordevik_hosturl_error"),2,HYGameToast.BOTTOM);
					return;
				}
				Log.d("kxd","checkOrderSuccess res = "+res);
				try
				{
					JSONObject json = new JSONObject(res);
					if(json.optBoolean("success")){
		
						// A success of true with a code other than 201, and a success of false,
						// both report onPayFailed with code "-1" and the server's msg.
						int statusCode=json.optInt("code");
						if(statusCode==201){//支付成功
		
							JSONObject cb_json = new JSONObject();//回调json
							cb_json.put("code","0");
							cb_json.put("msg","close web pay");
							HYGameImp.instance().getHYGameCb().onPaySuccess(cb_json);
							HYGameUtils.showToast(activity,HYGameRes.instance().getString(activity,"nordevik_function_success"),3);
						}else{
							HYGameImp.instance().getHYGameCb().onPayFailed("-1", json.optString("msg"), "");
						}
						
					}else{
						//msg 提示错误原因
						HYGameImp.instance().getHYGameCb().onPayFailed("-1", json.optString("msg"), "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A response that is not valid JSON is reported as a payment failure, and
					// teardown still follows.
					HYGameImp.instance().getHYGameCb().onPayFailed("-1", "CheckOrder JSONException", "");
				}
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Log.d("kxd","before finish ------ ");
						// The null check lets a second status check (for example close tapped,
						// then back) finish the activity without touching an already destroyed
						// WebView.
						if(nordevik_function_webView!=null){
							nordevik_function_webView.stopLoading();
							nordevik_function_webView.setWebChromeClient(null);
							nordevik_function_webView.setWebChromeClient(null);
							nordevik_function_webView.destroy();
							nordevik_function_webView=null;
						}
						
						activity.finish();
					}
				});
			}
		});
	}
	
	@Override
	public void onDestory() {
		// Releases the cloud-message SDK whenever the container is destroyed, whether or not
		// doYunPay ran.
		QcpTransMsgSDK.getInstance().release(activity);
	}

	@Override
	public int getIdentifier(String name, String type){
		// Looks the name up in the app's own package; getIdentifier returns 0 when no resource
		// matches.
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
	}
	
}
