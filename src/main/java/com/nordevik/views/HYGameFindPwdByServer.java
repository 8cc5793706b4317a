/*
 * Screen for recovering a password through the server option. It sets the layout and the logo for
 * the current orientation, and its only action, the confirm button, closes the hosting activity.
 * It keeps no state beyond the activity reference. onKeyDown and onBackPressed return false, and
 * the other IContainerView callbacks are empty.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameAppInfo;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;

public class HYGameFindPwdByServer implements IContainerView {

    private ContainerActivity activity = null;

    public HYGameFindPwdByServer(ContainerActivity activity, Bundle bundle) {
        this.activity = activity;
        // The layout and ids are resolved by name at runtime through getIdentifier, so renaming
        // them in XML fails only at run time.
        activity.setContentView(getIdentifier("nordevik_findpwd_by_server", "layout"));

        ImageView nordevik_findpwd_byserver_logo = (ImageView) activity.findViewById(getIdentifier("nordevik_findpwd_byserver_logo", "id"));
        if (HYGameAppInfo.isLandscape(activity)) {
            nordevik_findpwd_byserver_logo.setImageBitmap(HYGameUtils.getLandscapeLogoBitmap());
        } else {
            nordevik_findpwd_byserver_logo.setImageBitmap(HYGameUtils.getPortaitLogoBitmap());
        }

        Button nordevik_findpwd_byserver_bt_confirm = (Button) activity.findViewById(getIdentifier("nordevik_findpwd_byserver_bt_confirm", "id"));
        HYGameClickTool.bind(nordevik_findpwd_byserver_bt_confirm, new Runnable() {
            @Override
            public void run() {
                // The method picker finishes itself after launching this screen, so closing here
                // does not return to the picker.
                activity.finish();
            }
        });

    }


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

    }

    @Override
    public void onResume() {

    }

    @Override
    public int getIdentifier(String name, String type) {
        // Resolves a resource id by name and type in the app's own package; returns 0 when none
        // matches.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
