/*
 * Builds and runs the default account login screen inside a ContainerActivity. The constructor
 * inflates the layout, looks up each widget by resource name through getIdentifier, and binds
 * click actions for agreement, register, forgot password, account login, quick login and phone
 * login. The nordevik_agree flag is shared by those handlers and gates both login buttons; when it
 * is false they fall back to a privacy dialog or a toast. Saved accounts from UserDBManager are
 * sorted, prefill the user and password fields, and fill a drop-down ListView whose visibility
 * toggles with a rotating arrow tracked by is_clockwise. Login callbacks show a toast and finish
 * the activity, and the IContainerView methods at the end handle activity results and teardown.
 */
package com.nordevik.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevik.ctrls.HYGameLoginCtrl;
import com.nordevik.ctrls.HYGamePnsLoginCtrl;
import com.nordevik.ctrls.HYGamePolicyController;
import com.nordevik.interfaces.HYGameCb;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameAgeTipsModel;
import com.nordevik.tools.HYGameAppInfo;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameEditText;

import java.util.Collections;
import java.util.List;

/**
 * Every click handler below closes over the fields of this instance, so the widget fields must all
 * be assigned in the constructor before the user can tap anything.
 */
public class HYGameDefaultLoginView implements IContainerView
{
    // 控件
    private TextView nordevik_defaultlogin_tv_version, nordevik_defaultlogin_tv_forgetpwd, nordevik_account_login_tv_agree1,
            nordevik_account_login_tv_agree2, nordevik_account_login_tv_yinsi, nordevik_defaultlogin_tv_register,
            nordevik_defaultlogin_bt_phone_login_tv;
    private HYGameEditText nordevik_defaultlogin_et_user, nordevik_defaultlogin_et_pwd;
    private ListView nordevik_defaultlogin_userlist;
    private Button nordevik_defaultlogin_bt_login, nordevik_defaultlogin_bt_fastlogin, nordevik_defaultlogin_bt_phonelogin,
            nordevik_account_login_bt_agree;
    private ImageView nordevik_defaultlogin_iv_arrow, nordevik_defaultlogin_iv_eye;
    /**
     * Whether the user has accepted the agreements. It is read from HYGamePolicyController in the
     * constructor and forced true when the agreement row is hidden, and the account and quick
     * login handlers check it before anything else.
     */
    private boolean nordevik_agree = false;
    /**
     * True while the account list is collapsed and the arrow rests at 0 degrees. It flips only in
     * onAnimationEnd, so a handler running during the 500 ms rotation still sees the old value.
     */
    private boolean is_clockwise = true;
    private RelativeLayout nordevik_defaultlogin_rl5, nordevik_defaultlogin_rl6, nordevik_defaultlogin_rl7;


    /**
     * rotate the button
     */
    private float fromRoate, toRoate;
    /**
     * Rebuilt on each buttonAnimation call from the current fromRoate and toRoate, which callers
     * set just before calling it.
     */
    private RotateAnimation animation;
    /**
     * The same list instance is handed to AccountBaseAdapter, so removals made by the adapter's
     * delete action are also seen by the item click handler's userList.get(position).
     */
    private List<HYGameUserInfo> userList;
    /**
     * The account whose name and password are currently filled into the two input fields.
     */
    private HYGameUserInfo firstUserInfo;

    // 其他常量
    private String userAgentUrl, privacyUrl;
    /**
     * Host activity; it supplies the content view, resources, package name and the finish() call
     * that closes this screen after login.
     */
    private ContainerActivity activity;
    /**
     * Set from the launching intent's HYGame_IS_FIRST_OPEN_APP extra; when true, the prefilled
     * credentials are cleared at the end of the constructor.
     */
    private boolean isFirstOpen = false;

    /**
     * 默认地登录界面
     *
     * @param activity
     * @param icicle
     */
    public HYGameDefaultLoginView(final ContainerActivity activity, Bundle icicle)
    {

        this.activity = activity;
        // The layout must be set before any findViewById below, otherwise those lookups find no
        // views.
        this.activity.setContentView(this.getIdentifier("nordevik_default_login_view", "layout"));
        // Paired with hideAgeTipsIcon in onDestory.
        HYGameAgeTipsModel.instance().showAgeTipsIcon(activity);
        ImageView nordevik_defaultlogin_logo = (ImageView) activity.findViewById(this.getIdentifier("nordevik_defaultlogin_logo", "id"));
        // Picks the logo bitmap that matches the orientation; if HYGameUtils has none for it, the
        // image from the layout stays in place.
        if (HYGameAppInfo.isLandscape(activity))
        {
            if (HYGameUtils.getLandscapeLogoBitmap() != null)
            {
                nordevik_defaultlogin_logo.setImageBitmap(HYGameUtils.getLandscapeLogoBitmap());
            }
        }
        else
        {
            if (HYGameUtils.getPortaitLogoBitmap() != null)
            {
                nordevik_defaultlogin_logo.setImageBitmap(HYGameUtils.getPortaitLogoBitmap());
            }
        }

        // 版本号
        nordevik_defaultlogin_tv_version = (TextView) activity.findViewById(this.getIdentifier("nordevik_defaultlogin_tv_version", "id"));
        // The version label is a fixed string here, not read from package info.
        nordevik_defaultlogin_tv_version.setText("5.0.8");

        // Reads the extra with a default of false when the key is absent from the extras bundle.
        isFirstOpen = activity.getIntent().getExtras().getBoolean("HYGame_IS_FIRST_OPEN_APP", false);

        // Initial agreement state; it may be overridden further down when the agreement row is
        // hidden.
        this.nordevik_agree = HYGamePolicyController.instance().getPolicyStatus(this.activity);

        // 用户协议地址
        userAgentUrl = HYGameImp.instance().getUserAgentUrl();
        // 隐私协议地址
        privacyUrl = HYGameImp.instance().getPrivacyUrl();
        // 忘记密码
        nordevik_defaultlogin_tv_forgetpwd = (TextView) activity.findViewById(this.getIdentifier("nordevik_defaultlogin_tv_forgetpwd", "id"));

        // Forgot password starts a new ContainerActivity with FUNCTION_CODE 12 through plain
        // startActivity, so onResult never receives anything from it.
        HYGameClickTool.bind(nordevik_defaultlogin_tv_forgetpwd, new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 12);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
            }
        });

        // 同意协议
        nordevik_account_login_bt_agree = (Button) activity.findViewById(this.getIdentifier("nordevik_account_login_bt_agree", "id"));
        // The checkbox drawable mirrors the stored agreement state before any click.
        if (nordevik_agree)
        {
            nordevik_account_login_bt_agree.setBackgroundResource(this.getIdentifier("nordevik_bt_agree", "drawable"));
        }
        else
        {
            nordevik_account_login_bt_agree.setBackgroundResource(this.getIdentifier("nordevik_bt_not_agree", "drawable"));
        }
        // Toggles nordevik_agree and swaps the checkbox drawable; only the switch to false is
        // written back through savePolicyStatus.
        HYGameClickTool.bind(nordevik_account_login_bt_agree, new Runnable()
        {
            @Override
            public void run()
            {
                if (nordevik_agree)
                {
                    nordevik_agree = false;
                    nordevik_account_login_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_not_agree", "drawable"));
                    HYGamePolicyController.instance().savePolicyStatus(activity, false);
                }
                else
                {
                    nordevik_agree = true;
                    nordevik_account_login_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_agree", "drawable"));
                }
            }
        });

        nordevik_account_login_tv_agree1 = (TextView) activity.findViewById(this.getIdentifier("nordevik_account_login_tv_agree1", "id"));
        // The first agreement text behaves exactly like the checkbox, so tapping either one
        // toggles the same flag.
        HYGameClickTool.bind(nordevik_account_login_tv_agree1, new Runnable()
        {
            @Override
            public void run()
            {
                if (nordevik_agree)
                {
                    nordevik_agree = false;
                    nordevik_account_login_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_not_agree", "drawable"));
                    HYGamePolicyController.instance().savePolicyStatus(activity, false);
                }
                else
                {
                    nordevik_agree = true;
                    nordevik_account_login_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_agree", "drawable"));
                }
            }
        });
        nordevik_account_login_tv_agree2 = (TextView) activity.findViewById(this.getIdentifier("nordevik_account_login_tv_agree2", "id"));
        HYGameClickTool.bind(nordevik_account_login_tv_agree2, new Runnable()
        {
            @Override
            public void run()
            {
                // Opens the user agreement page in ContainerActivity with FUNCTION_CODE 3, the URL
                // and a localized title, and does nothing when HYGameImp returned no URL. It is
                // launched with request code 2, which onResult ignores.
                if (userAgentUrl != null)
                {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", userAgentUrl);
                    bundle.putString("SJXY_TITLE", HYGameRes.instance().getString(activity, "nordevik_yhxy"));
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        nordevik_account_login_tv_yinsi = (TextView) activity.findViewById(this.getIdentifier("nordevik_account_login_tv_yinsi", "id"));
        // Same flow as the user agreement link, but with the privacy URL and the privacy title.
        HYGameClickTool.bind(nordevik_account_login_tv_yinsi, new Runnable()
        {
            @Override
            public void run()
            {
                if (privacyUrl != null)
                {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", privacyUrl);
                    bundle.putString("SJXY_TITLE", HYGameRes.instance().getString(activity, "nordevik_yszc"));
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        nordevik_defaultlogin_rl6 = (RelativeLayout) activity.findViewById(this.getIdentifier("nordevik_defaultlogin_rl6", "id"));
        // When the agreement row is hidden the user cannot tick it, so the flag is forced true in
        // memory for this screen without being saved. This must run after the policy status read
        // above, or that read would overwrite it.
        if (HYGameSettings.instance().isOpenUserAgent)
        {
            nordevik_defaultlogin_rl6.setVisibility(View.VISIBLE);
        }
        else
        {
            nordevik_defaultlogin_rl6.setVisibility(View.GONE);
            this.nordevik_agree = true;
        }

        // 注册
        nordevik_defaultlogin_tv_register = (TextView) activity.findViewById(this.getIdentifier("nordevik_defaultlogin_tv_register", "id"));
        // Register opens FUNCTION_CODE 2 with request code 1; onResult finishes this screen when
        // that activity returns result code 10.
        HYGameClickTool.bind(nordevik_defaultlogin_tv_register, new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 2);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(0, 0);
            }
        });
        nordevik_defaultlogin_et_user = (HYGameEditText) activity.findViewById(this.getIdentifier("nordevik_defaultlogin_et_user", "id"));
        nordevik_defaultlogin_et_pwd = (HYGameEditText) activity.findViewById(this.getIdentifier("nordevik_defaultlogin_et_pwd", "id"));
        // The password starts masked; the eye icon below swaps between this and
        // HideReturnsTransformationMethod.
        nordevik_defaultlogin_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        nordevik_defaultlogin_bt_login = (Button) activity.findViewById(this.getIdentifier("nordevik_defaultlogin_bt_login", "id"));
        HYGameClickTool.bind(nordevik_defaultlogin_bt_login, new Runnable()
        {
            @Override
            public void run()
            {
                // Checks run in this order: agreement first, then empty username, then empty
                // password. Each failure shows feedback and returns without calling the login
                // controller.
                if (!nordevik_agree)
                {
                    // With isAlertTerms set, the privacy dialog is shown. Its complete callback
                    // sets the flag and the drawable but does not retry the login, so the user has
                    // to tap login again.
                    if (HYGameSettings.instance().isAlertTerms)
                    {
                        HYGamelPrivacyTipsDialog tipsDialog = new HYGamelPrivacyTipsDialog(activity, new HYGameCb()
                        {
                            @Override
                            public void complete()
                            {
                                nordevik_agree = true;
                                nordevik_account_login_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_agree", "drawable"));
                            }
                        });
                        tipsDialog.show();
                    }
                    else
                    {
                        HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_agree_toast"), 2, HYGameToast.BOTTOM);
                    }

                    return;
                }
                // The username is checked untrimmed but sent trimmed; the password is sent exactly
                // as typed.
                if (nordevik_defaultlogin_et_user.getText().toString().length() == 0)
                {
                    // 请输入用户名
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_no_account"), 2, HYGameToast.BOTTOM);
                    return;
                }
                if (nordevik_defaultlogin_et_pwd.getText().toString().length() == 0)
                {
                    // 请输入密码
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_no_password"), 2, HYGameToast.BOTTOM);
                    return;
                }
                HYGameLoginCtrl.instance().login(activity, nordevik_defaultlogin_et_user.getText().toString().trim(),
                        nordevik_defaultlogin_et_pwd.getText().toString(), new HYGameUserCb()
                        {
                            @Override
                            public void onSuccess(final String username, String password, String userid, String token, String isBindPhone, String isIdentity)
                            {
                                // The welcome toast and finish are posted with runOnUiThread so
                                // they run on the main thread whatever thread the callback arrives
                                // on. The welcome string is a format pattern filled with the
                                // returned username.
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        HYGameUtils.showToast(activity, String.format(HYGameRes.instance().getString(activity, "nordevik_welcome_back"), username), Toast.LENGTH_LONG);
                                        activity.finish();
                                    }
                                });

                            }

                            @Override
                            public void onFailed(String msg)
                            {
                                HYGameUtils.showToastAtSDK(activity, msg, 2, HYGameToast.BOTTOM);
                            }
                        });
            }
        });
        // 一键登录
        nordevik_defaultlogin_bt_fastlogin = (Button) activity.findViewById(this.getIdentifier("nordevik_defaultlogin_bt_fastlogin", "id"));

        HYGameClickTool.bind(nordevik_defaultlogin_bt_fastlogin, new Runnable()
        {
            @Override
            public void run()
            {
                // Quick login uses the same agreement gate as account login, then hands off to
                // startQuickLogin.
                if (!nordevik_agree)
                {
                    if (HYGameSettings.instance().isAlertTerms)
                    {
                        HYGamelPrivacyTipsDialog tipsDialog = new HYGamelPrivacyTipsDialog(activity, new HYGameCb()
                        {
                            @Override
                            public void complete()
                            {
                                nordevik_agree = true;
                                nordevik_account_login_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_agree", "drawable"));
                            }
                        });
                        tipsDialog.show();
                    }
                    else
                    {
                        HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_agree_toast"), 2, HYGameToast.BOTTOM);
                    }
                    return;
                }
                startQuickLogin();
            }
        });

        // 手机号登录
        nordevik_defaultlogin_bt_phonelogin = (Button) activity.findViewById(this.getIdentifier("nordevik_defaultlogin_bt_phonelogin", "id"));

        HYGameClickTool.bind(nordevik_defaultlogin_bt_phonelogin, new Runnable()
        {
            @Override
            public void run()
            {
                // The Pns flow is used only when all three settings are true, and
                // isFirstUsePnsLogin is then cleared on the shared settings object. For example,
                // with Pns open and supported, the first press shows Pns and a later press opens
                // the FUNCTION_CODE 4 screen instead.
                if (HYGameSettings.instance().isOpenPnsLogin && HYGameSettings.instance().isSupportPnsLogin
                        && HYGameSettings.instance().isFirstUsePnsLogin)
                {
                    HYGamePnsLoginCtrl.instance().showPnsLogin();
                    HYGameSettings.instance().isFirstUsePnsLogin = false;
                }
                else
                {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 4);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
                // Runs on both branches, so this screen closes whichever phone path was taken.
                activity.finish();
            }
        });
        nordevik_defaultlogin_iv_arrow = (ImageView) activity.findViewById(this.getIdentifier("nordevik_defaultlogin_iv_arrow", "id"));

        HYGameClickTool.bind(nordevik_defaultlogin_iv_arrow, new Runnable()
        {
            @Override
            public void run()
            {
                // Does nothing unless the database returns a non-null account list. Example: on
                // the first click is_clockwise is true, so the list is shown and the arrow turns 0
                // to 180; the animation's end flips is_clockwise to false, so the next click hides
                // the list and turns it back 180 to 0.
                if (UserDBManager.getInstance().getAllNormalUserInfo() != null)
                {
                    if (is_clockwise)
                    {
                        nordevik_defaultlogin_userlist.setVisibility(View.VISIBLE);
                        fromRoate = 0;
                        toRoate = 180;
                    }
                    else
                    {
                        nordevik_defaultlogin_userlist.setVisibility(View.GONE);
                        fromRoate = 180;
                        toRoate = 0;
                    }
                    buttonAnimation();
                }
            }
        });

        nordevik_defaultlogin_iv_eye = (ImageView) activity.findViewById(this.getIdentifier("nordevik_defaultlogin_iv_eye", "id"));

        HYGameClickTool.bind(nordevik_defaultlogin_iv_eye, new Runnable()
        {
            @Override
            public void run()
            {
                // Compares against the shared singleton instances. If the password is currently
                // revealed it is masked again with the closed eye; any other method, including the
                // initial PasswordTransformationMethod, switches to revealed.
                TransformationMethod method = nordevik_defaultlogin_et_pwd.getTransformationMethod();
                if (method == HideReturnsTransformationMethod.getInstance())
                {
                    nordevik_defaultlogin_iv_eye.setImageResource(getIdentifier("nordevik_eye_close", "drawable"));
                    nordevik_defaultlogin_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                else
                {
                    nordevik_defaultlogin_iv_eye.setImageResource(getIdentifier("nordevik_eye_open", "drawable"));
                    nordevik_defaultlogin_et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        // Must be looked up before initAccountInfo, which sets this list's adapter and item
        // listener.
        nordevik_defaultlogin_userlist = (ListView) activity.findViewById(this.getIdentifier("nordevik_defaultlogin_userlist", "id"));
        this.initAccountInfo();

        // Runs after initAccountInfo, so the clearing wins over the prefilled account while the
        // saved list stays available in the drop-down.
        if (isFirstOpen)
        {
            nordevik_defaultlogin_et_user.setText("");
            nordevik_defaultlogin_et_pwd.setText("");
        }

        nordevik_defaultlogin_rl5 = (RelativeLayout) activity.findViewById(HYGameRes.instance().getId(activity, "nordevik_defaultlogin_rl5"));
        nordevik_defaultlogin_rl7 = (RelativeLayout) activity.findViewById(HYGameRes.instance().getId(activity, "nordevik_defaultlogin_rl7"));
        // registerType 0 shows rl5 and the register link and hides rl7; 1 shows rl7 and hides both
        // rl5 and the register link; any other value shows rl7 and the register link.
        if (HYGameSettings.instance().registerType == 0)
        {
            nordevik_defaultlogin_rl5.setVisibility(View.VISIBLE);
            nordevik_defaultlogin_rl7.setVisibility(View.GONE);
            nordevik_defaultlogin_tv_register.setVisibility(View.VISIBLE);
        }
        else if (HYGameSettings.instance().registerType == 1)
        {
            nordevik_defaultlogin_rl5.setVisibility(View.GONE);
            nordevik_defaultlogin_rl7.setVisibility(View.VISIBLE);
            nordevik_defaultlogin_tv_register.setVisibility(View.GONE);
        }
        else
        {
            nordevik_defaultlogin_rl5.setVisibility(View.GONE);
            nordevik_defaultlogin_rl7.setVisibility(View.VISIBLE);
            nordevik_defaultlogin_tv_register.setVisibility(View.VISIBLE);
        }

        nordevik_defaultlogin_bt_phone_login_tv = (TextView) activity.findViewById(HYGameRes.instance().getId(activity, "nordevik_defaultlogin_bt_phone_login_tv"));
        // A second phone login entry whose behaviour is identical to the phone login button,
        // including clearing isFirstUsePnsLogin and finishing the activity.
        HYGameClickTool.bind(nordevik_defaultlogin_bt_phone_login_tv, new Runnable()
        {
            @Override
            public void run()
            {
                if (HYGameSettings.instance().isOpenPnsLogin && HYGameSettings.instance().isSupportPnsLogin
                        && HYGameSettings.instance().isFirstUsePnsLogin)
                {
                    HYGamePnsLoginCtrl.instance().showPnsLogin();
                    HYGameSettings.instance().isFirstUsePnsLogin = false;
                }
                else
                {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 4);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
                activity.finish();
            }
        });
    }


    /**
     * Delegates to HYGameLoginCtrl.startQuickLogin. On success the info string fills the welcome
     * message and the activity finishes on the UI thread; on failure the info string itself is
     * shown as a toast.
     */
    private void startQuickLogin()
    {
        HYGameLoginCtrl.instance().startQuickLogin(activity, new HYGameCommonResult()
        {
            @Override
            public void onSuccess(final String info)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The welcome pattern is resolved against HYGameSettings.gameActivity
                        // rather than this screen's activity.
                        HYGameUtils.showToast(activity, String.format(HYGameRes.instance().getString(HYGameSettings.instance().gameActivity,
                                "nordevik_welcome_back"), info), Toast.LENGTH_LONG);
                        activity.finish();
                    }
                });
            }

            @Override
            public void onFailed(final String info)
            {
                HYGameUtils.showToastAtSDK(activity, info, 2, HYGameToast.BOTTOM);
            }
        });
    }

    private void buttonAnimation()
    {
        // Rotates the arrow about its own centre (pivot 0.5, 0.5 relative to itself) from
        // fromRoate to toRoate, so callers must set both angles first.
        animation = new RotateAnimation(fromRoate, toRoate, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        // Keeps the arrow at the end angle after the animation instead of snapping back to its
        // layout rotation.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                // The arrow and the list are disabled while the rotation runs and re-enabled in
                // onAnimationEnd.
                nordevik_defaultlogin_iv_arrow.setEnabled(false);
                nordevik_defaultlogin_userlist.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The flip happens here rather than at click time, so is_clockwise describes the
                // position the arrow has finished turning to.
                if (is_clockwise)
                    is_clockwise = false;
                else
                    is_clockwise = true;
                nordevik_defaultlogin_iv_arrow.setEnabled(true);
                nordevik_defaultlogin_userlist.setEnabled(true);
            }
        });
        nordevik_defaultlogin_iv_arrow.startAnimation(animation);
    }


    /**
     * 加载已保存的账号列表，并填入最近登录的账号
     */
    private void initAccountInfo()
    {
        // A null result leaves the fields, adapter and item listener unset, and the arrow click
        // also does nothing while the database keeps returning null.
        userList = UserDBManager.getInstance().getAllNormalUserInfo();
        if (userList == null)
            return;
        // Sorted in place by HYGameUserInfo's natural ordering; the entry at index 0 becomes the
        // prefilled account.
        Collections.sort(userList);
        firstUserInfo = userList.get(0);
        nordevik_defaultlogin_et_user.setText(firstUserInfo.getUsername());
        // A stored password equal to "0" is treated as no saved password, so the field is cleared
        // instead of showing it.
        if (!firstUserInfo.getPassword().equals("0"))
        {
            nordevik_defaultlogin_et_pwd.setText(firstUserInfo.getPassword());
        }
        else
        {
            nordevik_defaultlogin_et_pwd.setText("");
        }
        // The adapter receives userList itself, not a copy, so deletions through it shrink
        // userList too.
        nordevik_defaultlogin_userlist.setAdapter(new AccountBaseAdapter(activity, userList));
        nordevik_defaultlogin_userlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Picking a row fills both fields the same way as at start-up, then runs the same
                // toggle as the arrow. Because the list is open at this point, is_clockwise is
                // normally false, so the list hides and the arrow turns 180 to 0.
                firstUserInfo = userList.get(position);
                nordevik_defaultlogin_et_user.setText(firstUserInfo.getUsername());
                if (!firstUserInfo.getPassword().equals("0"))
                {
                    nordevik_defaultlogin_et_pwd.setText(firstUserInfo.getPassword());
                }
                else
                {
                    nordevik_defaultlogin_et_pwd.setText("");
                }
                if (is_clockwise)
                {
                    nordevik_defaultlogin_userlist.setVisibility(View.VISIBLE);
                    fromRoate = 0;
                    toRoate = 180;
                }
                else
                {
                    nordevik_defaultlogin_userlist.setVisibility(View.GONE);
                    fromRoate = 180;
                    toRoate = 0;
                }
                buttonAnimation();
            }
        });
    }

    /**
     * View holder kept in each row's tag so that recycled rows skip the four findViewById lookups.
     */
    private final class ListItem
    {
        // 用户
        public TextView name;
        // 最近登录时间
        public TextView lasttime;
        // 实名认证
        public TextView smrz;
        // 删除
        public ImageView delete;
    }

    /**
     * Row adapter over the saved accounts. getItem and getItemId return null and 0, so the
     * listeners work from position and the list directly.
     */
    private class AccountBaseAdapter extends BaseAdapter
    {

        private List<HYGameUserInfo> data;
        private Context context;
        private LayoutInflater inflater;

        public AccountBaseAdapter(Context context, List<HYGameUserInfo> data)
        {
            this.context = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            // The row count follows the live list, so after a delete notifyDataSetChanged shows
            // one fewer row.
            return data.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ListItem listitem = null;
            // Inflates nordevik_account_info only when the ListView offers no recycled view;
            // otherwise it reuses the holder stored in the tag.
            if (convertView == null)
            {
                convertView = inflater.inflate(activity.getResources().getIdentifier("nordevik_account_info", "layout",
                        activity.getPackageName()), parent, false);
                listitem = new ListItem();
                listitem.name = (TextView) convertView.findViewById(context.getResources().getIdentifier(
                        "nordevik_default_login_list_user_name", "id", context.getPackageName()));
                listitem.lasttime = (TextView) convertView.findViewById(context.getResources().getIdentifier(
                        "nordevik_default_login_list_lasttime", "id", context.getPackageName()));
                listitem.smrz = (TextView) convertView.findViewById(context.getResources().getIdentifier(
                        "nordevik_default_login_list_smrz", "id", context.getPackageName()));
                listitem.delete = (ImageView) convertView.findViewById(context.getResources().getIdentifier(
                        "nordevik_default_login_list_delete_user", "id", context.getPackageName()));
                convertView.setTag(listitem);
            }
            else
            {
                listitem = (ListItem) convertView.getTag();
            }
            final HYGameUserInfo userinfo = data.get(position);
            // The name and the last login time are inserted into format strings from resources;
            // the login time is converted by HYGameUtils.timeStampToDate.
            listitem.name.setText(String.format(activity.getResources().getString(
                    activity.getResources().getIdentifier("nordevik_list_name", "string", activity.getPackageName())),
                    userinfo.getUsername()));
            listitem.lasttime.setText(String.format(activity.getResources().getString(
                            activity.getResources().getIdentifier("nordevik_list_time", "string", activity.getPackageName())),
                    HYGameUtils.timeStampToDate(userinfo.getLogintime(), null)));
            // With isShowRzxx off, the label is INVISIBLE rather than GONE, so it still takes up
            // its space in the row.
            if (HYGameSettings.instance().isShowRzxx)
            {
                listitem.smrz.setVisibility(View.VISIBLE);
                // The label text and one of two fixed ARGB colours depend on isSMRZSuccess.
                if (userinfo.isSMRZSuccess())
                {
                    listitem.smrz.setTextColor(0xff33b5e5);
                    listitem.smrz.setText(activity.getResources().getString(activity.getResources().getIdentifier(
                            "nordevik_list_smrz_1", "string", activity.getPackageName())));
                }
                else
                {
                    listitem.smrz.setTextColor(0xffff4444);
                    listitem.smrz.setText(activity.getResources().getString(activity.getResources().getIdentifier(
                            "nordevik_list_smrz_2", "string", activity.getPackageName())));
                }
            }
            else
            {
                listitem.smrz.setVisibility(View.INVISIBLE);
            }
            final String username = userinfo.getUsername();
            {
                // The delete action is bound again on every getView so it captures this call's
                // position, user and name. This matters when a recycled row shows a different
                // account.
                HYGameClickTool.bind(listitem.delete, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The database row is removed before either branch below runs.
                        UserDBManager.getInstance().deleteUserInfo(userinfo.username);
                        Log.d("kxd", "username = " + username);
                        Log.d("kxd",
                                "et_user = " + nordevik_defaultlogin_et_user.getText().toString());
                        // If the deleted account is the one in the user field, the fields move to
                        // the new first entry, or are cleared when none remain. Example: with
                        // accounts a, b, c and b in the field, deleting b leaves a and c and fills
                        // in a.
                        if (username.equals(nordevik_defaultlogin_et_user.getText().toString()))
                        {
                            data.remove(position);
                            if (data.size() > 0)
                            {
                                firstUserInfo = data.get(0);
                                nordevik_defaultlogin_et_user.setText(firstUserInfo.getUsername());
                                if (!firstUserInfo.getPassword().equals("0"))
                                {
                                    nordevik_defaultlogin_et_pwd.setText(firstUserInfo.getPassword());
                                }
                                else
                                {
                                    nordevik_defaultlogin_et_pwd.setText("");
                                }
                            }
                            else
                            {
                                // The last account is gone, so the fields are emptied, the list is
                                // hidden and the arrow turns 180 to 0; onAnimationEnd then flips
                                // is_clockwise back to true.
                                nordevik_defaultlogin_et_user.setText("");
                                nordevik_defaultlogin_et_pwd.setText("");
                                nordevik_defaultlogin_userlist.setVisibility(View.GONE);
                                fromRoate = 180;
                                toRoate = 0;
                                buttonAnimation();
                            }
                        }
                        else
                        {
                            // Deleting an account other than the one shown leaves the fields
                            // unchanged unless the list has become empty.
                            data.remove(position);
                            if (data.size() == 0)
                            {
                                nordevik_defaultlogin_et_user.setText("");
                                nordevik_defaultlogin_et_pwd.setText("");
                                nordevik_defaultlogin_userlist.setVisibility(View.GONE);
                                fromRoate = 180;
                                toRoate = 0;
                                buttonAnimation();
                            }
                        }
                        // Redraws the rows from the shrunken list.
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns true for every key without inspecting keyCode or event.
        return true;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("kxd", "HYGameDefaultLoginView onResult");
        // Only the register flow launched with request code 1 is acted on, and only when it
        // returns result code 10; the agreement pages launched with request code 2 fall through.
        if (requestCode == 1 && resultCode == 10)
        {
            activity.finish();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Returns true unconditionally, whatever the state of the drop-down or the fields.
        return true;
    }

    @Override
    public void onDestory()
    {
        Log.d("kxd", "default login view ondestory");
        // Removes the age tips icon that the constructor added.
        HYGameAgeTipsModel.instance().hideAgeTipsIcon(activity);
    }

    /**
     * Empty, so the account list keeps what initAccountInfo loaded even if accounts change while
     * the screen is in the background.
     */
    @Override
    public void onResume()
    {
    }

    @Override
    public int getIdentifier(String resName, String resType)
    {
        // Resolves a resource id by name and type in the activity's package;
        // Resources.getIdentifier returns 0 when no such resource exists.
        return activity.getResources().getIdentifier(resName, resType, activity.getPackageName());
    }

    /**
     * Empty; this view makes no permission requests of its own.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {

    }
}
