/*
 * Resets an account password with a phone verification code, as a screen hosted inside a
 * ContainerActivity through IContainerView. The constructor inflates the layout, finds every
 * widget by resource name through getIdentifier, and binds the click handlers. The get-code button
 * asks HYGameLoginCtrl to send a code and, on success, starts a 60-second countdown. The confirm
 * button checks the fields locally, calls HYGameWebApi, and closes the activity two seconds after
 * a successful reply. The countdown runs on a java.util.Timer thread and posts messages to a
 * Handler, which updates the button; onDestory cancels that timer.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

import com.nordevik.ctrls.HYGameLoginCtrl;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameAppInfo;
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

public class HYGameFindPwdByPhone implements IContainerView {
    private ContainerActivity activity = null;

    private HYGameEditText nordevik_findpwd_byphone_et_phone;
    private HYGameEditText nordevik_findpwd_byphone_et_code;
    private HYGameEditText nordevik_findpwd_byphone_et_pwd1;
    private HYGameEditText nordevik_findpwd_byphone_et_pwd2;
    private Button nordevik_findpwd_byphone_bt_getCode;
    private Button nordevik_findpwd_byphone_bt_cancel;
    private Button nordevik_findpwd_byphone_bt_confirm;
    private ImageView nordevik_findpwd_byphone_iv_eye1;
    private ImageView nordevik_findpwd_byphone_iv_eye2;

    /**
     * Countdown timer behind the get-code button; null before the first countdown, after it ends
     * and after onDestory.
     */
    private Timer timer;
    /**
     * Seconds left on the countdown; startTimer sets it to 60 and each handler message lowers it
     * by one.
     */
    private int timeCount;

    public HYGameFindPwdByPhone(ContainerActivity activity, Bundle bundle) {
        this.activity = activity;
        // Layouts, ids and drawables are resolved by name at runtime, so renaming one in XML
        // breaks the lookup with no compile error.
        activity.setContentView(getIdentifier("nordevik_findpwd_by_phone", "layout"));

        ImageView nordevik_findpwd_byphone_logo = (ImageView) activity.findViewById(getIdentifier("nordevik_findpwd_byphone_logo", "id"));
        // The logo bitmap follows the orientation at construction time.
        if (HYGameAppInfo.isLandscape(activity)) {
            nordevik_findpwd_byphone_logo.setImageBitmap(HYGameUtils.getLandscapeLogoBitmap());
        } else {
            nordevik_findpwd_byphone_logo.setImageBitmap(HYGameUtils.getPortaitLogoBitmap());
        }

        nordevik_findpwd_byphone_et_phone = (HYGameEditText) activity.findViewById(getIdentifier("nordevik_findpwd_byphone_et_phone", "id"));
        nordevik_findpwd_byphone_et_code = (HYGameEditText) activity.findViewById(getIdentifier("nordevik_findpwd_byphone_et_code", "id"));
        nordevik_findpwd_byphone_et_pwd1 = (HYGameEditText) activity.findViewById(getIdentifier("nordevik_findpwd_byphone_et_pwd1", "id"));
        nordevik_findpwd_byphone_et_pwd2 = (HYGameEditText) activity.findViewById(getIdentifier("nordevik_findpwd_byphone_et_pwd2", "id"));
        // Both password fields start masked. The eye handlers treat every transformation other
        // than HideReturnsTransformationMethod as masked.
        nordevik_findpwd_byphone_et_pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        nordevik_findpwd_byphone_et_pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());

        nordevik_findpwd_byphone_bt_getCode = (Button) activity.findViewById(getIdentifier("nordevik_findpwd_byphone_bt_getCode", "id"));
        HYGameClickTool.bind(nordevik_findpwd_byphone_bt_getCode, new Runnable() {
            @Override
            public void run() {
                // Disabled before the request so repeated taps cannot ask for several codes. It is
                // re-enabled only on failure or when the countdown reaches zero.
                nordevik_findpwd_byphone_bt_getCode.setEnabled(false);
                // The phone is only trimmed here; the empty and 11-character checks happen only on
                // confirm.
                HYGameLoginCtrl.instance().findPwdByPhoneCode(activity,nordevik_findpwd_byphone_et_phone.getText().toString().trim(), new HYGameCommonResult() {
                    @Override
                    public void onSuccess(String info) {
                        // On success the button stays disabled and the countdown relabels it every
                        // second.
                        startTimer();
                    }

                    @Override
                    public void onFailed(String info) {
                        nordevik_findpwd_byphone_bt_getCode.setEnabled(true);
                        HYGameUtils.showToastAtSDK(activity, info, 2, HYGameToast.BOTTOM);
                    }
                });
            }
        });

        nordevik_findpwd_byphone_bt_cancel = (Button) activity.findViewById(getIdentifier("nordevik_findpwd_byphone_bt_cancel", "id"));
        HYGameClickTool.bind(nordevik_findpwd_byphone_bt_cancel, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });

        nordevik_findpwd_byphone_bt_confirm = (Button) activity.findViewById(getIdentifier("nordevik_findpwd_byphone_bt_confirm", "id"));
        HYGameClickTool.bind(nordevik_findpwd_byphone_bt_confirm, new Runnable() {
            @Override
            public void run() {
                // Checks run in order and stop at the first failure with a toast: phone empty,
                // phone not 11 characters, code empty, either password empty, passwords differ,
                // length outside 6 to 20. For example, a 10-digit phone shows the error_phone
                // toast and sends nothing. The phone length is measured untrimmed, but the value
                // sent is trimmed.
                if (nordevik_findpwd_byphone_et_phone.getText().toString().length() == 0) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_no_phone"), 2, HYGameToast.BOTTOM);
                    return;
                }

                if (nordevik_findpwd_byphone_et_phone.getText().toString().length() != 11) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_error_phone"), 2, HYGameToast.BOTTOM);
                    return;
                }

                if (nordevik_findpwd_byphone_et_code.getText().toString().length() == 0) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_no_code"), 2, HYGameToast.BOTTOM);
                    return;
                }

                if (nordevik_findpwd_byphone_et_pwd1.getText().toString().length() == 0) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_no_password"), 2, HYGameToast.BOTTOM);
                    return;
                }

                if (nordevik_findpwd_byphone_et_pwd2.getText().toString().length() == 0) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_no_password"), 2, HYGameToast.BOTTOM);
                    return;
                }

                if (!nordevik_findpwd_byphone_et_pwd1.getText().toString().equals(nordevik_findpwd_byphone_et_pwd2.getText().toString())) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_password_diff"), 2, HYGameToast.BOTTOM);
                    return;
                }

                // Lengths 6 to 20 inclusive pass. Both 5 and 21 are rejected with the same
                // too-short message.
                if (nordevik_findpwd_byphone_et_pwd1.getText().toString().length() < 6 || nordevik_findpwd_byphone_et_pwd1.getText().toString().length() > 20) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_password_length_too_short"), 2, HYGameToast.BOTTOM);
                    return;
                }

                // Phone and code are trimmed, but the password is sent exactly as typed, so
                // leading or trailing spaces become part of it.
                HYGameWebApi.getInstance().personalFindPwdForPhone(activity,
                        nordevik_findpwd_byphone_et_phone.getText().toString().trim(),
                        nordevik_findpwd_byphone_et_pwd1.getText().toString(),
                        nordevik_findpwd_byphone_et_code.getText().toString().trim(),
                        new HYGameWebResult() {
                            @Override
                            public void result(String res) {
                                // A null response means the request got no reply from the host,
                                // shown as a host URL error.
                                if (res == null) {
                                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_hosturl_error"), 2, HYGameToast.BOTTOM);
                                } else {
                                    try {
                                        JSONObject json = new JSONObject(res);
                                        // optBoolean yields false when "success" is missing or not
                                        // a boolean. Such a reply shows "msg", which is empty if
                                        // absent.
                                        if (!json.optBoolean("success")) {
                                            HYGameUtils.showToastAtSDK(activity, json.optString("msg"), 2, HYGameToast.BOTTOM);
                                        } else {
                                            HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_find_pwd_success"), 2, HYGameToast.CENTER);
                                            // A separate local timer, not the countdown field. It
                                            // waits 2000 ms so the success toast can be seen, and
                                            // onDestory does not cancel it.
                                            final Timer timer = new Timer();
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    // TimerTask runs on the timer's own thread, so
                                                    // finish is posted to the UI thread.
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            activity.finish();
                                                        }
                                                    });
                                                    // Cancelling from inside its own task ends this
                                                    // one-shot timer's thread.
                                                    timer.cancel();
                                                }
                                            }, 2000);
                                        }
                                    } catch (JSONException e) {
                                        // A response that is not valid JSON only shows a generic
                                        // toast.
                                        e.printStackTrace();
                                        HYGameUtils.showToastAtSDK(activity, "Code JSONException", 2, HYGameToast.BOTTOM);
                                    }
                                }
                            }
                        });

            }
        });

        nordevik_findpwd_byphone_iv_eye1 = (ImageView) activity.findViewById(getIdentifier("nordevik_findpwd_byphone_iv_eye1", "id"));
        HYGameClickTool.bind(nordevik_findpwd_byphone_iv_eye1, new Runnable() {
            @Override
            public void run() {
                // Toggles only the first password field. A visible field is masked and shows the
                // closed-eye icon; a masked one is revealed and shows the open-eye icon.
                TransformationMethod method = nordevik_findpwd_byphone_et_pwd1.getTransformationMethod();
                if (method == HideReturnsTransformationMethod.getInstance()) {
                    nordevik_findpwd_byphone_iv_eye1.setImageResource(getIdentifier("nordevik_eye_close", "drawable"));
                    nordevik_findpwd_byphone_et_pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    nordevik_findpwd_byphone_iv_eye1.setImageResource(getIdentifier("nordevik_eye_open", "drawable"));
                    nordevik_findpwd_byphone_et_pwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        nordevik_findpwd_byphone_iv_eye2 = (ImageView) activity.findViewById(getIdentifier("nordevik_findpwd_byphone_iv_eye2", "id"));
        HYGameClickTool.bind(nordevik_findpwd_byphone_iv_eye2, new Runnable() {
            @Override
            public void run() {
                // Same toggle as the first eye, applied to the confirmation field.
                TransformationMethod method = nordevik_findpwd_byphone_et_pwd2.getTransformationMethod();
                if (method == HideReturnsTransformationMethod.getInstance()) {
                    nordevik_findpwd_byphone_iv_eye2.setImageResource(getIdentifier("nordevik_eye_close", "drawable"));
                    nordevik_findpwd_byphone_et_pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    nordevik_findpwd_byphone_iv_eye2.setImageResource(getIdentifier("nordevik_eye_open", "drawable"));
                    nordevik_findpwd_byphone_et_pwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

    }

    /**
     * The first tick comes after 1 s, then one every 1 s. Ticks run on the Timer thread, so they
     * only send a message and leave the button changes to the handler.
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
     * A no-argument Handler binds to the looper of the thread that constructs this view, so
     * handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 0 is the only message kind sent. Trace: timeCount 60 shows 59 after the first
            // message, down to 1. The sixtieth message reaches 0, cancels the timer and restores
            // the enabled get-code label.
            if (msg.arg1 == 0 && activity != null) {
                timeCount--;
                if (timeCount <= 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    nordevik_findpwd_byphone_bt_getCode.setEnabled(true);
                    nordevik_findpwd_byphone_bt_getCode.setText(HYGameRes.instance().getString(activity,"nordevik_get_code"));
                } else {
                    // The nordevik_get_code_second string must hold one integer format
                    // placeholder, or String.format throws.
                    nordevik_findpwd_byphone_bt_getCode.setText(String.format(HYGameRes.instance().getString(activity,"nordevik_get_code_second"), timeCount));
                }
            }
        }
    };


    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent e) {
        // Both branches return false; the back key is only logged.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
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
        // Stops countdown ticks so no message reaches the handler after teardown.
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
        // Looks up a resource id by name and type in the app's own package; returns 0 when no such
        // resource exists.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
