/*
 * Shows a short countdown for the most recent saved account, then logs in with its stored
 * credentials unless the user taps "switch account". A background thread counts 20 ticks of 100 ms
 * and polls switchClicked, which the switch button sets. It then posts what 0 (switched) or what 1
 * (time up) to the handler. Guest accounts, with a stored password of "0", and failed logins go to
 * the normal login flow. A successful login finishes the activity with a welcome toast. The key
 * handlers consume every key, so back cannot skip the countdown.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevik.ctrls.HYGameLoginCtrl;
import com.nordevik.ctrls.HYGamePolicyController;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;

import java.util.Collections;
import java.util.List;

public class HYGameAutoLoginView implements IContainerView{
    private ContainerActivity activity;
    private RelativeLayout nordevik_auto_login_rl1;
    private TextView nordevik_auto_login_tv_switch;
    private TextView nordevik_auto_login_account;
    private TextView nordevik_auto_login_tv;
    private ImageView nordevik_auto_login_iv_loading;

    private List<HYGameUserInfo> userList;
    private HYGameUserInfo firstUserInfo;
    private int count = 0;
    /**
     * Written on the UI thread by the click handler and read by the countdown thread; volatile
     * makes the click visible to that thread's loop.
     */
    private volatile boolean switchClicked = false; // 按钮是否被点击

    /**
     * Runs on the thread that builds this view. Case 0 comes from a switch click and case 1 from
     * the countdown ending; for case 1 the account panel is hidden before login starts.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0: // 点击 切换账号按钮， 从中断处切换
                    goToNormalLogin();
                    break;
                case 1:
                    nordevik_auto_login_rl1.setVisibility(View.INVISIBLE);
                    startAutoLogin();
                    break;
                case 3: // 结束Activity
                    activity.finish();
                    break;
            }
        }
    };

    public HYGameAutoLoginView(ContainerActivity activity, Bundle bundle) {
        this.activity = activity;
        activity.setContentView(getIdentifier("nordevik_auto_login_view", "layout"));
        //找控件
        nordevik_auto_login_account = (TextView)activity.findViewById(getIdentifier("nordevik_auto_login_account", "id"));
        nordevik_auto_login_tv = (TextView)activity.findViewById(getIdentifier("nordevik_auto_login_tv", "id"));

        nordevik_auto_login_iv_loading  = (ImageView)activity.findViewById(getIdentifier("nordevik_auto_login_iv_loading", "id"));
        // Spins the loading icon around its own center, one turn every 2000 ms with a linear rate,
        // repeating forever.
        RotateAnimation rotate = new RotateAnimation(0f, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(2000);//设置动画持续市场

        rotate.setRepeatCount(Animation.INFINITE);//设置重复次数

        rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态

        rotate.setStartOffset(10);//执行前的等待市场

        nordevik_auto_login_iv_loading.setAnimation(rotate);

        nordevik_auto_login_rl1 = (RelativeLayout)activity.findViewById(getIdentifier("nordevik_auto_login_rl1", "id"));

        switchClicked = false;

        nordevik_auto_login_tv_switch = (TextView)activity.findViewById(getIdentifier("nordevik_auto_login_tv_switch", "id"));
        HYGameClickTool.bind(nordevik_auto_login_tv_switch, new Runnable() {
            @Override
            public void run() {
                // The countdown loop checks this flag on every 100 ms tick, so it exits within
                // about one tick. The saved policy status is also set to false.
                switchClicked = true;
       			HYGamePolicyController.instance().savePolicyStatus(activity, false);
            }
        });

        userList = UserDBManager.getInstance().getAllUserInfo();
        if (userList != null){
            // Sorting uses HYGameUserInfo's natural ordering, and the first element is taken as
            // the account to log in. A non-null list must hold at least one account.
            Collections.sort(userList);
            firstUserInfo = userList.get(0);

            nordevik_auto_login_account.setText(String.format(activity.getResources().getString(getIdentifier("nordevik_auto_login_account", "string")),firstUserInfo.getUsername()));
            // A guest account skips the countdown entirely; the return means the countdown thread
            // is never started.
            if(firstUserInfo.getPassword().equals("0")){
                //游客情况下，不需要自动登陆
                goToNormalLogin();
                return;
            }
        }

        new Thread (new Runnable() {
            @Override
            public void run() {
                // Ticks are 100 ms apart, so a full run takes about 2 s. At count 0 the label
                // shows "2", at 10 it shows "1", and at 19 it shows the login message. The loop
                // stops at 20 or as soon as switchClicked is true.
                while (count < 20 && !switchClicked){
                    if(count == 0)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            nordevik_auto_login_tv.setText(String.format(activity.getResources().getString(getIdentifier("nordevik_auto_login_countdown", "string")), "2"));
                            }
                        });

                    if(count == 10)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nordevik_auto_login_tv.setText(String.format(activity.getResources().getString(getIdentifier("nordevik_auto_login_countdown", "string")), "1"));
                            }
                        });

                    if(count == 19)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nordevik_auto_login_tv.setText(activity.getResources().getString(getIdentifier("nordevik_auto_login_msg", "string")));
                            }
                        });

                    count ++;
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Resets the counter after the loop ends.
                count = 0;
                // The result is passed to the handler rather than acted on here, because
                // goToNormalLogin and startAutoLogin touch the UI.
                if(switchClicked){
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }else {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void startAutoLogin(){
        // firstUserInfo is still null when no user list was loaded, so both that case and a guest
        // account fall back to normal login.
        if(firstUserInfo == null || firstUserInfo.getPassword().equals("0")){
            goToNormalLogin();
        }else{
            doLoginAction();

        }
    }

    private void doLoginAction(){
	
        // Both callbacks wrap their work in runOnUiThread, so the toast, finish and login calls
        // run on the UI thread whatever thread reports the result.
        HYGameLoginCtrl.instance().login(activity, firstUserInfo.getUsername(), firstUserInfo.getPassword(), new HYGameUserCb() {
            @Override
            public void onSuccess(final String username, String password, String userid, String token , String isBindPhone,String isIdentity) {
                //登录成功后，自动进游戏
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The welcome string is formatted with the username the login callback
                        // returns.
                        HYGameUtils.showToast(activity, String.format(HYGameRes.instance().getString(activity, "nordevik_welcome_back"), username),
                                1);
                        activity.finish();
                    }
                });
            }

            @Override
            public void onFailed(final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HYGameUtils.showToast(activity, msg, 3);
                        // A failed auto login shows the error message, then opens the normal login
                        // flow so the user can enter other credentials.
                        goToNormalLogin();
                    }
                });
            }
        });
    }

    /**
     * Finishes this screen first, then sets switch-user mode on HYGameImp before starting login
     * step 1.
     */
    private void goToNormalLogin(){
        activity.finish();
        HYGameImp.instance().setSwitchUserClick(true); // 切换用户模式
        HYGameImp.instance().loginStep1();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true for every key and for back keeps the user on this screen until the
        // countdown or the login ends.
        return true;
    }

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

    @Override
    public int getIdentifier(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
