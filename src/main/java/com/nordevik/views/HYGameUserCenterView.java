/*
 * Hosts the account center web page inside a ContainerActivity and bridges it to native code. The
 * constructor sets the layout and an orientation read from juhe_config.xml, wires two close
 * controls, configures the WebView, registers this object to page script under the name "android",
 * and loads a page URL built from the access token and the values in HYGameSettings. Page script
 * then calls the @JavascriptInterface methods to log out, change password, revoke privacy consent,
 * place a call, or open a browser or another app. These calls arrive off the UI thread;
 * startCallPhone and openBrowser post their work to it. PhoneNumber is shared between
 * startCallPhone and onRequestPermissionsResult, which dials once request code 39 is granted.
 */
package com.nordevik.views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nordevik.ctrls.HYGamePolicyController;
import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameXmlTools;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameUserCenterView implements IContainerView {
    private ContainerActivity activity;
    private TextView nordevik_user_center_tv;
    private WebView nordevik_user_center_webView;
    private String accesstoken;
    private String openBBS;
    private HYGameUserInfo firstUserInfo;
    private List<HYGameUserInfo> userList;

    /**
     * Set from the config in the constructor and sent to the page inverted, as isPortrait inside
     * the extend parameter.
     */
    private boolean isLandScape = true;
    /**
     * Written by startCallPhone and read when dialing, both right after the confirm button and
     * after the permission result.
     */
    private String PhoneNumber;

    /**
     * The one-element array requested with code 39; onRequestPermissionsResult checks that same
     * code.
     */
    private String[] permissions = {Manifest.permission.CALL_PHONE};

    public HYGameUserCenterView(ContainerActivity activity, Bundle b) {
        this.activity = activity;
        Log.d("kxd", "HYGameUserCenterView   ===== 1");
        activity.setContentView(this.getIdentifier("nordevik_user_center_view", "layout"));
        Log.d("kxd", "HYGameUserCenterView   ===== 2");
        accesstoken = b.getString("HYGame_AccessToken");
        // Defaults to "0"; only the exact value "HYGame_Open_GameBBS" adds &open=1 to the URL
        // below.
        openBBS = b.getString("HYGame_Open_GameBBS", "0");
        Log.d("kxd", "SJHYUserCenterWebView   token received = " + (accesstoken != null));

        String landScape = HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Landscape");
        // Only the string "true" selects sensor landscape; any other value locks the activity to
        // portrait.
        if (landScape.equals("true")) {
            isLandScape = true;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            isLandScape = false;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // This text view and the close image below both just finish the activity.
        nordevik_user_center_tv = activity.findViewById(this.getIdentifier("nordevik_user_center_tv", "id"));
        HYGameClickTool.bind(nordevik_user_center_tv, new Runnable() {
            public void run() {
                activity.finish();
            }
        });

        nordevik_user_center_webView = activity.findViewById(this.getIdentifier("nordevik_user_center_webview", "id"));

        // This id is resolved through HYGameRes, while the other views use getIdentifier.
        ImageView nordevik_user_center_close = activity.findViewById(HYGameRes.instance().getId(activity, "nordevik_user_center_close"));
        HYGameClickTool.bind(nordevik_user_center_close, new Runnable() {
            public void run() {
                activity.finish();
            }
        });

        nordevik_user_center_webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("kxd", "setWebViewClient onPageFinished");
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading == url : " + url);
                if (url.startsWith("mqqwpa:") || url.startsWith("mqq:") || url.startsWith("mqqapi:")) {
                    boolean hasTencentQQ = checkAppInstalled(activity, "mqq://");
                    if (hasTencentQQ) {
                        Log.d("kxd", "QQ installed");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                        return true;
                    } else {
                        Log.d("kxd", "QQ not installed");
                        HYGameUtils.showToastAtSDK(activity, "请先安装QQ客户端!", 2, HYGameToast.BOTTOM);
                    }
                }
                // 只有用户中心自己的页面在带 android 接口的 WebView 里打开, 其他链接交给浏览器
                if (!Uri.parse(HYGameConstants.UserCenter_URL_USE).getAuthority().equals(Uri.parse(url).getAuthority())) {
                    // For a host other than the user center's, http and https links go to the
                    // external browser and any other link is dropped; returning true stops the
                    // WebView from loading it either way.
                    if (url.startsWith("http")) openBrowser(url);
                    return true;
                }
                // Same-host links load in this WebView, where the "android" interface stays
                // reachable.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // onShowCustomView and onHideCustomView only log, so page requests for a full-screen
        // custom view get no view shown.
        nordevik_user_center_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                Log.i("kxd", "setWebChromeClient onShowCustomView");
            }

            @Override
            public void onHideCustomView() {
                Log.i("kxd", "setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });

        WebSettings webSettings = nordevik_user_center_webView.getSettings();


        // Script must be enabled for the page to call the methods exported through
        // addJavascriptInterface below.
        webSettings.setJavaScriptEnabled(true);  //支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false); // 不允许弹出多窗口
        webSettings.setAppCacheEnabled(true); // 开启 Application Caches 功能
        webSettings.setDomStorageEnabled(true);  // 开启本地DOM存储

        webSettings.setGeolocationEnabled(true); // 启用地理定位


        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        webSettings.setAppCachePath(this.activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(this.activity.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(this.activity.getDir("geolocation", Context.MODE_PRIVATE).getPath()); // 设置定位的数据库路径

        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // setMixedContentMode exists from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Registers this object under "android"; page script can call only the methods marked
        // @JavascriptInterface.
        nordevik_user_center_webView.addJavascriptInterface(this, "android");

        // Only server_id, role_id, server_name and role_name pass through Uri.encode; the token,
        // app id, package id and user id are appended as they are.
        String url = HYGameConstants.UserCenter_URL_USE + "?access_token=" + accesstoken + "&jh_appid=" + HYGameSettings.instance().jhAppId + "&package_id=" + HYGameSettings.instance().jhPackageId + "&server_id=" + Uri.encode(HYGameSettings.instance().serverId) + "&role_id=" + Uri.encode(HYGameSettings.instance().roleId) + "&server_name=" + Uri.encode(HYGameSettings.instance().serverName) + "&role_name=" + Uri.encode(HYGameSettings.instance().roleName) + "&jh_userid=" + HYGameSettings.instance().jhUserId;

        if (openBBS.equals("HYGame_Open_GameBBS")) {
            url += "&open=1";
        }

        JSONObject extendJson = new JSONObject();
        try {
            extendJson.put("isPortrait", !isLandScape);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is appended unencoded, for example &extend={"isPortrait":false} when the
        // config selects landscape.
        url += "&extend=" + extendJson;

        Log.d("nordevik", HYGameConstants.UserCenter_URL_USE);
        nordevik_user_center_webView.loadUrl(url);
    }

    /**
     * Returns true when some activity resolves an ACTION_VIEW intent for the given URI, without
     * launching it.
     */
    private boolean checkAppInstalled(Context context, String uri) {
        Uri mUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }


    @Override
    public void onResume() {

    }

    @JavascriptInterface
    public void changePassword(String startRePassword) {
        // The argument is only logged; the game callback hears of the logout and the center is
        // hidden before the stored accounts are touched.
        Log.d("kxd", "changePassword, startLoginOut = " + startRePassword);
        HYGameImp.instance().getHYGameCb().onLogoutSuccess();
        HYGameImp.instance().impHideUserCenter();
        userList = UserDBManager.getInstance().getAllUserInfo();
        if(userList != null){
            // Sorts by HYGameUserInfo's natural ordering, so the entry rewritten below is
            // whichever compares lowest; get(0) needs at least one stored account.
            Collections.sort(userList);//升序
            firstUserInfo = userList.get(0);

            // Tourist and normal accounts go through different UserDBManager methods with the same
            // arguments: the username, "0", then the four boolean flags written as "1" or "0".
            if(firstUserInfo.isTourist()){
                UserDBManager.getInstance().updateTouristUserInfo(firstUserInfo.getUsername(),"0",firstUserInfo.isTourist()?"1":"0",firstUserInfo.isBind()?"1":"0",firstUserInfo.isPhone()?"1":"0",firstUserInfo.isSMRZSuccess()?"1":"0");
            }else {
                UserDBManager.getInstance().updateNormalUserInfo(firstUserInfo.getUsername(),"0",firstUserInfo.isTourist()?"1":"0",firstUserInfo.isBind()?"1":"0",firstUserInfo.isPhone()?"1":"0",firstUserInfo.isSMRZSuccess()?"1":"0");
            }
        }

        activity.finish();
    }

    @JavascriptInterface
    public void cancelAuthorization(String s) {
        Log.d("kxd", "startSwitchUser = " + s);

        String sp_file_name = "jh_privacy";
        String sp_key_privacy = "privacy_ok";
        SharedPreferences sp_privacy = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        // commit() writes synchronously, so privacy_ok = false is on disk before the process is
        // killed 500 ms later.
        sp_privacy.edit().putBoolean(sp_key_privacy, false).commit();
        activity.finish();
        // The delay gives finish() time to run before killProcess and System.exit end the whole
        // app process.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        };
        timer.schedule(task, 500);
    }

    @JavascriptInterface
    public void startCallPhone(String onCallPhone) {
        // Expects JSON such as {"phone":"..."}; optString yields "" when the key is missing, and
        // malformed JSON only prints a stack trace without showing a dialog.
        Log.d("kxd", "startCallPhone = " + onCallPhone);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject phoneJson = new JSONObject(onCallPhone);
                    PhoneNumber = phoneJson.optString("phone");
                    AlertDialog dialog = new AlertDialog.Builder(activity).setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //判断是否已经赋予权限
                                    if (ContextCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                                        //申请权限 注意第三个参数，可以直接申请多个权限
                                        ActivityCompat.requestPermissions(activity, permissions, 39);
                                        Log.d("kxd","nordevik 1");
                                    } else {
                                        Log.d("kxd","nordevik 2");
                                        // Permission already held: ACTION_CALL dials at once,
                                        // without a dialer screen; otherwise dialing waits for
                                        // onRequestPermissionsResult with code 39.
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:" + PhoneNumber));
                                        activity.startActivity(intent);
                                    }

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setMessage("即将拨打客服电话:" + phoneJson.optString("phone")).create();


                    // The dialog window takes no input focus, and the listener below reapplies
                    // full-screen flags whenever the system bars' visibility changes while it is
                    // open.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            int uiOptions;
                            // From KitKat sticky immersive mode is used; older versions get
                            // LOW_PROFILE in its place.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                            } else {
                                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                            }
                            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                        }
                    });

                    dialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void close(String json) {
        Log.d("kxd", "js close: " + json);
        // Closes the center without notifying the game or changing stored data.
        activity.finish();
    }

    @JavascriptInterface
    public void logout(String s) {
        Log.d("kxd", "logout, startSwitchUser = " + s);
        // Unlike changePassword, this resets the saved policy status and sets the switch-user flag
        // but leaves the stored accounts unchanged.
        HYGamePolicyController.instance().savePolicyStatus(activity,false);
        HYGameImp.instance().getHYGameCb().onLogoutSuccess();
        HYGameImp.instance().impHideUserCenter();
        HYGameImp.instance().setSwitchUserClick(true);

        activity.finish();
    }

    @JavascriptInterface
    public void hideRedPoint(String s) {
        Log.d("kxd", "hideRedPoint, str = " + s);
        //先隐藏再重新显示用户中心，以获取最新状态
        HYGameImp.instance().impHideUserCenter();

        // Reopens with the token this view received in its Bundle, so the new page loads with the
        // same credentials.
        HYGameImp.instance().impShowUserCenter(accesstoken);
    }

    //跳转浏览器
    @JavascriptInterface
    public void openBrowser(String url) {
        Log.d("kxd", "openBrowser = " + url);
        // Also called from shouldOverrideUrlLoading; runOnUiThread runs the task at once on the UI
        // thread and posts it from any other thread, so both callers work.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void openBox(String json) {
        Log.d("kxd", "openBox: " + json);
        try {
            JSONObject jsonObj = new JSONObject(json);
            // Missing keys become "". Example: an installed bundle_id with an empty startUrl
            // starts the app's launch intent if it has one; a non-empty startUrl is opened with
            // ACTION_VIEW instead; when not installed, download_url is opened only if it is
            // non-empty.
            String bundle_id = jsonObj.optString("bundle_id", "");//包名
            String download_url = jsonObj.optString("download_url", ""); //下载地址
            String startUrl = jsonObj.optString("startUrl", "");//跳转的链接

            if (HYGameUtils.checkAppInstalledByBundleId(activity, bundle_id)) {
                //bundle_id 对应的盒子已安装
                if ("".equals(startUrl)) {
                    Log.d("kxd", "openBox -------- 打开盒子");
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(bundle_id);
                    if (intent != null) {
                        activity.startActivity(intent);
                    }
                } else {
                    Log.d("kxd", "openBox -------- 跳转到指定页面");
                    Uri jumpUrl = Uri.parse(startUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, jumpUrl);
                    activity.startActivity(intent);
                }
            } else {
                Log.d("kxd", "openBox -------- 未安装盒子，跳转下载");
                if (!"".equals(download_url)) {
                    Uri jumpUrl = Uri.parse(download_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, jumpUrl);
                    activity.startActivity(intent);
                }

            }
        } catch (JSONException e) {
            // Malformed JSON is rethrown unchecked here, whereas startCallPhone only prints it.
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getIdentifier(String name, String defType) {
        return activity.getResources().getIdentifier(name, defType, activity.getPackageName());
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public boolean onBackPressed() {
        // Reports every back press as handled; the back key is dealt with in onKeyDown below.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns false; every other key returns true.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            activity.finish();
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.e("kxd","nordevik requestCode = " + requestCode);
        // Only code 39 from startCallPhone is handled; if any result is not granted, a 3-second
        // toast from the nordevik_warning_permission_call_phone string shows at the bottom.
        if(requestCode == 39) {
            boolean isAllGrant = true;
            for (int grant : grantResults) {
                Log.d("kxd","nordevik grant = " + grant);
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGrant = false;
                    break;
                }
            }
            if (isAllGrant) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + PhoneNumber));
                activity.startActivity(intent);
            } else {
                HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity,"nordevik_warning_permission_call_phone"), 3, HYGameToast.BOTTOM);
            }
        }

    }


    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
