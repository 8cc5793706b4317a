/*
 * A phone-number login screen shown inside ContainerActivity, built entirely in the constructor by
 * inflating a layout and binding click handlers. Sending a code, code login and quick login are
 * each blocked until the agreement flag is true; while it is false they show either a privacy
 * dialog or a toast and stop. A successful code request starts a Timer whose task posts a message
 * each second to a Handler, which counts 60 down on the code button and re-enables it at zero. The
 * timer is cancelled when the countdown ends, on a successful code login and in onDestory.
 * onResult passes result code 10 from request 1 back as this activity's own result and finishes
 * it.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevik.ctrls.HYGameLoginCtrl;
import com.nordevik.ctrls.HYGamePolicyController;
import com.nordevik.interfaces.HYGameCb;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameAgeTipsModel;
import com.nordevik.tools.HYGameAppInfo;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameEditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * State is kept in fields because the click handlers, the Handler and the timer task all read and
 * write it after the constructor has returned.
 */
public class HYGamePhoneLoginView implements IContainerView{

    
    /**
     * Starts from the saved policy status and is forced to true when the terms row is hidden.
     * Turning it off saves false through savePolicyStatus. Turning it on, by click or through the
     * dialog, only changes this field and the icon.
     */
    private boolean nordevik_agree = false;
    private Button nordevik_phone_login_by_code_bt_agree;
    private TextView nordevik_phone_login_by_code_tv_agree1;
    private TextView nordevik_phone_login_by_code_tv_agree2;
    private TextView nordevik_phone_login_by_code_tv_yinsi;
    private RelativeLayout nordevik_phone_login_by_code_rl5;
    private HYGameEditText nordevik_phone_login_by_code_et_phone;
    private HYGameEditText nordevik_phone_login_et_code;
    private Button nordevik_phone_login_by_code_bt_login;
    private Button nordevik_phone_login_by_code_bt_getCode;
    private Button nordevik_phone_login_bt_account_register;
    private Button nordevik_phone_login_bt_account_login;
    private Button nordevik_phone_login_bt_fastlogin;

    private RelativeLayout nordevik_phone_login_rl_6;
    private RelativeLayout nordevik_phone_login_rl_7;
    private TextView nordevik_phone_login_bt_account_login_tv;
    
    
    /**
     * Host activity, used to look up resources, start other ContainerActivity screens, post to the
     * UI thread and finish this screen.
     */
    private ContainerActivity activity;

    
    public HYGamePhoneLoginView(final ContainerActivity activity,Bundle savedInstanceState)
    {
        this.activity = activity;
        // Resources are found by name in the host package at runtime, so the layout and every id
        // below must exist under these exact names.
        activity.setContentView(getIdentifier("nordevik_phone_login_view", "layout"));

        // Read before the isOpenUserAgent check below, which can override it to true.
        nordevik_agree = HYGamePolicyController.instance().getPolicyStatus(activity);

        // Both URLs are read once here; if one is null, tapping its link does nothing.
        userAgentUrl = HYGameImp.instance().getUserAgentUrl();
        privacyUrl = HYGameImp.instance().getPrivacyUrl();

        //显示防沉迷图标
        HYGameAgeTipsModel.instance().showAgeTipsIcon(activity);

        ImageView nordevik_phone_login_logo = (ImageView) activity.findViewById(getIdentifier("nordevik_phone_login_logo", "id"));
        // The orientation picks the logo bitmap; when that bitmap is null the layout's own image
        // stays in place.
        if(HYGameAppInfo.isLandscape(activity)){
            if(HYGameUtils.getLandscapeLogoBitmap() != null)
                nordevik_phone_login_logo.setImageBitmap(HYGameUtils.getLandscapeLogoBitmap());
        }else{
            if(HYGameUtils.getPortaitLogoBitmap() != null)
                nordevik_phone_login_logo.setImageBitmap(HYGameUtils.getPortaitLogoBitmap());
        }

        nordevik_phone_login_by_code_bt_agree = (Button)activity.findViewById(getIdentifier("nordevik_phone_login_by_code_bt_agree", "id"));
        // The button's background acts as the checkbox and has to match nordevik_agree on every
        // change.
        if (nordevik_agree) {
            nordevik_phone_login_by_code_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_agree", "drawable"));
        }else{
            nordevik_phone_login_by_code_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_not_agree", "drawable"));
        }
        // Flips the flag and the icon; only the switch to false is saved.
        HYGameClickTool.bind(nordevik_phone_login_by_code_bt_agree, new Runnable() {
            @Override
            public void run() {
                if (nordevik_agree) {
                    nordevik_agree = false;
                    nordevik_phone_login_by_code_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_not_agree", "drawable"));
                    HYGamePolicyController.instance().savePolicyStatus(activity,false);
                } else {
                    nordevik_agree = true;
                    nordevik_phone_login_by_code_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_agree", "drawable"));
                }
            }
        });
        
        // The first agreement label runs the same toggle as the button, so tapping the text also
        // ticks or clears it.
        nordevik_phone_login_by_code_tv_agree1 = (TextView)activity.findViewById(getIdentifier("nordevik_phone_login_by_code_tv_agree1", "id"));
        HYGameClickTool.bind(nordevik_phone_login_by_code_tv_agree1, new Runnable() {
            @Override
            public void run() {
                if (nordevik_agree) {
                    nordevik_agree = false;
                    nordevik_phone_login_by_code_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_not_agree", "drawable"));
                    HYGamePolicyController.instance().savePolicyStatus(activity,false);
                } else {
                    nordevik_agree = true;
                    nordevik_phone_login_by_code_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_agree", "drawable"));
                }
            }
        });
        
        // Opens the user agreement in a new ContainerActivity with FUNCTION_CODE 3 and the URL
        // under SJXY_URL; request code 2 is not handled by onResult.
        nordevik_phone_login_by_code_tv_agree2 = (TextView)activity.findViewById(getIdentifier("nordevik_phone_login_by_code_tv_agree2", "id"));
        HYGameClickTool.bind(nordevik_phone_login_by_code_tv_agree2, new Runnable() {
            @Override
            public void run() {
                if(userAgentUrl!=null) {

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", userAgentUrl);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });

        // Same as the agreement link, but loads privacyUrl.
        nordevik_phone_login_by_code_tv_yinsi = (TextView)activity.findViewById(getIdentifier("nordevik_phone_login_by_code_tv_yinsi", "id"));
        HYGameClickTool.bind(nordevik_phone_login_by_code_tv_yinsi, new Runnable() {
            @Override
            public void run() {
                if(privacyUrl!=null) {

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", privacyUrl);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        
        nordevik_phone_login_by_code_rl5 = (RelativeLayout)activity.findViewById(getIdentifier("nordevik_phone_login_by_code_rl5", "id"));
        // When the terms option is off the row is made INVISIBLE, so it keeps its space in the
        // layout, and agreement is assumed, so no gated button is ever blocked.
        if(HYGameSettings.instance().isOpenUserAgent)
        {
            nordevik_phone_login_by_code_rl5.setVisibility(View.VISIBLE);
        }else{
            nordevik_phone_login_by_code_rl5.setVisibility(View.INVISIBLE);
            nordevik_agree = true;
        }

        
        nordevik_phone_login_by_code_et_phone = (HYGameEditText)activity.findViewById(getIdentifier("nordevik_phone_login_by_code_et_phone", "id"));
        nordevik_phone_login_et_code = (HYGameEditText)activity.findViewById(getIdentifier("nordevik_phone_login_et_code", "id"));
        
        // Code login: checks agreement, then checks that a code was entered, then sends the
        // trimmed phone and code.
        nordevik_phone_login_by_code_bt_login = (Button)activity.findViewById(getIdentifier("nordevik_phone_login_by_code_bt_login", "id"));
        HYGameClickTool.bind(nordevik_phone_login_by_code_bt_login, new Runnable() {
            @Override
            public void run() {
                // With isAlertTerms the dialog's completion sets the flag and icon, but this click
                // still returns, so the user must tap again to log in.
                if(!nordevik_agree)
                {
                    if(HYGameSettings.instance().isAlertTerms)
                    {
                        HYGamelPrivacyTipsDialog privacyTipsDialog = new HYGamelPrivacyTipsDialog(activity
                                , new HYGameCb() {
                            @Override
                            public void complete() {
                                nordevik_agree = true;
                                nordevik_phone_login_by_code_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_agree", "drawable"));
                            }
                        });

                        privacyTipsDialog.show();
                    }else{
                        HYGameUtils.showToastAtSDK(activity,HYGameRes.instance().getString(activity,"nordevik_agree_toast"), 2,HYGameToast.BOTTOM);
                    }
                    
                    return ;
                }

                // Emptiness is tested before trimming, so a code of only spaces passes this check
                // and is sent as an empty string. The phone field is not checked here.
                if(nordevik_phone_login_et_code.getText().toString().length()==0)
                {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity,"nordevik_no_code"), 2,HYGameToast.BOTTOM);
                    return ;
                }
                
                HYGameLoginCtrl.instance().loginByPhoneAndCode(activity
                        , nordevik_phone_login_by_code_et_phone.getText().toString().trim()
                        , nordevik_phone_login_et_code.getText().toString().trim(), new HYGameUserCb() {
                    @Override
                    public void onSuccess(final String username, String pass, String uid, String authToken, String isPhone, String isIdentity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The welcome text is a format string read from the game
                                // activity's resources, with the returned username filled in.
                                HYGameUtils.showToast(activity, String.format(HYGameRes.instance().getString(HYGameSettings.instance().gameActivity,"nordevik_welcome_back"),username),1);
                                // Stops the countdown so its task does not keep posting messages
                                // after the screen has finished.
                                if(timer!=null)
                                {
                                    timer.cancel();
                                    timer = null;
                                }
                                activity.finish();
                            }
                        });
                    }

                    @Override
                    public void onFailed(String msg) {
                        // Shows the failure message with toast type 3 and leaves the screen open
                        // for another try.
                        HYGameUtils.showToast(activity, msg,3);
                    }
                });
            }
        });
        
        // Code request: checks agreement and that a phone number is present, then asks
        // HYGameLoginCtrl to send a login code.
        nordevik_phone_login_by_code_bt_getCode = (Button)activity.findViewById(getIdentifier("nordevik_phone_login_by_code_bt_getCode", "id"));
        HYGameClickTool.bind(nordevik_phone_login_by_code_bt_getCode, new Runnable() {
            @Override
            public void run() {
                // Same agreement gate as the login button; a dialog completion only sets the flag,
                // so a second tap is needed.
                if(!nordevik_agree)
                {
                    if(HYGameSettings.instance().isAlertTerms)
                    {
                        HYGamelPrivacyTipsDialog privacyTipsDialog = new HYGamelPrivacyTipsDialog(activity
                                , new HYGameCb() {
                            @Override
                            public void complete() {
                                nordevik_agree = true;
                                nordevik_phone_login_by_code_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_agree", "drawable"));
                            }
                        });

                        privacyTipsDialog.show();
                    }else{
                        HYGameUtils.showToastAtSDK(activity,HYGameRes.instance().getString(activity,"nordevik_agree_toast"), 2,HYGameToast.BOTTOM);
                    }

                    return ;
                }

                if(nordevik_phone_login_by_code_et_phone.getText().toString().length()==0)
                {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity,"nordevik_no_phone"), 2,HYGameToast.BOTTOM);
                    return ;
                }
                // Disabled before the request is sent, so repeated taps cannot start a second
                // request; it is enabled again on failure or when the countdown reaches zero.
                nordevik_phone_login_by_code_bt_getCode.setEnabled(false);
                // The phone text is sent untrimmed here, while code login trims it.
                HYGameLoginCtrl.instance().getPhoneLoginCode(activity, nordevik_phone_login_by_code_et_phone.getText().toString(), new HYGameCommonResult() {

                    @Override
                    public void onSuccess(String info) {
                        // The countdown starts only after the server accepts the request; until
                        // then the button stays disabled.
                        startTimer();
                    }

                    @Override
                    public void onFailed(String info) {
                        // Re-enables the button at once, since no countdown was started.
                        nordevik_phone_login_by_code_bt_getCode.setEnabled(true);
                        HYGameUtils.showToastAtSDK(activity, info, 2, HYGameToast.BOTTOM);
                    }
                });
            }
        });
        
        // Opens registration (FUNCTION_CODE 2) under request code 1 and keeps this screen, so a
        // result of 10 coming back through onResult closes it.
        nordevik_phone_login_bt_account_register = (Button)activity.findViewById(getIdentifier("nordevik_phone_login_bt_account_register", "id"));
        HYGameClickTool.bind(nordevik_phone_login_bt_account_register, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 2);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(0, 0);
            }
        });
        // The register button shows only when registerType is 2 and is GONE for any other value.
        if(HYGameSettings.instance().registerType==2)
        {
            nordevik_phone_login_bt_account_register.setVisibility(View.VISIBLE);
        }else{
            nordevik_phone_login_bt_account_register.setVisibility(View.GONE);
        }
        
        // Opens account login (FUNCTION_CODE 1) and finishes this screen right away, swapping one
        // screen for the other.
        nordevik_phone_login_bt_account_login = (Button)activity.findViewById(getIdentifier("nordevik_phone_login_bt_account_login", "id"));
        HYGameClickTool.bind(nordevik_phone_login_bt_account_login, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 1);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(0, 0);
                activity.finish();

            }
        });

        
        // Quick login takes no phone or code, only the same agreement gate as the buttons above.
        nordevik_phone_login_bt_fastlogin = (Button)activity.findViewById(getIdentifier("nordevik_phone_login_bt_fastlogin", "id"));
        HYGameClickTool.bind(nordevik_phone_login_bt_fastlogin, new Runnable() {
            @Override
            public void run() {
                if(!nordevik_agree)
                {
                    if(HYGameSettings.instance().isAlertTerms)
                    {
                        HYGamelPrivacyTipsDialog privacyTipsDialog = new HYGamelPrivacyTipsDialog(activity
                                , new HYGameCb() {
                            @Override
                            public void complete() {
                                nordevik_agree = true;
                                nordevik_phone_login_by_code_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_agree", "drawable"));
                            }
                        });

                        privacyTipsDialog.show();
                    }else{
                        HYGameUtils.showToastAtSDK(activity,HYGameRes.instance().getString(activity,"nordevik_agree_toast"), 2,HYGameToast.BOTTOM);
                    }

                    return ;
                }
                startQuickLogin();
            }
        });

        nordevik_phone_login_rl_6 = (RelativeLayout)activity.findViewById(getIdentifier("nordevik_phone_login_rl_6", "id"));
        nordevik_phone_login_rl_7 = (RelativeLayout)activity.findViewById(getIdentifier("nordevik_phone_login_rl_7", "id"));
        // registerType 0 shows rl_6 and hides rl_7; any other value does the opposite, so exactly
        // one of the two rows is visible.
        if(HYGameSettings.instance().registerType==0)
        {
            nordevik_phone_login_rl_6.setVisibility(View.VISIBLE);
            nordevik_phone_login_rl_7.setVisibility(View.GONE);
        }else{
            nordevik_phone_login_rl_6.setVisibility(View.GONE);
            nordevik_phone_login_rl_7.setVisibility(View.VISIBLE);
        }

        // Found through HYGameRes.getId instead of getIdentifier; a tap does the same as the
        // account login button.
        nordevik_phone_login_bt_account_login_tv = (TextView)activity.findViewById(HYGameRes.instance().getId(activity, "nordevik_phone_login_bt_account_login_tv"));
        HYGameClickTool.bind(nordevik_phone_login_bt_account_login_tv, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 1);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(0, 0);
                activity.finish();

            }
        });
    }

    
    /**
     * Built while the view is constructed, so it handles messages on that thread's looper; the
     * Timer thread posts here so button updates run there too. From 60, the first tick after one
     * second shows 59, and the sixtieth tick reaches 0, stops the timer and restores the normal
     * label.
     */
    private Handler handler = new Handler(){
        
        @Override  
        public void handleMessage(Message msg) { 
            super.handleMessage(msg);  
            // arg1 0 is the only message the timer task sends; the null check skips ticks once
            // activity is null.
            if(msg.arg1==0 && activity!=null)
            {
                timeCount--;
                if(timeCount<=0)
                {
                    if(timer!=null)
                    {
                        timer.cancel();
                        timer = null;
                    }
                    nordevik_phone_login_by_code_bt_getCode.setEnabled(true);
                    nordevik_phone_login_by_code_bt_getCode.setText(HYGameRes.instance().getString(activity, "nordevik_get_code"));
                }else{
                    // The format string gets the remaining seconds, for example 59 on the first
                    // tick.
                    nordevik_phone_login_by_code_bt_getCode.setText(String.format(HYGameRes.instance().getString(activity, "nordevik_get_code_second"),timeCount));
                }
            }
             
        }  
          
    };

    /**
     * Set only by startTimer and set back to null whenever it is cancelled, so null means no
     * countdown is running.
     */
    private Timer timer;
    /**
     * Seconds left before the code button is enabled again; counted down only by the Handler.
     */
    private int timeCount;
    /**
     * Each call creates a new Timer and resets the count to 60; the first tick comes after 1000
     * ms, then one every 1000 ms.
     */
    private void startTimer()
    {
        timer = new Timer();
        timeCount = 60;
        timer.schedule(new TimerTask(){
        public void run()
        {
    
            // The task only posts a message and never touches views itself, because it runs on the
            // Timer's own thread.
            Message msg = new Message();
            msg.arg1 = 0;
            handler.sendMessage(msg);
        }
    }, 1000, 1000);
        
    }
    
    private String pwd;

    private String userAgentUrl;

    private String privacyUrl;

    /**
     * Returns true for every key, so every key event is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        Log.d("kxd", "onResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        if(requestCode == 1)
        {
            if(resultCode == 10)
            {
                Intent intent = new Intent();
                activity.setResult(10, intent);
                activity.finish();
            }
        }
    }


    @Override
    public boolean onBackPressed() {
        //重写该方法 屏蔽back键
        return true;
    }

    @Override
    public void onResume() {

    }


    /**
     * Undoes the constructor's age-tips icon and stops the countdown so that no message arrives
     * after teardown.
     */
    @Override
    public void onDestory() {
        Log.d("kxd", "phone login view ondestory");

        //隐藏防沉迷图标
        HYGameAgeTipsModel.instance().hideAgeTipsIcon(activity);

        if(timer!=null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    public int getIdentifier(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        
    }


    /**
     * On success the returned info is shown as the name in the welcome toast, then the screen
     * finishes on the UI thread. On failure a bottom toast is shown and the screen stays open.
     */
    private void startQuickLogin() {
        HYGameLoginCtrl.instance().startQuickLogin(activity, new HYGameCommonResult() {
            @Override
            public void onSuccess(final String info) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HYGameUtils.showToast(activity, String.format(HYGameRes.instance().getString(HYGameSettings.instance().gameActivity,"nordevik_welcome_back"),info),1);
                        activity.finish();
                    }
                });
            }

            @Override
            public void onFailed(String info) {
                HYGameUtils.showToastAtSDK(activity, info,2,HYGameToast.BOTTOM);
            }
        });
    }
}
