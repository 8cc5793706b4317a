/*
 * Runs account registration. The user enters a username, a password twice and, when enabled, a
 * picture code, and must accept the user agreement when that option is on. The register tap checks
 * the fields in order and then asks the login controller to register. On success it logs in with
 * the same typed username and password, shows a welcome toast, sets result code 10 and finishes.
 * Picture codes arrive from the login controller as Base64 images and are fetched again on tap and
 * after a failed register. The agreement and privacy links open another ContainerActivity for
 * result, passing the URL and a title.
 */
package com.nordevik.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevik.ctrls.HYGameLoginCtrl;
import com.nordevik.ctrls.HYGamePolicyController;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameAppInfo;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameEditText;

public class HYGameRegisterView implements IContainerView {
    private ContainerActivity activity;

    private HYGameEditText nordevik_register_et_user;
    private HYGameEditText nordevik_register_et_pwd1;
    private HYGameEditText nordevik_register_et_pwd2;
    private HYGameEditText nordevik_register_et_piccode;
    private ImageView nordevik_register_iv_piccode;
    private ImageView nordevik_register_iv_back;
    private LinearLayout nordevik_register_ll_piccode;
    private RelativeLayout nordevik_register_rl_agree;
    private Button nordevik_register_bt_agree;
    private Button nordevik_register_bt_register;
    private TextView nordevik_register_tv_agree1, nordevik_register_tv_agree2, nordevik_register_tv_yinsi;

    /**
     * Whether the agreement is accepted. It is loaded from the stored policy status, forced to
     * true when the agreement row is hidden, and must be true before registering.
     */
    private boolean nordevik_agree = false;
    /**
     * Both URLs are read once at construction; a null URL makes its link do nothing.
     */
    private String userAgentUrl, privacyUrl;

    public HYGameRegisterView(final ContainerActivity activity, Bundle bundle) {
        this.activity = activity;
        activity.setContentView(getIdentifier("nordevik_register_view", "layout"));

        ImageView nordevik_register_logo = (ImageView) activity.findViewById(getIdentifier("nordevik_register_logo", "id"));
        // The logo is set only when the bitmap for the current orientation is non-null; otherwise
        // the layout's own image stays.
        if (HYGameAppInfo.isLandscape(activity)) {
            if (HYGameUtils.getLandscapeLogoBitmap() != null)
                nordevik_register_logo.setImageBitmap(HYGameUtils.getLandscapeLogoBitmap());
        } else {
            if (HYGameUtils.getPortaitLogoBitmap() != null)
                nordevik_register_logo.setImageBitmap(HYGameUtils.getPortaitLogoBitmap());
        }

        nordevik_agree = HYGamePolicyController.instance().getPolicyStatus(activity);
        userAgentUrl = HYGameImp.instance().getUserAgentUrl();
        privacyUrl = HYGameImp.instance().getPrivacyUrl();

        nordevik_register_iv_back = (ImageView) activity.findViewById(getIdentifier("nordevik_register_iv_back", "id"));
        HYGameClickTool.bind(nordevik_register_iv_back, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });

        nordevik_register_et_user = (HYGameEditText) activity.findViewById(getIdentifier("nordevik_register_et_user", "id"));
        nordevik_register_et_pwd1 = (HYGameEditText) activity.findViewById(getIdentifier("nordevik_register_et_pwd1", "id"));
        nordevik_register_et_pwd2 = (HYGameEditText) activity.findViewById(getIdentifier("nordevik_register_et_pwd2", "id"));
        // Both password fields start in hidden mode.
        nordevik_register_et_pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        nordevik_register_et_pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // 图形验证码
        nordevik_register_ll_piccode = (LinearLayout) activity.findViewById(getIdentifier("nordevik_register_ll_piccode", "id"));
        nordevik_register_et_piccode = (HYGameEditText) activity.findViewById(getIdentifier("nordevik_register_et_piccode", "id"));
        nordevik_register_iv_piccode = (ImageView) activity.findViewById(getIdentifier("nordevik_register_iv_piccode", "id"));
        // With picture codes on, the row is shown, tapping the image fetches a new code, and one
        // code is fetched right away. With them off, the row is gone and the register check does
        // not require a code.
        if (HYGameSettings.instance().openPicCodeVerify) {
            nordevik_register_ll_piccode.setVisibility(View.VISIBLE);
            HYGameClickTool.bind(nordevik_register_iv_piccode, new Runnable() {
                @Override
                public void run() {
                    getPicCode();
                }
            });
            getPicCode();
        } else {
            nordevik_register_ll_piccode.setVisibility(View.GONE);
        }

        // 同意协议
        nordevik_register_bt_agree = (Button) activity.findViewById(getIdentifier("nordevik_register_bt_agree", "id"));
        // The button background reflects the stored status here, before the row-visibility check
        // below, which may still force the flag to true.
        if (nordevik_agree) {
            nordevik_register_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_agree", "drawable"));
        } else {
            nordevik_register_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_not_agree", "drawable"));
        }
        // Shared by the checkbox and the first agreement label, so tapping either one toggles the
        // flag. Unchecking also saves false through the policy controller; checking changes only
        // the in-memory flag and the icon.
        Runnable agreeClick = new Runnable() {
            @Override
            public void run() {
                if (nordevik_agree) {
                    nordevik_agree = false;
                    nordevik_register_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_not_agree", "drawable"));
                    HYGamePolicyController.instance().savePolicyStatus(activity, false);
                } else {
                    nordevik_agree = true;
                    nordevik_register_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_agree", "drawable"));
                }
            }
        };
        HYGameClickTool.bind(nordevik_register_bt_agree, agreeClick);
        nordevik_register_tv_agree1 = (TextView) activity.findViewById(getIdentifier("nordevik_register_tv_agree1", "id"));
        HYGameClickTool.bind(nordevik_register_tv_agree1, agreeClick);

        nordevik_register_tv_agree2 = (TextView) activity.findViewById(getIdentifier("nordevik_register_tv_agree2", "id"));
        // This label and the privacy label open their documents instead of toggling, each with its
        // own title string name.
        HYGameClickTool.bind(nordevik_register_tv_agree2, new Runnable() {
            @Override
            public void run() {
                showAgreement(userAgentUrl, "nordevik_yhxy");
            }
        });
        nordevik_register_tv_yinsi = (TextView) activity.findViewById(getIdentifier("nordevik_register_tv_yinsi", "id"));
        HYGameClickTool.bind(nordevik_register_tv_yinsi, new Runnable() {
            @Override
            public void run() {
                showAgreement(privacyUrl, "nordevik_yszc");
            }
        });

        nordevik_register_rl_agree = (RelativeLayout) activity.findViewById(getIdentifier("nordevik_register_rl_agree", "id"));
        // When the agreement option is off, the row is hidden and the flag is set to true, so the
        // agreement check never blocks registration.
        if (HYGameSettings.instance().isOpenUserAgent) {
            nordevik_register_rl_agree.setVisibility(View.VISIBLE);
        } else {
            nordevik_register_rl_agree.setVisibility(View.GONE);
            nordevik_agree = true;
        }

        // 注册
        nordevik_register_bt_register = (Button) activity.findViewById(getIdentifier("nordevik_register_bt_register", "id"));
        HYGameClickTool.bind(nordevik_register_bt_register, new Runnable() {
            @Override
            public void run() {
                // Checks run in order, and the first failure shows a toast and stops: agreement,
                // username, both passwords present, match, length 6 to 20, then picture code only
                // when enabled.
                if (!nordevik_agree) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_agree_toast"), 2, HYGameToast.BOTTOM);
                    return;
                }
                // Username and picture code are trimmed, but the password is not; these final
                // values are reused for the login after registering.
                final String username = nordevik_register_et_user.getText().toString().trim();
                final String password = nordevik_register_et_pwd1.getText().toString();
                String picCode = nordevik_register_et_piccode.getText().toString().trim();

                if (username.length() == 0) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_no_account"), 2, HYGameToast.BOTTOM);
                    return;
                }
                if (password.length() == 0 || nordevik_register_et_pwd2.getText().toString().length() == 0) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_no_password"), 2, HYGameToast.BOTTOM);
                    return;
                }
                if (!password.equals(nordevik_register_et_pwd2.getText().toString())) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_password_diff"), 2, HYGameToast.BOTTOM);
                    return;
                }
                // For example, a 5-character or a 21-character password is rejected with the same
                // message, while lengths 6 through 20 pass.
                if (password.length() < 6 || password.length() > 20) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_password_length_too_short"), 2, HYGameToast.BOTTOM);
                    return;
                }
                // picCode is passed to register even when picture codes are off; it then holds
                // whatever is in the hidden field.
                if (HYGameSettings.instance().openPicCodeVerify && picCode.length() == 0) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_no_pic_code"), 2, HYGameToast.BOTTOM);
                    return;
                }

                HYGameLoginCtrl.instance().register(activity, username, password, picCode, false, new HYGameUserCb() {
                    // On register success, the callback's own values are ignored and a login
                    // starts with the username and password typed on this screen.
                    @Override
                    public void onSuccess(String name, String pwd, String userid, String token, String isBindPhone, String isIdentity) {
                        // 注册成功后直接登录
                        HYGameLoginCtrl.instance().login(activity, username, password, new HYGameUserCb() {
                            @Override
                            public void onSuccess(final String name, String pwd, String userid, String token, String isBindPhone, String isIdentity) {
                                // Posted with runOnUiThread so the toast, result and finish run on
                                // the UI thread, whichever thread calls back. The welcome string
                                // is read through the game activity and formatted with the name
                                // returned by login.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HYGameUtils.showToast(activity, String.format(HYGameRes.instance().getString(HYGameSettings.instance().gameActivity, "nordevik_welcome_back"), name), 1);
                                        // 通知登录页关闭
                                        activity.setResult(10, new Intent());
                                        // setResult must come before finish so that result code 10
                                        // reaches the launching activity.
                                        activity.finish();
                                    }
                                });
                            }

                            @Override
                            public void onFailed(String msg) {
                                HYGameUtils.showToastAtSDK(activity, msg, 2, HYGameToast.BOTTOM);
                            }
                        });
                    }

                    @Override
                    public void onFailed(String msg) {
                        HYGameUtils.showToastAtSDK(activity, msg, 2, HYGameToast.BOTTOM);
                        // When picture codes are on, a new code is fetched after each failed
                        // register, so the next try shows a fresh image.
                        if (HYGameSettings.instance().openPicCodeVerify) {
                            getPicCode();
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the login controller for a picture code and shows the decoded image in the code
     * ImageView; a failure shows the controller's message.
     */
    private void getPicCode() {
        HYGameLoginCtrl.instance().getPicCodeCtrl(activity, new HYGameCommonResult() {
            @Override
            public void onSuccess(String image) {
                // base64图片, 可带 data:image/png;base64, 前缀
                String data = image.substring(image.indexOf(",") + 1);
                // If the string has no comma, indexOf gives -1 and the substring starts at 0, so
                // the whole string is decoded. Base64.decode throws IllegalArgumentException on
                // bad input, which is caught and leaves the old image in place. BitmapFactory
                // returns null for bytes that are not an image, which clears the view.
                try {
                    byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    nordevik_register_iv_piccode.setImageBitmap(bitmap);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {
                HYGameUtils.showToastAtSDK(activity, msg, 2, HYGameToast.BOTTOM);
            }
        });
    }

    /**
     * Does nothing for a null URL. Otherwise it starts ContainerActivity for result with request
     * code 2, puts function code 3, the URL and the resolved title string in the extras, and turns
     * off the transition animation.
     */
    private void showAgreement(String url, String titleName) {
        if (url != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", 3);
            bundle.putString("SJXY_URL", url);
            bundle.putString("SJXY_TITLE", HYGameRes.instance().getString(activity, titleName));
            intent.putExtras(bundle);
            intent.setClass(activity, ContainerActivity.class);
            activity.startActivityForResult(intent, 2);
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, including back.
        return true;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Results, including the one from the agreement screen started with request code 2, are
        // only logged.
        Log.d("kxd", "HYGameRegisterView onResult");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public int getIdentifier(String name, String type) {
        // Resolves a resource name in the activity's package; Resources.getIdentifier yields 0
        // when the name is not found.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
