/*
 * Full-screen host for an IContainerView, sharing ContainerActivity's immersive handling and its
 * forwarding of lifecycle, key, back, activity-result and permission events. Its createView reads
 * FUNCTION_CODE but assigns no view. The forwarding methods, starting with onResume, call through
 * the view field, so the field must hold a view before the first resume.
 */
package com.nordevik.views.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.nordevik.interfaces.IContainerView;

public class HYGameFullScreenActivity extends FragmentActivity {
    /**
     * The hosted screen that every forwarding method calls into.
     */
    private IContainerView view;

    /**
     * 隐藏底部虚拟按钮
     */
    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("kxd","HYGameFullScreenActivity onCreate");
        hideBottomUIMenu();
        Bundle bundle = getIntent().getExtras();
        createView(bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("kxd","HYGameFullScreenActivity onPause");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("kxd","HYGameFullScreenActivity onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("kxd","HYGameFullScreenActivity onStop");
    }

    @Override
    protected void onResume() {
        Log.d("kxd","HYGameFullScreenActivity onResume");
        hideBottomUIMenu();
        // The view is resumed before the activity's own onResume.
        view.onResume();
        super.onResume();
    }

    private void createView(Bundle bundle){
        if(view == null){
            bundle.getInt("FUNCTION_CODE");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True from the view permits the default key handling; false skips it and reports the key
        // unhandled.
        if(view.onKeyDown(keyCode,event)){
            return super.onKeyDown(keyCode,event);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // True means the view consumed back; otherwise the default behaviour finishes the
        // activity.
        if(view.onBackPressed()){
            return;
        }
        super.onBackPressed();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Delivered after FragmentActivity's own dispatch of the result.
        view.onResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        view.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    protected void onDestroy() {
        // The view is released before the activity's own teardown.
        view.onDestory();
        super.onDestroy();
    }

}
