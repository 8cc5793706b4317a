/*
 * Shows a floating age-rating icon whose image is downloaded from a URL and which sits at a
 * fraction of the screen size; tapping it opens ContainerActivity to show the related content URL.
 * onCreate inflates the layout, starts setImageURL on a background thread, binds the click, then
 * sets up the window and its position. The download thread passes the decoded bitmap to the
 * handler, which sets it on the image view on the handler's thread. The window flags keep focus
 * and outside touches with the activity underneath.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nordevik.tools.HYGameClickTool;
import com.nordevik.views.activitys.ContainerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HYGameAgeTipsIcon extends Dialog {

    /**
     * 悬浮窗口
     */
    private android.view.WindowManager.LayoutParams params;

    private ImageView age_fit_iv ;
    private Activity activity;

    private View view;
    private String jh_image_url;
    private String jh_content_url;
    /**
     * Fractions of the screen width and height, not pixels; onCreate multiplies them by the
     * display size.
     */
    private Double jh_x;
    private Double jh_y;

    private Point windowSize = new Point();

    public HYGameAgeTipsIcon(Activity activity, String jh_image_url, String jh_content_url, Double jh_x, Double jh_y){
        // The dialog style is looked up by name at runtime, as are the layout and view id below;
        // Resources.getIdentifier returns 0 when no resource has that name.
        super(activity, activity.getResources().getIdentifier("HYGame_AgeTips_Dialog", "style", activity.getPackageName()));
        this.activity = activity;
        this.jh_image_url = jh_image_url;
        this.jh_content_url = jh_content_url;
        this.jh_x = jh_x;
        this.jh_y = jh_y;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏导航栏和状态栏
        View decorView = getWindow().getDecorView();
        // These flags apply to the dialog's own window, so the icon does not bring back the bars
        // the game may have hidden.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        decorView.setSystemUiVisibility(uiOptions);

        view = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("nordevik_age_tips_dialog", "layout", activity.getPackageName()), null);
        setContentView(view);
        Log.d("kxd","jh_image_url = "+jh_image_url);
        // The image view must be found before setImageURL starts, because the handler writes the
        // downloaded bitmap into this field.
        age_fit_iv = (ImageView)findViewById(activity.getResources().getIdentifier("nordevik_age_tips_iv", "id",activity.getPackageName()));
        setImageURL(jh_image_url);

        HYGameClickTool.bind(age_fit_iv, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // HYGameAgeTipsPage reads the content URL back from the intent under this same
                // key.
                bundle.putInt("FUNCTION_CODE", 11);
                bundle.putString("NORDEVIK_AGE_FIT_URL", jh_content_url);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                // Passing 0 for both animations makes the activity switch happen with no
                // transition.
                activity.overridePendingTransition(0,0);
            }
        });

        // Not cancelable, so the back key and outside taps do not dismiss the icon.
        setCancelable(false);

        Window window = getWindow();
        params = window.getAttributes();

        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input with the activity, and NOT_TOUCH_MODAL lets touches
        // outside the icon reach the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // With top-left gravity, params.x and params.y become pixel offsets from the top-left
        // corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        //按屏幕尺寸的比例计算图标位置
        Display display = window.getWindowManager().getDefaultDisplay();
        windowSize.x = display.getWidth();
        windowSize.y = display.getHeight();


        Log.d("kxd","windowSize.x = "+windowSize.x);
        Log.d("kxd","windowSize.y = "+windowSize.y);

        // Example: a 1920 by 1080 display with jh_x 0.05 and jh_y 0.3 gives 96.0 and 324.0. The
        // int casts below truncate any fraction. A null jh_x or jh_y throws NullPointerException
        // when unboxed here.
        double po_x = windowSize.x*jh_x;
        double po_y = windowSize.y*jh_y;
        params.x = (int)po_x;
        params.y = (int)po_y;

        window.setAttributes(params);

    }

    /**
     * Opens a GET connection off the main thread with a 10 second connect timeout. Only an HTTP
     * 200 response is decoded, and it is sent as what 1 with the bitmap. Other status codes send 2
     * and an IOException sends 3.
     */
    public void setImageURL(final String path) {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory
                                .decodeStream(inputStream);
                        // Message.obtain takes a message from the shared pool instead of
                        // allocating a new one.
                        Message msg = Message.obtain();
                        msg.obj = bitmap;
                        msg.what = 1;
                        handler.sendMessage(msg);
                        // The stream is closed after the message is queued; decodeStream has
                        // already read it by then.
                        inputStream.close();
                    } else {
                        handler.sendEmptyMessage(2);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        }.start();

    }

    /**
     * The handler is bound to the Looper of the thread that builds the dialog. Only what 1 changes
     * the view, so on codes 2 and 3 the image view keeps whatever the layout gave it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                Bitmap bitmap = (Bitmap) msg.obj;
                age_fit_iv.setImageBitmap(bitmap);
            }
        }
    };
}
