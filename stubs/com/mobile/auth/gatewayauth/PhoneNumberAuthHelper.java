/* Stand-in for Aliyun's carrier one-key login (gatewayauth) PhoneNumberAuthHelper: checks the environment, shows the auth page (the registered
   layouts, the number, a privacy checkbox and the login button) and hands out a token for the number. Plain: the environment is available
   unless the System property "pns.available" is "false"; the number is the System property "pns.phone" (default 13800138000), the carrier
   "pns.carrier" (default CMCC); the token is Base64 of "carrier:" + number, which the server stand-in decodes. */
package com.mobile.auth.gatewayauth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {

    private static PhoneNumberAuthHelper instance;

    private TokenResultListener tokenListener;
    private AuthUIControlClickListener uiClickListener;
    private AuthUIConfig uiConfig;
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private final PnsReporter reporter = new PnsReporter();
    private Dialog authDialog;

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.tokenListener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /**
     * The argument is ignored in this stub; the real helper takes the app's secret key through
     * this call.
     */
    public void setAuthSDKInfo(String info) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void setAuthListener(TokenResultListener listener) {
        tokenListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void removeAuthRegisterViewConfig() {
    }

    public String getCurrentCarrierName() {
        return System.getProperty("pns.carrier", "CMCC");
    }

    public void checkEnvAvailable(int type) {
        if (isAvailable()) {
            success(result("600024", "终端支持认证", null));
        } else {
            failed(result("600008", "移动网络未开启", null));
        }
    }

    public void accelerateLoginPage(int timeOut, PreLoginResultListener listener) {
        if (isAvailable()) {
            listener.onTokenSuccess(getCurrentCarrierName());
        } else {
            listener.onTokenFailed(getCurrentCarrierName(), result("600008", "移动网络未开启", null));
        }
    }

    /**
     * Here the auth page is a Dialog over the given context and timeOut is ignored; the real
     * helper opens its own authorization Activity and bounds the token fetch by timeOut.
     */
    public void getLoginToken(Context context, int timeOut) {
        if (!isAvailable()) {
            failed(result("600008", "移动网络未开启", null));
            return;
        }
        if (authDialog != null) authDialog.dismiss();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        for (AuthRegisterXmlConfig config : xmlConfigs) {
            View view = LayoutInflater.from(context).inflate(config.getLayoutId(), page, false);
            page.addView(view);
            AbstractPnsViewDelegate delegate = config.getDelegate();
            if (delegate != null) {
                delegate.setRootView(view);
                delegate.onViewCreated(view);
            }
        }

        String phone = phone();
        TextView number = new TextView(context);
        number.setText(phone.length() >= 11 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone);
        page.addView(number);

        final CheckBox checkBox = new CheckBox(context);
        checkBox.setText(privacyText());
        checkBox.setContentDescription("pns_privacy_checkbox");
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                click("700003", context, isChecked);
            }
        });
        page.addView(checkBox);

        Button button = new Button(context);
        button.setText(uiConfig != null && uiConfig.logBtnText != null ? uiConfig.logBtnText : "本机号码一键登录");
        button.setContentDescription("pns_login_button");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click("700002", context, checkBox.isChecked());
                if (!checkBox.isChecked()) {
                    Toast.makeText(context, "请同意服务条款", Toast.LENGTH_SHORT).show();
                    return;
                }
                String token = Base64.getEncoder().encodeToString(("carrier:" + phone()).getBytes(StandardCharsets.UTF_8));
                success(result("600000", "获取token成功", token));
            }
        });
        page.addView(button);

        authDialog = new Dialog(context);
        authDialog.setContentView(page);
        authDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clearPage();
                failed(result("700000", "用户取消操作", null));
            }
        });
        authDialog.show();
        success(result("600001", "唤起授权页成功", null));
    }

    public void quitLoginPage() {
        if (authDialog != null) authDialog.dismiss();
        clearPage();
    }

    /**
     * Empty because this stub never shows a loading indicator after the login button is tapped; on
     * the real auth page a loading view stays up until this is called.
     */
    public void hideLoginLoading() {
    }

    private void clearPage() {
        authDialog = null;
    }

    private boolean isAvailable() {
        return !"false".equals(System.getProperty("pns.available"));
    }

    private String phone() {
        return System.getProperty("pns.phone", "13800138000");
    }

    private String privacyText() {
        if (uiConfig == null) return "同意服务条款";
        String[] connect = uiConfig.privacyConectTexts;
        StringBuilder text = new StringBuilder("同意");
        if (connect != null && connect.length > 0) text.append(connect[0]);
        if (uiConfig.appPrivacyOneName != null) text.append(uiConfig.appPrivacyOneName);
        if (connect != null && connect.length > 1) text.append(connect[1]);
        if (uiConfig.appPrivacyTwoName != null) text.append(uiConfig.appPrivacyTwoName);
        return text.toString().trim();
    }

    private void click(String code, Context context, boolean isChecked) {
        if (uiClickListener == null) return;
        try {
            uiClickListener.onClick(code, context, new JSONObject().put("isChecked", isChecked).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void success(String ret) {
        if (reporter.isLoggerEnable()) Log.d("kxd", "pns success " + ret);
        if (tokenListener != null) tokenListener.onTokenSuccess(ret);
    }

    private void failed(String ret) {
        if (reporter.isLoggerEnable()) Log.d("kxd", "pns failed " + ret);
        if (tokenListener != null) tokenListener.onTokenFailed(ret);
    }

    private String result(String code, String msg, String token) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("msg", msg);
            if (token != null) json.put("token", token);
            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
