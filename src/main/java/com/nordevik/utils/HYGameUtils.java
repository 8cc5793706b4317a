/*
 * Static helpers for toasts, local account records, timestamp formatting, logo loading, dp/px
 * conversion, screen size and package lookup. The toast helpers post to the UI thread, so any
 * thread may call them. createFile and checkUserLoginOnThisDevice share the sjsdk/device_users
 * directory: one writes a file named after the account, the other tests whether that file exists.
 * The logo loaders need HYGameSettings.gameActivity to be set.
 */
package com.nordevik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.nordevik.views.HYGameToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @desc: NordeVik 工具方法
 *
 */
public class HYGameUtils {

    //普通toast, time为秒数(>=3为长时间)
    public static void showToast(final Activity activity, final String msg, final int time) {
        // runOnUiThread runs at once when already on the UI thread and otherwise queues the
        // runnable, so callers on worker threads are covered.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the two platform durations exist, so time 2 shows as long as time 0, and
                // time 10 as long as time 3.
                Toast.makeText(activity, msg, time >= 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    //SDK样式的toast, position见HYGameToast
    public static void showToastAtSDK(final Activity activity, final String msg, final int time, final int position) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HYGameToast toast = new HYGameToast(activity, msg, time, position, true);
                toast.show();
            }
        });
    }

    //将新账号密码保存成图片
    public static void createPic(Activity activity, String username, String password, String title) {
        // Draws on a fixed 720x400 canvas at absolute pixel positions with no wrapping, so long
        // values run past the right edge.
        int width = 720;
        int height = 400;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        canvas.drawText(title, 40, 80, paint);
        paint.setTextSize(32);
        canvas.drawText("账号: " + username, 40, 180, paint);
        canvas.drawText("密码: " + password, 40, 250, paint);
        paint.setColor(Color.GRAY);
        paint.setTextSize(24);
        canvas.drawText(timeStampToDate(System.currentTimeMillis(), null), 40, 340, paint);

        // getExternalFilesDir returns null when external storage is unavailable, and the image
        // then goes to internal storage instead.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), "sjsdk/pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Appending the current millis keeps repeated saves for the same username from overwriting
        // each other.
        File file = new File(dir, username + "_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            Log.d("kxd", "createPic saved: " + file.getAbsolutePath());
        } catch (IOException e) {
            // Failures are only logged; the method returns nothing, so callers cannot tell whether
            // the image was written.
            e.printStackTrace();
            Log.d("kxd", "createPic failed: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //记录在本设备登录过的账号
    public static void createFile(Activity activity, String content, String name) {
        // Creates the directory on first use. The content is written, but
        // checkUserLoginOnThisDevice only tests whether the file exists.
        File dir = new File(activity.getFilesDir(), "sjsdk/device_users");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // An existing file with this name is truncated and rewritten, so recording the same
            // account twice leaves one file.
            out = new FileOutputStream(new File(dir, name));
            out.write(content.getBytes("UTF-8"));
            Log.d("kxd", "createFile: " + name);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //账号是否在本设备登录过
    public static boolean checkUserLoginOnThisDevice(Activity activity, String name) {
        File file = new File(new File(activity.getFilesDir(), "sjsdk/device_users"), name);
        Log.d("kxd", "checkUserLoginOnThisDevice " + name + " = " + file.exists());
        return file.exists();
    }

    /**
     * A fresh SimpleDateFormat per call means no instance is shared between threads. Formatting
     * uses the device's default locale and time zone.
     */
    public static String timeStampToDate(long timeStamp, String pattern) {
        if (pattern == null) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(timeStamp));
    }

    public static Bitmap getLandscapeLogoBitmap() {
        // decodeFile returns null when the file is missing or cannot be decoded, so callers get a
        // null Bitmap then.
        return BitmapFactory.decodeFile(HYGameSettings.instance().gameActivity.getFilesDir() + "/sjsdk/logo_landscape.png");
    }

    public static Bitmap getPortaitLogoBitmap() {
        return BitmapFactory.decodeFile(HYGameSettings.instance().gameActivity.getFilesDir() + "/sjsdk/logo_portrait.png");
    }

    public static int Dp2Px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }

    public static int Px2Dp(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 27px at density 2.75 is about 9.82, and adding 0.5 truncates
        // to 10.
        return (int) (px / scale + 0.5f);
    }

    public static int getPhoneHeightPixels(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics counts the full display, including areas such as the navigation bar.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static int getPhoneWidthPixels(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }

    public static boolean checkAppInstalledByBundleId(Context context, String bundleId) {
        if (bundleId == null || bundleId.equals("")) {
            return false;
        }
        try {
            // Flag 0 asks for no extra data; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(bundleId, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
