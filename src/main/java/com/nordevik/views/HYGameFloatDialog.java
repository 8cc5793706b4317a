/*
 * Shows the user-center float ball as a non-focusable dialog pinned to the left or right screen
 * edge. The constructor stores the side and a vertical ratio. onCreate inflates the view, sets the
 * icon, binds the tap and positions the window. setFloatIcon picks a bound or unbound icon for the
 * most recently logged-in stored account, and refreshFloat replaces the token used by later taps
 * and redraws that icon.
 */
package com.nordevik.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;

import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;

import java.util.Collections;
import java.util.List;

/**
 * 用户中心悬浮球
 */
public class HYGameFloatDialog extends Dialog {

    private WindowManager.LayoutParams params;

    private Activity activity;
    private ImageView nordevik_float_iv;
    private View view;
    /**
     * Read when the ball is tapped, not when the click is bound, so a token replaced through
     * setAccessToken or refreshFloat applies to the next tap.
     */
    private String accessToken;

    //1 左侧, 2 右侧
    private int position_x;
    //屏幕高度的比例
    private float position_y;

    private Point windowSize = new Point();

    public HYGameFloatDialog(Activity activity, int x, float y) {
        super(activity, HYGameRes.instance().getStyle(activity, "HYGame_Float_Dialog"));
        this.activity = activity;
        this.position_x = x;
        this.position_y = y;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void refreshFloat(String token) {
        this.accessToken = token;
        setFloatIcon();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏导航栏和状态栏
        View decorView = getWindow().getDecorView();
        // The dialog has its own window and decor view, so these flags are set here, apart from
        // the host activity's.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        view = LayoutInflater.from(activity).inflate(HYGameRes.instance().getLayoutId(activity, "nordevik_float_view"), null);
        setContentView(view);
        nordevik_float_iv = (ImageView) view.findViewById(HYGameRes.instance().getId(activity, "nordevik_float_iv"));
        setFloatIcon();

        // A tap opens ContainerActivity with FUNCTION_CODE 6 and the current token.
        // overridePendingTransition(0, 0) removes the opening animation.
        HYGameClickTool.bind(nordevik_float_iv, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 6);
                bundle.putString("HYGame_AccessToken", accessToken);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        });

        // Back presses do not dismiss the ball.
        setCancelable(false);

        Window window = getWindow();
        params = window.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE leaves key input with the game, and FLAG_NOT_TOUCH_MODAL lets touches
        // outside the ball reach the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        if (position_x == 2) {
            params.gravity = Gravity.RIGHT | Gravity.TOP;
        } else {
            params.gravity = Gravity.LEFT | Gravity.TOP;
        }

        Display display = window.getWindowManager().getDefaultDisplay();
        windowSize.x = display.getWidth();
        windowSize.y = display.getHeight();
        Log.d("kxd", "float windowSize.x = " + windowSize.x + ", windowSize.y = " + windowSize.y);

        // With LEFT or RIGHT gravity, x 0 sits flush against the chosen edge.
        params.x = 0;
        // Scales the height left after the 48dp ball. For example, a 1080px display at density 3
        // (48dp = 144px) with position_y 0.5 gives y = (1080 - 144) * 0.5 = 468. So 0 keeps the
        // ball at the top, and 1 rests it on the bottom edge.
        params.y = (int) ((windowSize.y - HYGameUtils.Dp2Px(activity, 48)) * position_y);
        window.setAttributes(params);
    }

    //已绑定手机的账号用 float_normal.png, 未绑定用 float_unbind.png
    private void setFloatIcon() {
        // Guards against refreshFloat running before onCreate has found the image view.
        if (nordevik_float_iv == null) return;
        boolean isBind = false;
        List<HYGameUserInfo> userList = UserDBManager.getInstance().getAllUserInfo();
        if (userList != null) {
            // After sorting, index 0 is the account with the latest logintime.
            Collections.sort(userList);
            isBind = userList.get(0).isBind();
        }
        String full_path = HYGameSettings.instance().gameActivity.getFilesDir() + "/sjsdk";
        Bitmap bitmap = BitmapFactory.decodeFile(full_path + (isBind ? "/float_normal.png" : "/float_unbind.png"));
        // If the icon file is missing, the image view keeps what it showed before.
        if (bitmap != null) {
            nordevik_float_iv.setImageBitmap(bitmap);
        }
    }
}
