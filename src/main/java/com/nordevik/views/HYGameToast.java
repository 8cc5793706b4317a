/*
 * Shows a short message in a dialog window placed at one of four vertical positions, and can close
 * itself after a delay. The constructor only stores the message, the duration in seconds, the
 * position code and the auto-dismiss flag. The layout, text, window placement and timer are all
 * set up in onCreate, which runs when the dialog is first shown. When auto-dismiss is on, a
 * one-shot Timer dismisses the dialog on its own thread after the given seconds and then cancels
 * itself.
 */
package com.nordevik.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nordevik.tools.HYGameRes;

import java.util.Timer;
import java.util.TimerTask;

public class HYGameToast extends Dialog {

    /**
     * Position codes read by onCreate; any other value falls into the default branch and is placed
     * like CENTER.
     */
    public static final int TOP_TOP = 0;//屏幕顶部
    public static final int TOP = 1;//顶部
    public static final int CENTER = 2;//中间
    public static final int BOTTOM = 3;// 底部

    private final Activity activity;
    private String msg;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Display time in whole seconds; onCreate multiplies it by 1000 for Timer.schedule.
     */
    private int time;
    private View view;
    private TextView juhe_toast_tv;
    private WindowManager.LayoutParams params;
    private final Point windowSize = new Point();
    private int position;

    private boolean needAutoDismiss;

    /**
     * toast弹出的构造
     *
     * @param activity          值为 {@link Context 对象}
     * @param msg               toast里的文字信息
     * @param time              toast的显示时间
     * @param position          toast所在的位置
     * @param needAutoDismiss   是否需要进行自动消失
     */
    public HYGameToast(Activity activity, String msg, int time, int position, boolean needAutoDismiss) {
        // The dialog theme is resolved by name at run time through HYGameRes, not through a
        // generated resource constant.
        super(activity, HYGameRes.instance().getStyle(activity, "HYGame_Dialog"));
        this.activity = activity;
        this.msg = msg;
        this.time = time;
        this.position = position;
        this.needAutoDismiss = needAutoDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides both the navigation bar and the status bar on the dialog's own decor view, so
        // showing this window keeps those bars hidden.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        view = LayoutInflater.from(activity).inflate(HYGameRes.instance().getLayoutId(activity, "nordevik_toast"), null);

        setContentView(view);
        juhe_toast_tv = view.findViewById(HYGameRes.instance().getId(activity, "nordevik_toast_tv"));
        juhe_toast_tv.setText(msg);
        // Not cancelable, so the back key and outside touches do not close it; only dismiss() from
        // the timer or the caller does.
        setCancelable(false);
        Window window = getWindow();
        params = window.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // With TOP gravity, params.y is an offset in pixels down from the top edge, so the switch
        // below picks the distance from the top.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        Display display = window.getWindowManager().getDefaultDisplay();
        windowSize.x = display.getWidth();
        windowSize.y = display.getHeight();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Example on a display 1080 pixels high: TOP gives y = 100, CENTER 540, BOTTOM 940,
        // TOP_TOP 0; CENTER puts the toast's top edge, not its middle, at half height.
        switch (position) {
            case HYGameToast.TOP:
                params.y = 100;
                break;
            case HYGameToast.CENTER:
                params.y = display.getHeight() / 2;
                break;
            case HYGameToast.BOTTOM:
                params.y = display.getHeight() - 140;
                break;
            case TOP_TOP:
                params.y = 0;
                break;
            default:
                params.y = display.getHeight() / 2;
                break;
        }
        Log.d("kxd", "toast windowSize.x = " + windowSize.x);
        Log.d("kxd", "toast windowSize.y = " + windowSize.y);
        Log.d("kxd", "toast params.width = " + params.width);
        Log.d("kxd", "toast params.height = " + params.height);
        Log.d("kxd", "toast params.x = " + params.x);
        Log.d("kxd", "toast params.y = " + params.y);
        // The offsets above take effect only once the changed params are written back to the
        // window.
        window.setAttributes(params);


        // When needAutoDismiss is false no timer is created and the caller has to dismiss the
        // toast.
        if (needAutoDismiss) {
            // Runs on the Timer's own thread; the isShowing check skips dismiss() when the dialog
            // was already closed.
            timerTask = new TimerTask() {
                public void run() {
                    Log.d("kxd", "toast TimerTask dismiss 1");
                    if (isShowing()) {
                        Log.d("kxd", "toast TimerTask dismiss 2");
                        dismiss();
                    }
                    // Cancelling ends this toast's Timer thread, since each shown toast creates
                    // its own one-shot Timer.
                    timer.cancel();
                }
            };
            timer = new Timer();
            // Example: time = 2 schedules the task 2000 ms after onCreate.
            timer.schedule(timerTask, time * 1000);
        }
    }
}
