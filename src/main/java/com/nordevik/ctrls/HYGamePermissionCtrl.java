/*
 * Runs the storage-permission prompt only while a saved flag says it has not run yet, then signals
 * the caller through HYGamePermissionFinished. requestPermission stores the activity and callback,
 * reads the "permission_requested" flag from private SharedPreferences, and checkSavePermission
 * decides. Once asked, or with a target or device API level below 23, it finishes at once; if the
 * permission is missing it shows an optional notice and requests WRITE_EXTERNAL_STORAGE after a
 * delay. The host activity must pass its onRequestPermissionsResult on to this class, because for
 * request code 40 the callback fires only from there.
 */
package com.nordevik.ctrls;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nordevik.interfaces.HYGamePermissionFinished;
import com.nordevik.utils.HYGameImp;
import com.nordevik.views.HYGameToast;

import java.util.Timer;
import java.util.TimerTask;

public class HYGamePermissionCtrl {
    public static HYGamePermissionCtrl model;
    private String sp_file_name = "hy_permission_info";
    private SharedPreferences sp_privacy;
    private Activity activity;
    /**
     * Reloaded from preferences on every requestPermission call; true means the prompt path has
     * already run once.
     */
    private Boolean permission_requested = false;
    /**
     * Kept so the notice can be dismissed when the permission result comes back.
     */
    private HYGameToast toast;

    private HYGamePermissionFinished permissionFinished;

    public static HYGamePermissionCtrl instance() {
        if (model == null) {
            model = new HYGamePermissionCtrl();
        }
        return model;
    }

    /**
     * Must run before onRequestPermissionsResult, which calls the callback stored here.
     */
    public void requestPermission(Activity activity, HYGamePermissionFinished permissionFinished) {
        this.activity = activity;
        this.permissionFinished = permissionFinished;

        if (sp_privacy == null) {
            sp_privacy = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        }
        permission_requested = getPermissionStatus(activity);
        checkSavePermission();

    }

    private String[] save_permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * A missing permission with a non-empty file-access message from HYGameImp shows that message
     * first; a permission already granted finishes at once.
     */
    private void checkSavePermission() {
        int sdk_version = activity.getApplicationInfo().targetSdkVersion;
        Log.d("kxd", "hygame targetSdkVersion = " + sdk_version + ", permission_requested = " + permission_requested);
        if (!permission_requested) {
            //需要申请
            if (sdk_version < Build.VERSION_CODES.M) {
                Log.d("kxd", "hygame checkPermission   1");
                permissionFinished.onPermissionFinished();
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Log.d("kxd", "hygame checkPermission   2");
                    permissionFinished.onPermissionFinished();
                } else {
                    Log.d("kxd", "hygame checkPermission   3");
                    if (ContextCompat.checkSelfPermission(activity, save_permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                        if (HYGameImp.instance().getFileAccessMessage() != null && !HYGameImp.instance().getFileAccessMessage().equals("")) {
                            toast = new HYGameToast(activity, HYGameImp.instance().getFileAccessMessage(), 2, HYGameToast.TOP_TOP, false);
                            toast.show();
                        }

                        // The system request is made 1500 ms after the notice appears; the task
                        // runs on the timer's own thread and cancels the timer after its one run.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Request code 40 must match the case in
                                // onRequestPermissionsResult, or the callback never fires.
                                ActivityCompat.requestPermissions(activity, save_permissions, 40);
                                timer.cancel();
                            }
                        }, 1500);
                    } else {
                        permissionFinished.onPermissionFinished();
                    }
                }
            }
            // The flag is saved as soon as this branch runs, before the user answers, so later
            // calls go straight to onPermissionFinished whether or not the permission was granted.
            savePermissionStatus(activity, true);
        } else {
            permissionFinished.onPermissionFinished();
        }
    }

    /**
     * Only request code 40 is handled, and it finishes the same way whatever grantResults holds;
     * other codes are ignored.
     */
    public void onRequestPermissionsResult(int request_code, String[] permissions, int[] grantResults) {
        Log.e("kxd", "hygame requestCode = " + request_code + ", permissions.num = " + permissions.length + ", grantResults.num = " + grantResults.length);
        switch (request_code) {
            case 40:
                permissionFinished.onPermissionFinished();
                if (toast != null) toast.dismiss();
                break;
        }
    }


    private void savePermissionStatus(Activity activity, boolean is_request) {
        if (sp_privacy == null) {
            sp_privacy = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        }
        // commit() writes the preference synchronously and blocks until it is stored.
        sp_privacy.edit().putBoolean("permission_requested", is_request).commit();
    }

    private boolean getPermissionStatus(Activity activity) {
        if (sp_privacy == null) {
            sp_privacy = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        }
        return sp_privacy.getBoolean("permission_requested", false);
    }
}
