/*
 * Drives a one-click phone-number login through the phone-number auth helper, and falls back to a
 * phone-login screen inside ContainerActivity when that path is unavailable. initPnsSDK must run
 * first. It creates the helper, and its environment check sets the shared isSupportPnsLogin flag
 * before it calls the caller's completion callback; one result code also triggers a page
 * pre-fetch. showPnsLogin reads that flag and does one of two things: it builds a landscape or
 * portrait auth page and requests a token, or it opens the phone-login screen. A token is verified
 * by the server, and the returned account goes to HYGameLoginCtrl; token and verification failures
 * send the user to phone login.
 */
package com.nordevik.ctrls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevik.interfaces.HYGameCb;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameAppInfo;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.HYGameToast;
import com.nordevik.views.activitys.ContainerActivity;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps state between the helper's asynchronous callbacks, so the one object returned by
 * instance() is reused across login attempts and its fields carry over from one attempt to the
 * next.
 */
public class HYGamePnsLoginCtrl {

    /**
     * Reassigned from HYGameSettings in both initPnsSDK and showPnsLogin, so callbacks, toasts and
     * intents use whichever game activity was current at the later of those calls.
     */
    public  Activity      activity;
    /**
     * Written by updateScreenSize in dp, with width and height swapped when the auth page is
     * landscape.
     */
    public  int mScreenHeightDp;
    public  int mScreenWidthDp;
    /**
     * Holds the activity's requested orientation captured just before it is overridden on API 26;
     * it is only written here.
     */
    private int mOldScreenOrientation;
    /**
     * Reset to false on every showPnsLogin and set from checkbox click events, so quickLoginClick
     * only proceeds if the box was ticked on the current showing of the auth page.
     */
    private boolean       privacyAgreed;
    /**
     * Created in initPnsSDK, and every method except showPnsLogin's fallback branch dereferences
     * it without a null check, so initPnsSDK must run before the auth page is built.
     */
    private PhoneNumberAuthHelper authHelper;
    public static          HYGamePnsLoginCtrl model;

    /**
     * Creates the shared instance on first call and returns the same object afterwards.
     */
    public static HYGamePnsLoginCtrl instance() {
        if (model == null) model = new HYGamePnsLoginCtrl();
        return model;
    }

    /**
     * 初始化号码认证SDK并检查环境
     */
    public void initPnsSDK(HYGameCb complete) {
        // Captured here because the token listener below uses it for toasts after this method has
        // returned.
        activity = HYGameSettings.instance().gameActivity;

        // The key must be applied with setAuthSDKInfo before checkEnvAvailable, which is why the
        // key is read first and the check is the last call in the method.
        String PnsLoginKey = HYGameAppInfo.getPnsLoginKey(activity);
        // This listener receives the outcome of checkEnvAvailable. Both branches call complete, so
        // the caller continues whether or not one-click login is usable and can read
        // isSupportPnsLogin afterwards.
        authHelper = PhoneNumberAuthHelper.getInstance(activity, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                Log.i("kxd", "onTokenSuccess：" + s);
                TokenRet ret = TokenRet.fromJson(s);
                // Any success marks one-click login as supported; the pre-fetch started below can
                // later set the flag back to false asynchronously, possibly after complete has
                // already run.
                HYGameSettings.instance().isSupportPnsLogin = true;
                if ("600024".equals(ret.getCode())) {
                    accelerateLoginPage(2000);
                }
                complete.complete();
            }

            @Override
            public void onTokenFailed(String s) {
                Log.i("kxd", "onTokenFailed：" + s);
                TokenRet ret = TokenRet.fromJson(s);
                // A failed environment check shows the helper's message to the user and disables
                // one-click login, so showPnsLogin takes the phone-login branch.
                HYGameUtils.showToast(activity, ret.getMsg(), 3);
                HYGameSettings.instance().isSupportPnsLogin = false;
                complete.complete();
            }
        });
        authHelper.getReporter().setLoggerEnable(true);
        Log.d("kxd", "PnsLoginKey set");
        authHelper.setAuthSDKInfo(PnsLoginKey);
        authHelper.expandAuthPageCheckedScope(true);
        // The result is delivered to the listener registered above, so the listener must be in
        // place before this call.
        authHelper.checkEnvAvailable(2);
    }

    /**
     * Pre-fetches the auth page with the given timeout. The only lasting effect is on
     * isSupportPnsLogin: a failure here makes a later showPnsLogin skip the auth page entirely.
     */
    private void accelerateLoginPage(int timeOut) {
        authHelper.accelerateLoginPage(timeOut, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                Log.e("kxd", "预取号成功: " + vendor);
                HYGameSettings.instance().isSupportPnsLogin = true;
            }

            @Override
            public void onTokenFailed(final String vendor, final String s) {
                Log.e("kxd", "预取号失败：, " + s);
                HYGameSettings.instance().isSupportPnsLogin = false;
            }
        });
    }

    /**
     * 支持运营商一键登录时弹出授权页，否则跳转手机号登录
     */
    public void showPnsLogin() {
        // Re-read because the game activity may have changed since initPnsSDK, and every page
        // delegate and intent below uses this field.
        activity = HYGameSettings.instance().gameActivity;

        Log.d("kxd", "HYGameSettings.instance().isSupportPnsLogin = " + HYGameSettings.instance().isSupportPnsLogin);
        // Clears any checkbox state left from an earlier showing so that a stale true cannot let
        // quick login through.
        privacyAgreed = false;

        if (HYGameSettings.instance().isSupportPnsLogin) {
            // The page layout is chosen from the activity's current orientation, and each variant
            // installs its own click listener and custom layers.
            if (HYGameAppInfo.isLandscape(activity)) {
                setLandscapePnsLoginView();
            } else {
                setPortraitPnsLoginView();
            }

            // The page configuration is registered first so that the token request opens the auth
            // page with it.
            getLoginToken(2000);
        } else {
            // Detaches any listener left from a previous attempt. The null check covers the case
            // where initPnsSDK never ran and the flag is still false.
            if (authHelper != null) authHelper.setAuthListener(null);

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Uses the same function code as gotoPhoneLogin, so ContainerActivity opens the same
            // screen whether or not the auth page was ever shown.
            bundle.putInt("FUNCTION_CODE", 4);    // 存放Bundle值
            intent.putExtras(bundle);
            intent.setClass(activity, ContainerActivity.class);
            activity.startActivity(intent);
            // Passing 0 for both animations disables the activity transition.
            activity.overridePendingTransition(0,0);
        }
    }

    /**
     * Rebuilds the landscape auth page from scratch: it installs a click listener, clears the old
     * custom layers, fixes the orientation, then adds logo, login-type and slogan layers before
     * applying the dialog UI config.
     */
    private void setLandscapePnsLoginView() {
        // Only click events with this code carry the checkbox state in their JSON. Other codes are
        // just logged, and replacing the listener here drops the one from the previous showing.
        authHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonString) {
                Log.d("kxd", "UIClickListener, code = " + code + ", jsonStr = " + jsonString);
                if (code.equals("700003")) {
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        // optBoolean returns false when the key is missing, so an event without
                        // isChecked counts as not agreed.
                        privacyAgreed = json.optBoolean("isChecked");
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        // Removing earlier registrations keeps repeated showPnsLogin calls from stacking duplicate
        // custom layers on the page.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        int authPageOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // On API 26 exactly, the activity itself is forced to sensor landscape and the page is
        // told to follow it with BEHIND; on every other version the orientation is set on the page
        // directly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            mOldScreenOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            authPageOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        // On API 26 this passes BEHIND, which updateScreenSize resolves from the orientation
        // requested on the line above.
        updateScreenSize(authPageOrientation);
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(
                        HYGameRes.instance().getLayoutId(activity, "nordevik_yyslogin_logo"),
                        new AbstractPnsViewDelegate() {
                            @Override
                            public void onViewCreated(View view) {
                                final ImageView container = (ImageView) findViewById(HYGameRes.instance().getId(activity, "nordevik_yyslogin_bt_logo"));
                                // If no landscape logo bitmap is available, the layout's own image
                                // stays in place.
                                if (HYGameUtils.getLandscapeLogoBitmap() != null) container.setImageBitmap(HYGameUtils.getLandscapeLogoBitmap());
                                RelativeLayout.LayoutParams iconLayout = (RelativeLayout.LayoutParams) container.getLayoutParams();
                                iconLayout.topMargin = 0;
                                iconLayout.leftMargin = 0;
                            }
                        })
                .build());
        // A registerType of 0 shows both the account-login and quick-login buttons; any other
        // value shows only an account-login text link, so quickLoginClick is reachable only in
        // this branch.
        if (HYGameSettings.instance().registerType == 0) {
            authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                    .setLayout(
                            HYGameRes.instance().getLayoutId(activity, "nordevik_yyslogin_logintype_all"),
                            new AbstractPnsViewDelegate() {
                                @Override
                                public void onViewCreated(View view) {
                                    Button accountLoginBt = (Button)findViewById(HYGameRes.instance().getId(activity, "nordevik_yyslogin_account_login"));
                                    HYGameClickTool.bind(accountLoginBt, new Runnable() { @Override public void run() { accountLoginBtClick(); } });
                                    Button quicklogin = (Button)findViewById(HYGameRes.instance().getId(activity, "nordevik_yyslogin_quicklogin"));
                                    HYGameClickTool.bind(quicklogin, new Runnable() { @Override public void run() { quickLoginClick(); } });
                                }
                            })
                    .build());
        } else {
            authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                    .setLayout(
                            HYGameRes.instance().getLayoutId(activity, "nordevik_yyslogin_logintype_account"),
                            new AbstractPnsViewDelegate() {
                                @Override
                                public void onViewCreated(View view) {
                                    final TextView accountLoginBt = (TextView)findViewById(HYGameRes.instance().getId(activity, "nordevik_yyslogin_logintype_account_tv_account_login"));
                                    HYGameClickTool.bind(accountLoginBt, new Runnable() { @Override public void run() { accountLoginBtClick(); } });
                                }
                            })
                    .build());
        }

        // Two carrier names are matched explicitly, and any other value falls through to the third
        // string, so an unrecognised carrier still gets a slogan.
        String currentCarrierName = authHelper.getCurrentCarrierName();
        // Declared final so that the anonymous delegate below can capture it when the layer view
        // is created.
        final String slogan;
        if (currentCarrierName.equals("CMCC")) {
            slogan = HYGameRes.instance().getString(activity, "nordevik_str_yys_cmcc") + HYGameRes.instance().getString(activity, "nordevik_str_yys_tip1");
        } else if (currentCarrierName.equals("CUCC")) {
            slogan = HYGameRes.instance().getString(activity, "nordevik_str_yys_cucc") + HYGameRes.instance().getString(activity, "nordevik_str_yys_tip1");
        } else {
            slogan = HYGameRes.instance().getString(activity, "nordevik_str_yys_ctcc") + HYGameRes.instance().getString(activity, "nordevik_str_yys_tip1");
        }
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(
                        HYGameRes.instance().getLayoutId(activity, "nordevik_yyslogin_slogan"),
                        new AbstractPnsViewDelegate() {
                            @Override
                            public void onViewCreated(View view) {
                                TextView nordevik_yyslogin_tv_slogan = (TextView) findViewById(HYGameRes.instance().getId(activity, "nordevik_yyslogin_tv_slogan"));
                                RelativeLayout.LayoutParams typeLayout = (RelativeLayout.LayoutParams) nordevik_yyslogin_tv_slogan.getLayoutParams();
                                // Places the slogan 88 dp from the top of its layer in landscape;
                                // the portrait page uses 120 dp.
                                typeLayout.topMargin = HYGameUtils.Dp2Px(activity, 88);
                                nordevik_yyslogin_tv_slogan.setText(slogan);
                            }
                        })
                .build());
        // 设置授权页界面
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setNavHidden(true) // 将导航栏隐藏
                .setCheckboxHidden(false)
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setSloganTextSizeDp(12)
                .setSwitchAccHidden(true)
                .setNumberFieldOffsetX(67)
                .setNumberLayoutGravity(Gravity.CENTER)
                .setNumberSizeDp(28)
                .setNumFieldOffsetY(0)
                .setPageBackgroundPath("nordevik_bg_white_corner_all")
                .setLogBtnText(HYGameRes.instance().getString(activity, "nordevik_str_yyslogin_yjdl"))
                .setLogBtnWidth(240)
                .setLogBtnHeight(40)
                .setLogBtnOffsetY(74)
                .setLogBtnOffsetX(67)
                .setLogBtnLayoutGravity(Gravity.CENTER)
                .setLogBtnBackgroundPath("nordevik_pns_login")
                .setLogBtnTextColor(HYGameRes.getColor(activity, "nordevik_white"))
                .setAppPrivacyOne("《用户协议》", HYGameImp.instance().getUserAgentUrl())
                .setAppPrivacyTwo("《隐私政策》\n", HYGameImp.instance().getPrivacyUrl())
                .setPrivacyConectTexts(new String[]{"", "和"})
                .setPrivacyOperatorIndex(2)
                .setAppPrivacyColor(HYGameRes.getColor(activity, "nordevik_gray1"), HYGameRes.getColor(activity, "nordevik_text2"))
                .setUncheckedImgDrawable(activity.getResources().getDrawable(HYGameRes.instance().getDrawableId(activity, "nordevik_bt_not_agree")))
                .setCheckedImgDrawable(activity.getResources().getDrawable(HYGameRes.instance().getDrawableId(activity, "nordevik_bt_agree")))
                .setPrivacyOffsetX(67)
                .setPrivacyOffsetY(133)
                .setPrivacyTextSizeDp(12)
                .setDialogWidth(434)
                .setDialogHeight(280)
                .setDialogBottom(false)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setProtocolGravity(Gravity.LEFT)
                .setScreenOrientation(authPageOrientation)//设置授权页屏幕方向
                .create());
    }

    /**
     * Mirrors the landscape builder with portrait values: sensor-portrait orientation, the
     * portrait logo bitmap, a 120 dp slogan margin, no horizontal offsets, and a square 334 by 334
     * dialog with vertically centred protocol text.
     */
    private void setPortraitPnsLoginView() {
        authHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonString) {
                Log.d("kxd", "UIClickListener, code = " + code + ", jsonStr = " + jsonString);
                // Same checkbox tracking as on the landscape page; privacyAgreed is shared, so
                // whichever page is showing updates it.
                if (code.equals("700003")) {
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        privacyAgreed = json.optBoolean("isChecked");
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        // Clears layers registered by a previous landscape or portrait build before new ones are
        // added.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        int authPageOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // As in landscape, API 26 forces the activity orientation and hands the page BEHIND
        // instead.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            mOldScreenOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            authPageOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        // Resolves the page orientation into rotation and dp screen size before the layers are
        // built.
        updateScreenSize(authPageOrientation);
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(
                        HYGameRes.instance().getLayoutId(activity, "nordevik_yyslogin_logo"),
                        new AbstractPnsViewDelegate() {
                            @Override
                            public void onViewCreated(View view) {
                                final ImageView container = (ImageView) findViewById(HYGameRes.instance().getId(activity, "nordevik_yyslogin_bt_logo"));
                                // Keeps the layout's default image when getPortaitLogoBitmap
                                // returns null.
                                if (HYGameUtils.getPortaitLogoBitmap() != null) container.setImageBitmap(HYGameUtils.getPortaitLogoBitmap());
                                RelativeLayout.LayoutParams iconLayout = (RelativeLayout.LayoutParams) container.getLayoutParams();
                                iconLayout.topMargin = 0;
                                iconLayout.leftMargin = 0;
                            }
                        })
                .build());
        // The same registerType switch as in landscape decides whether the quick-login button
        // exists on this page.
        if (HYGameSettings.instance().registerType == 0) {
            authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                    .setLayout(
                            HYGameRes.instance().getLayoutId(activity, "nordevik_yyslogin_logintype_all"),
                            new AbstractPnsViewDelegate() {
                                @Override
                                public void onViewCreated(View view) {
                                    Button accountLoginBt = (Button)findViewById(HYGameRes.instance().getId(activity, "nordevik_yyslogin_account_login"));
                                    HYGameClickTool.bind(accountLoginBt, new Runnable() { @Override public void run() { accountLoginBtClick(); } });
                                    Button quicklogin = (Button)findViewById(HYGameRes.instance().getId(activity, "nordevik_yyslogin_quicklogin"));
                                    HYGameClickTool.bind(quicklogin, new Runnable() { @Override public void run() { quickLoginClick(); } });
                                }
                            })
                    .build());
        } else {
            authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                    .setLayout(
                            HYGameRes.instance().getLayoutId(activity, "nordevik_yyslogin_logintype_account"),
                            new AbstractPnsViewDelegate() {
                                @Override
                                public void onViewCreated(View view) {
                                    final TextView accountLoginBt = (TextView)findViewById(HYGameRes.instance().getId(activity, "nordevik_yyslogin_logintype_account_tv_account_login"));
                                    HYGameClickTool.bind(accountLoginBt, new Runnable() { @Override public void run() { accountLoginBtClick(); } });
                                }
                            })
                    .build());
        }

        // Same carrier-to-slogan choice as the landscape page, with the third string as the
        // fallback.
        String currentCarrierName = authHelper.getCurrentCarrierName();
        final String slogan;
        if (currentCarrierName.equals("CMCC")) {
            slogan = HYGameRes.instance().getString(activity, "nordevik_str_yys_cmcc") + HYGameRes.instance().getString(activity, "nordevik_str_yys_tip1");
        } else if (currentCarrierName.equals("CUCC")) {
            slogan = HYGameRes.instance().getString(activity, "nordevik_str_yys_cucc") + HYGameRes.instance().getString(activity, "nordevik_str_yys_tip1");
        } else {
            slogan = HYGameRes.instance().getString(activity, "nordevik_str_yys_ctcc") + HYGameRes.instance().getString(activity, "nordevik_str_yys_tip1");
        }
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(
                        HYGameRes.instance().getLayoutId(activity, "nordevik_yyslogin_slogan"),
                        new AbstractPnsViewDelegate() {
                            @Override
                            public void onViewCreated(View view) {
                                TextView nordevik_yyslogin_tv_slogan = (TextView) findViewById(HYGameRes.instance().getId(activity, "nordevik_yyslogin_tv_slogan"));
                                RelativeLayout.LayoutParams typeLayout = (RelativeLayout.LayoutParams) nordevik_yyslogin_tv_slogan.getLayoutParams();
                                // The larger portrait margin pushes the slogan further down than
                                // the 88 dp used in landscape.
                                typeLayout.topMargin = HYGameUtils.Dp2Px(activity, 120);
                                nordevik_yyslogin_tv_slogan.setText(slogan);
                            }
                        })
                .build());

        // 设置授权页界面
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setNavHidden(true) // 将导航栏隐藏
                .setCheckboxHidden(false)
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setSloganTextSizeDp(12)
                .setSwitchAccHidden(true)
                .setNumberLayoutGravity(Gravity.CENTER)
                .setNumberSizeDp(28)
                .setNumFieldOffsetY(32)
                .setPageBackgroundPath("nordevik_bg_white_corner_all")
                .setLogBtnText(HYGameRes.instance().getString(activity, "nordevik_str_yyslogin_yjdl"))
                .setLogBtnWidth(278)
                .setLogBtnHeight(40)
                .setLogBtnOffsetY(106)
                .setLogBtnTextColor(HYGameRes.getColor(activity, "nordevik_white"))
                .setLogBtnLayoutGravity(Gravity.CENTER)
                .setLogBtnBackgroundPath("nordevik_pns_login")
                .setAppPrivacyOne("《用户协议》", HYGameImp.instance().getUserAgentUrl())
                .setAppPrivacyTwo("《隐私政策》\n", HYGameImp.instance().getPrivacyUrl())
                .setPrivacyConectTexts(new String[]{"", "和"})
                .setPrivacyOperatorIndex(2)
                .setAppPrivacyColor(HYGameRes.getColor(activity, "nordevik_gray1"), HYGameRes.getColor(activity, "nordevik_text2"))
                .setUncheckedImgDrawable(activity.getResources().getDrawable(HYGameRes.instance().getDrawableId(activity, "nordevik_bt_not_agree")))
                .setCheckedImgDrawable(activity.getResources().getDrawable(HYGameRes.instance().getDrawableId(activity, "nordevik_bt_agree")))
                .setPrivacyOffsetY(165)
                .setPrivacyTextSizeDp(12)
                .setDialogWidth(334)
                .setDialogHeight(334)
                .setDialogBottom(false)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                .setScreenOrientation(authPageOrientation)//设置授权页屏幕方向
                .create());
    }

    /**
     * Registers the listener that drives the rest of the flow, then asks the helper for a token
     * using the page configured just before.
     */
    private void getLoginToken(int timeOut) {
        authHelper.setAuthListener(new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // Two success codes are handled: one is only logged, and the other carries the
                    // token that is sent for server verification.
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i("kxd", "唤起授权页成功：" + s);
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        Log.i("kxd", "获取token成功：" + tokenRet.getCode());
                        verifyToken(tokenRet.getToken());
                    }
                } catch (Exception e) {
                    // Parse errors on success are only printed, so the auth page stays open
                    // without moving to any fallback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                Log.e("kxd", "获取token失败：" + s);
                // The loading indicator is hidden before the fallback, because gotoPhoneLogin
                // closes the page and clears this listener.
                authHelper.hideLoginLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                gotoPhoneLogin();
            }
        });
        // The timeOut from showPnsLogin (2000) is passed through unchanged.
        authHelper.getLoginToken(activity, timeOut);
    }

    /**
     * Exchanges the carrier token for a game account. The signed request goes to the server, and
     * the response decides between logging in and falling back to phone login.
     */
    private void verifyToken(String token) {
        Map<String, String> map = new HashMap<>();
        // The token is sent under the key "code", alongside the app and promote ids read from app
        // info.
        map.put("code", token);
        map.put("app_id", HYGameAppInfo.getAppId(activity));
        map.put("promote_id", HYGameAppInfo.getPromoteId(activity));
        // The signature is computed from the map while it holds only those three entries, and is
        // then added as a fourth entry.
        String sign = HYGameWebApi.getInstance().getSign(activity, map);
        map.put("sign", sign);

        HYGameWebApi.getInstance().verifyCarrierToken(activity, map, new HYGameWebResult() {
            @Override
            public void result(String res) {
                // A null response is handled like a rejected one, except that no server message is
                // shown.
                if (res == null) {
                    authHelper.hideLoginLoading();
                    gotoPhoneLogin();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(res);
                    // A missing or false "success" field shows the server's msg and falls back to
                    // phone login.
                    if (!json.optBoolean("success")) {
                        HYGameUtils.showToast(activity, json.optString("msg"), 3);
                        authHelper.hideLoginLoading();
                        gotoPhoneLogin();
                        return;
                    }
                    JSONObject json_data = json.optJSONObject("data");
                    String username = json_data.optString("username");
                    String password = json_data.optString("password");
                    // Only when the server reports a newly created account are the returned
                    // credentials passed to createPic.
                    boolean isRegister = json_data.optBoolean("is_new");
                    if (isRegister) HYGameUtils.createPic(activity, username, password, "运营商登录");
                    // Hands the account fields to the shared login controller. Its callbacks post
                    // UI work through runOnUiThread, and only success closes the auth page.
                    HYGameLoginCtrl.instance().dealLoginResult(activity, username, password, json_data.optString("user_id"), json_data.optString("access_token"),
                            json_data.optString("isbindphone"), json_data.optString("isidentity"), "1", new HYGameUserCb() {
                                @Override
                                public void onSuccess(final String username, String password, String userid, String token, String isBindPhone, String isIdentity) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            HYGameUtils.showToast(activity, String.format(HYGameRes.instance().getString(HYGameSettings.instance().gameActivity, "nordevik_welcome_back"), username), 1);
                                            // Closing the page and clearing the listener together
                                            // stops later token events from re-entering this flow.
                                            authHelper.quitLoginPage();
                                            authHelper.setAuthListener(null);
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(final String msg) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A login failure only shows a toast and leaves the
                                            // auth page open, so the user can retry or pick
                                            // another option.
                                            HYGameUtils.showToast(activity, msg, 3);
                                        }
                                    });
                                }
                            });
                } catch (JSONException e) {
                    // A malformed response takes the same fallback as a rejected token.
                    e.printStackTrace();
                    HYGameUtils.showToast(activity, "PnsLogin JSONException", 3);
                    authHelper.hideLoginLoading();
                    gotoPhoneLogin();
                }
            }
        });
    }

    /**
     * Starts ContainerActivity with function code 1 and then closes the auth page and detaches its
     * listener, so the new screen is already launching when the page goes away.
     */
    private void accountLoginBtClick() {
        Log.d("kxd", "accountLoginBtClick ------ ");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 1);
        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
        authHelper.quitLoginPage();
        authHelper.setAuthListener(null);
    }

    /**
     * Shared fallback for token and verification failures: it opens ContainerActivity with
     * function code 4, then quits the auth page and clears its listener.
     */
    private void gotoPhoneLogin() {
        Log.d("kxd", "gotoPhoneLogin ------ ");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 4);
        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
        authHelper.quitLoginPage();
        authHelper.setAuthListener(null);
    }

    /**
     * Quick login is refused with a bottom toast until the privacy checkbox has been ticked during
     * this showing of the page; the click listener is the only place privacyAgreed becomes true.
     */
    private void quickLoginClick() {
        Log.d("kxd", "quickLoginClick ------ ");
        if (!privacyAgreed) {
            HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_agree_toast"), 2, HYGameToast.BOTTOM);
        } else {
            // On success the welcome toast and page teardown run on the UI thread; on failure the
            // page stays open and only a toast is shown.
            HYGameLoginCtrl.instance().startQuickLogin(activity, new HYGameCommonResult() {
                @Override
                public void onSuccess(final String info) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HYGameUtils.showToast(activity, String.format(HYGameRes.instance().getString(HYGameSettings.instance().gameActivity, "nordevik_welcome_back"), info), 1);
                            authHelper.quitLoginPage();
                            authHelper.setAuthListener(null);
                        }
                    });
                }

                @Override
                public void onFailed(String info) {
                    HYGameUtils.showToast(activity, info, 3);
                }
            });
        }
    }

    /**
     * Derives the page's screen size in dp. It reads the physical size, picks a rotation from the
     * requested page orientation, and swaps width and height for landscape. Example: if Px2Dp
     * gives 360 wide and 780 high and the orientation is sensor landscape, rotation becomes 90, so
     * mScreenWidthDp is 780 and mScreenHeightDp is 360.
     */
    protected void updateScreenSize(int authPageScreenOrientation) {
        //1、获取屏幕宽高
        int phoneHeightDp = HYGameUtils.Px2Dp(activity.getApplicationContext(), HYGameUtils.getPhoneHeightPixels(activity.getApplicationContext()));
        int phoneWidthDp = HYGameUtils.Px2Dp(activity.getApplicationContext(), HYGameUtils.getPhoneWidthPixels(activity.getApplicationContext()));
        //2、获取手机旋转的角度rotation
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        //3、若sdk版本为26，授权页方向跟随当前Activity的方向
        if (authPageScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            // BEHIND cannot be mapped directly, so on API 26 it is replaced by the orientation the
            // activity was just forced to.
            authPageScreenOrientation = activity.getRequestedOrientation();
        }

        //4、根据授权页的屏幕方向，转换为基础方向
        switch (authPageScreenOrientation) {
            // All three portrait variants are treated as upright (rotation 0), so no swap happens.
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                rotation = Surface.ROTATION_0;
                break;
            // All three landscape variants are treated as rotation 90, so width and height are
            // swapped.
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                rotation = Surface.ROTATION_90;
                break;
        }

        //5、如果旋转角度为90或者270，则宽高调换
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            mScreenWidthDp = phoneWidthDp;
            mScreenHeightDp = phoneHeightDp;
        } else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            mScreenWidthDp = phoneHeightDp;
            mScreenHeightDp = phoneWidthDp;
        }
    }
}
