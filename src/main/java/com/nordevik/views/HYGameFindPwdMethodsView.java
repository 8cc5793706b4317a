/*
 * Lets the user choose a password recovery method. Each of the three text options starts a new
 * ContainerActivity whose extras carry an int "FUNCTION_CODE": 13 for the phone option, 14 for
 * email and 15 for server. It then finishes this activity, so the picker is replaced rather than
 * left underneath. The back icon only closes the picker. No state is kept beyond the activity
 * reference and the bound widgets.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameAppInfo;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;

public class HYGameFindPwdMethodsView implements IContainerView {
    private ContainerActivity activity = null;
    private ImageView nordevik_findpwd_methods_iv_back;
    private TextView nordevik_findpwd_methods_tv_phone;
    private TextView nordevik_findpwd_methods_tv_email;
    private TextView nordevik_findpwd_methods_tv_server;

    public HYGameFindPwdMethodsView(ContainerActivity activity, Bundle bundle) {
        this.activity = activity;
        activity.setContentView(getIdentifier("nordevik_findpwd_methods", "layout"));

        ImageView nordevik_findpwd_methods_logo = (ImageView) activity.findViewById(getIdentifier("nordevik_findpwd_methods_logo", "id"));
        // The logo bitmap follows the orientation at construction time.
        if (HYGameAppInfo.isLandscape(activity)) {
            nordevik_findpwd_methods_logo.setImageBitmap(HYGameUtils.getLandscapeLogoBitmap());
        } else {
            nordevik_findpwd_methods_logo.setImageBitmap(HYGameUtils.getPortaitLogoBitmap());
        }

        // Back closes the picker without opening another screen.
        nordevik_findpwd_methods_iv_back = (ImageView) activity.findViewById(getIdentifier("nordevik_findpwd_methods_iv_back", "id"));
        HYGameClickTool.bind(nordevik_findpwd_methods_iv_back, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });


        nordevik_findpwd_methods_tv_phone = (TextView) activity.findViewById(getIdentifier("nordevik_findpwd_methods_tv_phone", "id"));
        HYGameClickTool.bind(nordevik_findpwd_methods_tv_phone, new Runnable() {
            @Override
            public void run() {
                // The three option handlers differ only in the FUNCTION_CODE value. It is the only
                // data the new ContainerActivity receives, because the bundle passed to this
                // constructor is not forwarded.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 13);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                // Finishing after startActivity removes the picker, so leaving the next screen
                // does not come back here.
                activity.finish();
            }
        });

        nordevik_findpwd_methods_tv_email = (TextView) activity.findViewById(getIdentifier("nordevik_findpwd_methods_tv_email", "id"));
        HYGameClickTool.bind(nordevik_findpwd_methods_tv_email, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 14);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });

        nordevik_findpwd_methods_tv_server = (TextView) activity.findViewById(getIdentifier("nordevik_findpwd_methods_tv_server", "id"));
        HYGameClickTool.bind(nordevik_findpwd_methods_tv_server, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 15);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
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
