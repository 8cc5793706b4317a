/*
 * Shows a device check screen for one account. It masks the phone number passed in the bundle,
 * sends an SMS code to that number, and submits the typed code together with the username and
 * phone. A successful code request starts a 60-second countdown: a Timer thread posts one message
 * per second to the handler, which updates the button label and re-enables the button when the
 * count reaches zero. A successful verify finishes the activity and then signals the login
 * controller's device-check callback. onDestory cancels any running countdown timer.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.nordevik.ctrls.HYGameLoginCtrl;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameDeviceVerificationView implements IContainerView {
    private ContainerActivity activity;
    /**
     * Both values come from the bundle's "phone" and "username" keys and are sent unchanged with
     * both requests; the masking below changes only the displayed text.
     */
    private String phone;
    private String username;

    private TextView nordevik_device_verification_tv_phone;
    private TextView nordevik_device_verification_tv_close;
    private HYGameEditText nordevik_device_verification_et_code;
    private Button nordevik_device_verification_bt_getCode;
    private Button nordevik_device_verification_bt_confirm;

    /**
     * Non-null only while a countdown runs: set in startTimer, and cleared when the count reaches
     * zero or in onDestory.
     */
    private Timer timer;
    /**
     * Seconds left in the countdown, set to 60 by startTimer and lowered only by the handler.
     */
    private int timeCount;

    public HYGameDeviceVerificationView(ContainerActivity activity, Bundle bundle) {
        this.activity = activity;
        activity.setContentView(getIdentifier("nordevik_device_verification", "layout"));

        // Bundle.getString gives null for a missing key, and phone.length() below would then
        // throw, so the caller must put "phone" in the bundle.
        phone = bundle.getString("phone");
        username = bundle.getString("username");

        //手机号中间四位隐藏
        String showPhone = phone;
        // Only an 11-character number is masked, with characters 3 to 6 replaced by stars, so
        // "12345678901" shows as "123****8901"; a number of any other length is shown in full.
        if (phone.length() == 11) {
            showPhone = phone.substring(0, 3) + "****" + phone.substring(7);
        }
        nordevik_device_verification_tv_phone = (TextView) activity.findViewById(getIdentifier("nordevik_device_verification_tv_phone", "id"));
        // The resource string is a format pattern that takes the shown phone as its one argument.
        nordevik_device_verification_tv_phone.setText(String.format(HYGameRes.instance().getString(activity, "nordevik_device_verification_msg1"), showPhone));

        nordevik_device_verification_et_code = (HYGameEditText) activity.findViewById(getIdentifier("nordevik_device_verification_et_code", "id"));

        nordevik_device_verification_tv_close = (TextView) activity.findViewById(getIdentifier("nordevik_device_verification_tv_close", "id"));
        HYGameClickTool.bind(nordevik_device_verification_tv_close, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });

        nordevik_device_verification_bt_getCode = (Button) activity.findViewById(getIdentifier("nordevik_device_verification_bt_getCode", "id"));
        HYGameClickTool.bind(nordevik_device_verification_bt_getCode, new Runnable() {
            @Override
            public void run() {
                // Disabling the button before the request stops a second tap from sending another
                // SMS. Every failure branch below turns it back on, while success leaves it off
                // until the countdown ends.
                nordevik_device_verification_bt_getCode.setEnabled(false);
                // The fixed "4" is passed as the SMS type argument to the web API.
                HYGameWebApi.getInstance().personalSendSms(activity, phone, "4", new HYGameWebResult() {
                    @Override
                    public void result(String res) {
                        // A null response is treated as a failed request to the host and is
                        // reported with the host error string.
                        if (res == null) {
                            nordevik_device_verification_bt_getCode.setEnabled(true);
                            HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_hosturl_error"), 2, HYGameToast.BOTTOM);
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(res);
                            // optBoolean gives false when "success" is absent, so a reply without
                            // it takes the failure branch and shows its "msg" field.
                            if (json.optBoolean("success")) {
                                startTimer();
                            } else {
                                nordevik_device_verification_bt_getCode.setEnabled(true);
                                HYGameUtils.showToastAtSDK(activity, json.optString("msg"), 2, HYGameToast.BOTTOM);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            nordevik_device_verification_bt_getCode.setEnabled(true);
                            HYGameUtils.showToastAtSDK(activity, "Code JSONException", 2, HYGameToast.BOTTOM);
                        }
                    }
                });
            }
        });

        nordevik_device_verification_bt_confirm = (Button) activity.findViewById(getIdentifier("nordevik_device_verification_bt_confirm", "id"));
        HYGameClickTool.bind(nordevik_device_verification_bt_confirm, new Runnable() {
            @Override
            public void run() {
                String code = nordevik_device_verification_et_code.getText().toString().trim();
                // The code is trimmed first, so a field holding only spaces counts as empty and no
                // request is sent.
                if (code.length() == 0) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_no_code"), 2, HYGameToast.BOTTOM);
                    return;
                }
                HYGameWebApi.getInstance().nordevikDeviceVerify(activity, username, phone, code, new HYGameWebResult() {
                    @Override
                    public void result(String res) {
                        if (res == null) {
                            HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_hosturl_error"), 2, HYGameToast.BOTTOM);
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(res);
                            if (json.optBoolean("success")) {
                                // The activity is asked to close before the callback runs, so the
                                // callback's work starts while this screen is already finishing.
                                activity.finish();
                                HYGameLoginCtrl.instance().getDeviceVerificationCb().complete();
                            } else {
                                HYGameUtils.showToastAtSDK(activity, json.optString("msg"), 2, HYGameToast.BOTTOM);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            HYGameUtils.showToastAtSDK(activity, "DeviceVerify JSONException", 2, HYGameToast.BOTTOM);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts a 60-tick countdown. The first tick fires after one second and then every second, and
     * each tick posts a message with arg1 0, so the button is changed on the handler's thread
     * rather than on the Timer thread.
     */
    private void startTimer() {
        timer = new Timer();
        timeCount = 60;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        }, 1000L, 1000L);
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * this view. From 60, the ticks show 59, 58 and so on; the 60th tick brings the count to 0,
     * cancels the timer and restores the enabled button with its normal text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 0 && activity != null) {
                timeCount--;
                if (timeCount <= 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    nordevik_device_verification_bt_getCode.setEnabled(true);
                    nordevik_device_verification_bt_getCode.setText(HYGameRes.instance().getString(activity, "nordevik_get_code"));
                } else {
                    nordevik_device_verification_bt_getCode.setText(String.format(HYGameRes.instance().getString(activity, "nordevik_get_code_second"), timeCount));
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is only logged, and every key returns false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("kxd", "KEYCODE_BACK");
            return false;
        }
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestory() {
        // Cancelling here stops the Timer thread, so no more ticks are posted once the view is
        // torn down.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public int getIdentifier(String name, String type) {
        // Looks up a resource by name in the activity's own package; Resources.getIdentifier
        // returns 0 when no such resource exists.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
