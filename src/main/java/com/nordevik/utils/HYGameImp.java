/*
 * Serves as the singleton facade through which the game drives the SDK: initialisation, login,
 * logout, the floating user-centre window, the forum, payment, identity verification and role
 * reporting. impInit must run first, because it stores the Activity and callback that the other
 * methods use. It then reads cached privacy settings, loads remote configuration into
 * HYGameSettings, queries the anti-addiction flags, and chains the update check and optional PNS
 * setup before reporting success. Most screens are opened by starting ContainerActivity with a
 * FUNCTION_CODE extra: 9 for saved accounts, 1 or 4 for login, 6 for the forum, 7 for pay and 8
 * for verification. Server replies arrive through HYGameWebResult callbacks, which fill fields
 * that the getters expose.
 */
package com.nordevik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.nordevik.ctrls.HYGamePermissionCtrl;
import com.nordevik.ctrls.HYGamePnsLoginCtrl;
import com.nordevik.ctrls.HYGamePolicyController;
import com.nordevik.ctrls.HYGameUpdateCtrl;
import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.interfaces.HYGameCb;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.plugins.douyincloud.HYGameDouYinCloudPlugin;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.HYGameXmlTools;
import com.nordevik.tools.UserDBManager;
import com.nordevik.views.HYGameFloatDialog;
import com.nordevik.views.activitys.ContainerActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: NordeVik 单例实现
 *
 */
public class HYGameImp {
    /**
     * Set only by the constructor, so instance() returns null until a HYGameImp has been built,
     * and the most recently built object replaces any earlier one.
     */
    private static HYGameImp imp = null;
    /**
     * Null until impInit runs; login, logout, pay, user-centre and verification calls all
     * dereference it, so they assume impInit came first.
     */
    private Activity activity = null;
    private HYGameCallBack cb = null;

    /**
     * Stored by showShiMingRenZhengView so the verification screen can reach it later through
     * getHYGameSmrzCb.
     */
    private HYGameSmrzResult smrzCb = null;

    /**
     * Becomes true when there is no cached init info, or when the cached privacy data has
     * default_checked_status equal to "1".
     */
    private boolean defaultCheckedStatus = false;
    /**
     * These keep their empty-string start values if the cached JSON fails to parse, but become
     * null when there is no cache at all.
     */
    private String userAgentUrl = "";
    private String privacyUrl = "";
    private String file_access_message = "";
    private JSONObject age_approprivate_tips = null;

    /**
     * Registers the new object as the shared singleton that instance() hands out.
     */
    public HYGameImp() {
        //初始化单例
        imp = this;
    }

    //获取单例
    public static HYGameImp instance() {
        return imp;
    }

    public HYGameCallBack getHYGameCb() {
        return cb;
    }

    public HYGameSmrzResult getHYGameSmrzCb() {
        return smrzCb;
    }

    //是否开启防沉迷
    private boolean isOpenFangChengMi = false;
    //是否开启实名认证
    private boolean isOpenShiMingRenZheng = false;
    //取消实名弹框消息提示
    private String messageShiMingRenZheng = "";

    /**
     * Set to true after a successful logout, so the next loginStep1 skips the saved-account
     * screen; loginStep1 resets it to false whenever it takes the loginStep2 path.
     */
    private boolean isSwitchUserClick = false;

    /**
     * Holds the FIRST_IN flag that limits the install upload to the first launch.
     */
    private SharedPreferences sj_sharePreferences = null;

    /**
     * HuanYu初始化接口
     *
     * @param activity 在主Android activity中传递activity对象.
     * @param cb       初始化结果回调.
     */
    public void impInit(final Activity activity, final HYGameCallBack cb) {
        // The callbacks below capture the final parameters, while later public methods read these
        // fields, so both must refer to the same Activity and callback.
        this.activity = activity;
        this.cb = cb;

        HYGameSettings.instance().gameActivity = activity;

        // This code only reads the cache; it is not written here. A missing "init_info" key yields
        // null and selects the default branch below.
        SharedPreferences sharePreferences = activity.getSharedPreferences("jh_init_info", Context.MODE_PRIVATE);
        String json = sharePreferences.getString("init_info", null);
        Log.d("kxd", "jh_init_info = " + json);
        if (json == null) {
            defaultCheckedStatus = true;
            privacyUrl = null;
            userAgentUrl = null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Only the exact string "1" under privacy_info.data turns the checkbox default on;
                // "0", any other value or a missing key leaves it false.
                if (jsonObject.optJSONObject("privacy_info").optJSONObject("data").optString("default_checked_status", "0").equals("1")) {
                    defaultCheckedStatus = true;
                } else {
                    defaultCheckedStatus = false;
                }

                privacyUrl = jsonObject.optJSONObject("privacy_info").optJSONObject("data").optString("policy_url",null);
                userAgentUrl = jsonObject.optJSONObject("privacy_info").optJSONObject("data").optString("agreement_url",null);
                file_access_message = jsonObject.optJSONObject("privacy_info").optJSONObject("data").optString("file_access_message",null);
                // Read from the top level of the cached object rather than from privacy_info.data;
                // optJSONObject yields null when the key is absent.
                age_approprivate_tips = jsonObject.optJSONObject("age_approprivate_tips");
            } catch (JSONException e) {
                // If parsing fails at the constructor, no field here is assigned, so
                // defaultCheckedStatus stays false and the URLs stay "".
                e.printStackTrace();
            }
        }

        // The rest of initialisation runs inside this callback. onSuccess continues the chain;
        // onFailed ends it with an init failure.
        HYGameConstants.initHttpsUrl(activity, new HYGameCommonResult() {
            @Override
            public void onSuccess(String jsonInfo) {
                JSONObject init_json = null;
                try {
                    init_json = new JSONObject(jsonInfo);
                    // Each string flag maps to true only when its value is "1"; for example,
                    // devicelogin "0" or a missing key disables device verification.
                    if(init_json.optBoolean("success")){

                        JSONObject init_json_data = init_json.optJSONObject("data");
                        if (init_json_data.optString("devicelogin").equals("1")) {
                            HYGameSettings.instance().isOpenDeviceVerification = true;
                        } else {
                            HYGameSettings.instance().isOpenDeviceVerification = false;
                        }

                        if (init_json_data.optString("simulator_register").equals("1")) {
                            HYGameSettings.instance().isOpenEmulatorCheck = true;
                        } else {
                            HYGameSettings.instance().isOpenEmulatorCheck = false;
                        }

                        if (init_json_data.optString("show_terms").equals("1")) {
                            HYGameSettings.instance().isOpenUserAgent = true;
                        } else {
                            HYGameSettings.instance().isOpenUserAgent = false;
                        }

                        if (init_json_data.optString("show_real").equals("1")) {
                            HYGameSettings.instance().isShowRzxx = true;
                        } else {
                            HYGameSettings.instance().isShowRzxx = false;
                        }
                        HYGameSettings.instance().isOpenPnsLogin = init_json_data.optBoolean("local_mobile_login");
                        HYGameSettings.instance().openPicCodeVerify = init_json_data.optBoolean("is_captcha");

                        HYGameSettings.instance().isAlertTerms = init_json_data.optBoolean("is_alert_terms");
                        HYGameSettings.instance().activity_exchange_num = init_json_data.optInt("activity_exchange_num");
                        HYGameSettings.instance().is_show_bubbles = init_json_data.optBoolean("is_show_bubbles");

                        // register_type and login_type are sent as strings and parsed with
                        // defaults "0" and "2". A loginType of 5 later selects the PNS login path
                        // in loginStep2.
                        HYGameSettings.instance().registerType = Integer.parseInt(init_json_data.optString("register_type", "0"));
                        HYGameSettings.instance().loginType = Integer.parseInt(init_json_data.optString("login_type", "2"));

                        // Allows the PNS one-tap screen to appear once on the first login;
                        // loginStep2 clears it after showing.
                        HYGameSettings.instance().isFirstUsePnsLogin = true;
                    }else{
                        // Fallback used when success is false, and repeated in the catch block. It
                        // leaves isOpenEmulatorCheck, isAlertTerms, activity_exchange_num and
                        // is_show_bubbles unchanged.
                        HYGameSettings.instance().isOpenDeviceVerification = false;
                        HYGameSettings.instance().isOpenUserAgent = true;
                        HYGameSettings.instance().isShowRzxx = true;
                        HYGameSettings.instance().registerType = 0;
                        HYGameSettings.instance().loginType = 2;
                        HYGameSettings.instance().isOpenPnsLogin = false;
                        HYGameSettings.instance().openPicCodeVerify = false;
                        HYGameSettings.instance().isFirstUsePnsLogin = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HYGameSettings.instance().isOpenDeviceVerification = false;
                    HYGameSettings.instance().isOpenUserAgent = true;
                    HYGameSettings.instance().isShowRzxx = true;
                    HYGameSettings.instance().registerType = 0;
                    HYGameSettings.instance().loginType = 2;
                    HYGameSettings.instance().isOpenPnsLogin = false;
                    HYGameSettings.instance().openPicCodeVerify = false;
                    HYGameSettings.instance().isFirstUsePnsLogin = true;
                }

                //下载动态图片
                HYGameWebApi.getInstance().downLoadHYGamePic(HYGameWebApi.getInstance().nordevikLandscapeLogoUrl(), "logo_landscape.png");
                // Four images are requested under fixed names; impLogin later waits on the two
                // logo files among them.
                HYGameWebApi.getInstance().downLoadHYGamePic(HYGameWebApi.getInstance().nordevikPortaitLogoUrl(), "logo_portrait.png");
                HYGameWebApi.getInstance().downLoadHYGamePic(HYGameWebApi.getInstance().nordevikBindedIconUrl(), "float_normal.png");
                HYGameWebApi.getInstance().downLoadHYGamePic(HYGameWebApi.getInstance().nordevikNotBindIconUrl(), "float_unbind.png");

                //查询防沉迷是否开启
                String packageid = HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
                // A missing JuHe_Package_Id becomes "0", so the request still carries a package
                // segment.
                if (packageid == null) {
                    packageid = "0";
                }
                // The package id goes in as a path segment; for example, id 12 gives
                // ".../Api/Data/anti_addiction/package_id/12".
                String getUrl = HYGameConstants.JH_SERVER_URL_USE + "Api/Data/anti_addiction/package_id/" + packageid;
                // The update check below starts without waiting for this reply, so the flags it
                // sets may arrive after or before init success is reported.
                HYGameWebApi.getInstance().jhAntiFlag(activity, getUrl, null, new HYGameWebResult() {
                    @Override
                    public void result(String res) {

                        // A null reply is treated as a host error: a toast appears and both flags
                        // keep their previous values.
                        if (res == null) {
                            HYGameUtils.showToast(activity, HYGameRes.instance().getString(activity, "nordevik_hosturl_error"), 3);
                            return;
                        }
                        Log.d("kxd", "getAntiFlag res = " + res);
                        try {
                            JSONObject json = new JSONObject(res);
                            // getBoolean throws when a key is missing. If "data" is absent neither
                            // flag changes; if only "data2" is absent, the anti-addiction flag is
                            // set but the verification flag is not.
                            isOpenFangChengMi = json.getBoolean("data");
                            isOpenShiMingRenZheng = json.getBoolean("data2");
                            if(json.has("msg2")){
                                messageShiMingRenZheng = json.getString("msg2");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The init-success callback is reached only through this complete(), so a check
                // that never completes never reports success.
                HYGameUpdateCtrl.instance().checkUpdate(activity, new HYGameCb() {
                    @Override
                    public void complete() {
                        // When local_mobile_login is on, success is reported only after the PNS
                        // setup completes; otherwise it is reported at once.
                        if(HYGameSettings.instance().isOpenPnsLogin){//初始化pns
                            HYGamePnsLoginCtrl.instance().initPnsSDK(new HYGameCb() {
                                @Override
                                public void complete() {
                                    Log.d("kxd", "cb.onInitSuccess(null);----------------1");
                                    cb.onInitSuccess(null);
                                }
                            });

                        }else{
                            Log.d("kxd", "cb.onInitSuccess(null);----------------2");
                            cb.onInitSuccess(null);
                        }
                    }
                });

                // FIRST_IN defaults to true, so a fresh preferences file triggers the install
                // upload.
                sj_sharePreferences = activity.getSharedPreferences("SJ_SETTINGS", Context.MODE_PRIVATE);
                Log.e("kxd", "sj_sharePreferences, FIRST_IN : " + sj_sharePreferences.getBoolean("FIRST_IN", true));
                boolean first_in = sj_sharePreferences.getBoolean("FIRST_IN", true);
                if (first_in) {
                    // FIRST_IN is cleared after uploadInstall returns, whatever the reply, so
                    // later launches skip the upload.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadInstall();
                            sj_sharePreferences.edit().putBoolean("FIRST_IN", false).commit();
                        }
                    }).start();
                }

            }

            @Override
            public void onFailed(String error) {
                // The error text is discarded, and a fixed "-403" code is passed to the game.
                cb.onInitFailed("-403", "-403", "");
            }
        });

    }

    /**
     * 权限请求结果回调
     *
     * @param requestCode onRequestPermissionsResult的requestCode参数.
     * @param permissions onRequestPermissionsResult的permissions参数.
     * @param grantResults onRequestPermissionsResult的grantResults参数.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Forwards the Activity's permission results so the permission controller can finish
        // pending requests.
        HYGamePermissionCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Nordevik 显示登录界面接口
     * 等待logo图片下载完成后再显示登录界面(最多等5秒, 下载失败时不带logo显示).
     */
    public void impLogin() {
        // The gift bubble is wanted only when bubbles are enabled and the exchange count is
        // positive; bubbles on with a count of 0 gives false.
        if(HYGameSettings.instance().is_show_bubbles && HYGameSettings.instance().activity_exchange_num > 0){
            HYGameSettings.instance().needShownGiftBubble = true;
        }else{
            HYGameSettings.instance().needShownGiftBubble = false;
        }
        //初始化文件根路径
        HYGameConstants.initFileRootPath(activity);

        // The account database must be ready before loginStep1 asks whether its table is empty.
        UserDBManager.getInstance().init(activity);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String full_path = HYGameSettings.instance().gameActivity.getFilesDir() + "/sjsdk";
                File file_landscape = new File(full_path,"logo_landscape.png");
                File file_portrait = new File(full_path,"logo_portrait.png");

                // The loop stops as soon as both files exist, so with both already downloaded
                // there are zero sleeps. If only the portrait logo has arrived, it keeps sleeping
                // until the landscape one exists or 50 rounds have passed.
                for(int i = 0; i < 50 && (!file_landscape.exists() || !file_portrait.exists()); i++){
                    try {
                        Thread.currentThread().sleep(100L);//毫秒
                        Log.d("kxd", "sleep ---->");
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread with an exception, so loginStep1 is never
                        // posted in that case.
                        throw new RuntimeException(e);
                    }
                }

                //实际业务逻辑操作
                activity.runOnUiThread(new Runnable() {
                    // loginStep1 starts activities, so it is posted back to the UI thread after
                    // the background wait.
                    @Override
                    public void run() {
                        //实际业务逻辑操作
                        loginStep1();
                    }
                });
            }
        }).start();

    }

    /**
     * Saved accounts and no pending switch open the account-picker screen (code 9). An empty
     * table, or a switch flag set by logout, resets the flag and goes straight to loginStep2.
     */
    public void loginStep1(){
        if(UserDBManager.getInstance().checkTableIsEmpty() == false) {
            if(isSwitchUserClick == false){
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 9);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }else{
                isSwitchUserClick = false;//重置
                loginStep2();
            }
        }else{
            isSwitchUserClick = false;//重置
            loginStep2();
        }
    }

    private void loginStep2(){
        // When checkDouYinCloudEnv() reports true, the plugin handles login and no
        // ContainerActivity screen is opened.
        if(HYGameDouYinCloudPlugin.getInstance().checkDouYinCloudEnv()){
            HYGameDouYinCloudPlugin.getInstance().douYinCloudLogin();
        }else {
            if(HYGameSettings.instance().loginType == 5){
                // PNS one-tap is shown only when it is enabled, supported and still marked first
                // use. Clearing the mark makes later calls fall through to screen 4 until impInit
                // sets it again.
                if (HYGameSettings.instance().isOpenPnsLogin && HYGameSettings.instance().isSupportPnsLogin && HYGameSettings.instance().isFirstUsePnsLogin) {
                    HYGamePnsLoginCtrl.instance().showPnsLogin();
                    HYGameSettings.instance().isFirstUsePnsLogin = false;//重置
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 4);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
            }else{
                // Any loginType other than 5, including the default 2, opens screen 1.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 1);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * nordevik 用户账户注销SJ服务器退出接口
     *
     * @param userId       此信息由 nordevik_login 登录接口返回的信息中.
     *                   获得
     */
    public void impLogout(String userId) {
        // Ends the server session; the game is notified only when the reply parses and reports
        // success.
        HYGameWebApi.getInstance().nordevikLogout(activity, userId, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if(res == null){
                    HYGameUtils.showToast(activity, HYGameRes.instance().getString(activity,"nordevik_hosturl_error"), 3);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // On success, the saved policy consent is cleared and the game is told. The
                    // switch flag is then set so the next impLogin skips the saved-account screen;
                    // a failed reply triggers no callback.
                    if(jsonObject.optBoolean("success")){
                        HYGamePolicyController.instance().savePolicyStatus(activity,false);
                        HYGameImp.instance().getHYGameCb().onLogoutSuccess();
                        //需要弹出登录页
                        HYGameImp.instance().setSwitchUserClick(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 聚合用户中心展示接口
     *
     * @param access_token  登录时返回的信息.
     */
    public void impShowUserCenter(final String access_token) {
        //查询用户中心位置
        String packageid = HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
        // Falls back to "0" as in impInit. Here the id goes in a query parameter, for example
        // "uc_position?package_id=12".
        if (packageid == null)
            packageid = "0";
        String getUrl = HYGameConstants.JH_SERVER_URL_USE + "api/security/uc_position?package_id=" + packageid;
        HYGameWebApi.getInstance().jhFloatViewPosition(activity, getUrl, null, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if(res == null){
                    HYGameUtils.showToast(activity, HYGameRes.instance().getString(activity,"nordevik_hosturl_error"), 3);
                    return;
                }
                Log.d("kxd", "jhFloatViewPosition res = " + res);
                try {
                    final JSONObject json = new JSONObject(res);
                    if (json.optBoolean("success")) {
                        // Both coordinates arrive as strings; for example, "0" and "0.5" become x
                        // 0 and y 0.5f.
                        final int x = Integer.parseInt(json.optJSONObject("data").optString("default_uc_position"));
                        final float y = Float.parseFloat(json.optJSONObject("data").optString("default_uc_y"));
                        //实际业务逻辑操作
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An existing window is reused, so the fetched position applies
                                // only when the dialog is first created. Later calls just update
                                // the token and show it if hidden.
                                if(floatWindow == null){
                                    floatWindow = new HYGameFloatDialog(activity, x,y);
                                }
                                floatWindow.setAccessToken(access_token);
                                if(!floatWindow.isShowing()){
                                    floatWindow.show();
                                }
                            }
                        });
                    } else {
                        //实际业务逻辑操作
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(floatWindow == null){
                                    // When the server reports no success, the window is created at
                                    // a fixed position of 1 and 1.0F.
                                    floatWindow = new HYGameFloatDialog(activity, 1, 1.0F);
                                }
                                floatWindow.setAccessToken(access_token);
                                if(!floatWindow.isShowing()){
                                    floatWindow.show();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 刷新全局变量及用户中心接口
     *
     * @param jhUserId
     * @param packageId
     * @param jhAppId
     * @param roleId
     * @param roleName
     * @param serverId
     * @param serverName
     *
     */
    public void refreshUserCenter(String accessToken,String jhAppId, String packageId, String jhUserId,String roleId,String roleName,String serverId,String serverName){
        // The identifiers are stored in HYGameSettings every time, but the float is refreshed only
        // if it is currently showing.
        HYGameSettings.instance().jhUserId = jhUserId;
        HYGameSettings.instance().jhAppId = jhAppId;
        HYGameSettings.instance().jhPackageId = packageId;

        HYGameSettings.instance().roleId = roleId;
        HYGameSettings.instance().roleName = roleName;
        HYGameSettings.instance().serverId = serverId;
        HYGameSettings.instance().serverName = serverName;

        if(floatWindow != null && floatWindow.isShowing()){
            floatWindow.refreshFloat(accessToken);
        }
    }

    /**
     * Created in impShowUserCenter and cleared by impHideUserCenter and destory; it is touched on
     * the UI thread except in destory and refreshUserCenter.
     */
    private HYGameFloatDialog floatWindow = null;

    /**
     * Dropping the reference means the next impShowUserCenter builds a new dialog using a freshly
     * fetched position.
     */
    public void impHideUserCenter(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(floatWindow != null){
                    if(floatWindow.isShowing()){
                        floatWindow.dismiss();
                    }
                    floatWindow = null;
                }
            }
        });
    }

    /**
     * Opens screen 6 with the token and a marker extra, posted to the UI thread so it may be
     * called from any thread.
     */
    public void impOpenGameBBS(final String accessToken){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 6);
                bundle.putString("HYGame_AccessToken", accessToken);
                bundle.putString("HYGame_Open_GameBBS","HYGame_Open_GameBBS");
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        });
    }


    /**
     * 用户购买api
     *
     * @param orderId       开发商订单号
     * @param productName   产品名称
     * @param productId     产品编号
     * @param price         定价
     * @param nordevikUserId        用户id
     * @param nordevikAccessToken     登录后返回的access_token
     * @param extendInfo    透传参数
     * @param serverId      区服号
     * @param roleId        角色id
     * @param roleLevel     角色等级
     * @param roleName      角色名
     */
    public void impPay(final String orderId, String productName, String productId, final String price, String nordevikUserId, String nordevikAccessToken, String extendInfo,  String serverId, String roleId, String roleLevel, String roleName) {
        // Payment is refused when checkDouYinCloudEnv() reports true: a toast appears and no pay
        // screen opens.
        if(HYGameDouYinCloudPlugin.getInstance().checkDouYinCloudEnv()){
            HYGameUtils.showToast(activity, "\u4e91\u6e38\u620f\u73af\u5883\u4e0b\u4e0d\u652f\u6301\u652f\u4ed8\uff0c\u8bf7\u4e0b\u8f7d\u6b63\u5f0f\u5305",3);
            return;
        }

        // Every argument is forwarded as a string extra to screen 7, which performs the purchase.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 7);
        bundle.putString("HYGame_Product_Name", productName);
        bundle.putString("HYGame_Product_Id", productId);
        bundle.putString("HYGame_Product_Price", price);
        bundle.putString("HYGame_User_Id", nordevikUserId);
        bundle.putString("HYGame_AccessToken", nordevikAccessToken);
        bundle.putString("HYGame_Product_Extends", extendInfo);
        bundle.putString("HYGame_Server_Id", serverId);
        bundle.putString("HYGame_Role_Id", roleId);
        bundle.putString("HYGame_Role_Level", roleLevel);
        bundle.putString("HYGame_Role_Name", roleName);
        bundle.putString("HYGame_Order_Id", orderId);
        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * createtime is taken as seconds and multiplied by 1000 before formatting; for example, "60"
     * becomes 60000 ms. The server reply is ignored.
     */
    public void createRole(String userid,String roleid,String rolename,String rolelevel,String serverid,String servername,String createtime){
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", userid);
            params.put("server_id", serverid);
            params.put("server_name", servername);
            params.put("role_id", roleid);
            params.put("role_name", rolename);
            params.put("role_level", rolelevel);
            params.put("create_time", HYGameUtils.timeStampToDate(Long.parseLong(createtime)*1000, null));

            HYGameWebApi.getInstance().nordevikCreateRole(activity, params, new HYGameWebResult() {
                @Override
                public void result(String res) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same payload as createRole and differs only in the endpoint called.
     */
    public void roleLogin(String userid,String roleid,String rolename,String rolelevel,String serverid,String servername,String createtime){
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", userid);
            params.put("server_id", serverid);
            params.put("server_name", servername);
            params.put("role_id", roleid);
            params.put("role_name", rolename);
            params.put("role_level", rolelevel);
            params.put("create_time", HYGameUtils.timeStampToDate(Long.parseLong(createtime)*1000, null));

            HYGameWebApi.getInstance().nordevikRoleLogin(activity, params, new HYGameWebResult() {
                @Override
                public void result(String res) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same payload as createRole; role_level carries the new level reported by the
     * caller.
     */
    public void roleLevelUp(String userid,String roleid,String rolename,String rolelevel,String serverid,String servername,String createtime){
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", userid);
            params.put("server_id", serverid);
            params.put("server_name", servername);
            params.put("role_id", roleid);
            params.put("role_name", rolename);
            params.put("role_level", rolelevel);
            params.put("create_time", HYGameUtils.timeStampToDate(Long.parseLong(createtime)*1000, null));

            HYGameWebApi.getInstance().nordevikRoleLevelUp(activity, params, new HYGameWebResult() {
                @Override
                public void result(String res) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The context argument is unused. Unlike impHideUserCenter, this dismisses on the calling
     * thread without checking isShowing.
     */
    public void destory(Context context) {
        if (floatWindow != null) floatWindow.dismiss();
        floatWindow = null;
    }

    /**
     * Both lifecycle hooks ignore their Activity argument and only forward the event to the web
     * API.
     */
    public void onPause(Activity activity){
        HYGameWebApi.getInstance().onPause();
    }

    public void onResume(Activity activity){
        HYGameWebApi.getInstance().onResume();
    }

    /**
     * The context argument is unused; the screen starts from the stored Activity with request code
     * 1, so that Activity's onActivityResult receives the outcome.
     */
    public void showShiMingRenZhengView(Context context, int flag, String nordevikAccess_token, HYGameSmrzResult cb) {
        smrzCb = cb;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 8);
        bundle.putString("HYGame_AccessToken", nordevikAccess_token);
        bundle.putInt("HYGame_Identify_Flag",flag);
        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Reads the application label of the context's own package through the PackageManager.
     */
    public String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        return applicationName;
    }


    /**
     * False until the anti-addiction reply arrives with a "data" value.
     */
    public boolean getFangChengMiFlag() {
        return isOpenFangChengMi;
    }

    public boolean getShiMingRenZhengFlag() {
        return isOpenShiMingRenZheng;
    }

    public boolean getDefaultCheckedStatus(){
        return defaultCheckedStatus;
    }

    /**
     * Both URLs are null when no init info was cached, so callers must handle null as well as "".
     */
    public String getUserAgentUrl(){
        return userAgentUrl;
    }

    public String getPrivacyUrl(){
        return privacyUrl;
    }

    public String getFileAccessMessage(){
        return file_access_message;
    }

    public JSONObject getAgeApproprivateTips(){
        return age_approprivate_tips;
    }

    /**
     * Empty unless the anti-addiction reply contained "msg2".
     */
    public String getShiMingRenZhengMessage() {
        return messageShiMingRenZheng;
    }

    /**
     * Called only from the first-launch thread in impInit; the reply is ignored.
     */
    private void uploadInstall() {
        //调用安装上传
        HYGameWebApi.getInstance().nordevikInstall(activity, new HYGameWebResult() {
            @Override
            public void result(String res) {
            }
        });
    }

    /**
     * Read and written around logout and loginStep1 to decide whether the saved-account screen is
     * skipped.
     */
    public boolean isSwitchUserClick() {
        return isSwitchUserClick;
    }

    public void setSwitchUserClick(boolean switchUserClick) {
        isSwitchUserClick = switchUserClick;
    }

}
