/*
 * Hosts one SDK screen per launch: it picks an IContainerView implementation from the intent's
 * FUNCTION_CODE extra and forwards lifecycle, key, back, activity-result and permission events to
 * it. The view is built once, in onCreate, after immersive mode is applied. Every forwarding
 * method dereferences it, so the launching intent must carry extras with a FUNCTION_CODE from 1 to
 * 16. For example, HYGamelPrivacyTipsDialog sends 3 with a URL and title to show an agreement
 * page.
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
import com.nordevik.views.HYGameAgeTipsPage;
import com.nordevik.views.HYGameAgreementView;
import com.nordevik.views.HYGameAutoLoginView;
import com.nordevik.views.HYGameDefaultLoginView;
import com.nordevik.views.HYGameDeviceVerificationView;
import com.nordevik.views.HYGameFindPwdByEmail;
import com.nordevik.views.HYGameFindPwdByPhone;
import com.nordevik.views.HYGameFindPwdByServer;
import com.nordevik.views.HYGameFindPwdMethodsView;
import com.nordevik.views.HYGameFindPwdView;
import com.nordevik.views.HYGameFunctionView;
import com.nordevik.views.HYGamePhoneLoginView;
import com.nordevik.views.HYGameRegisterView;
import com.nordevik.views.HYGameSmrzView;
import com.nordevik.views.HYGameUpdateView;
import com.nordevik.views.HYGameUserCenterView;

public class ContainerActivity extends FragmentActivity {
    /**
     * The single hosted screen, set once in createView and used by all later callbacks.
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
        Log.d("kxd","ContainerActivity onCreate");
        // Reapplied in onResume too, because the system can clear these flags once the user brings
        // the bars back.
        hideBottomUIMenu();
        Bundle bundle = getIntent().getExtras();
        createView(bundle);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("kxd","ContainerActivity onPause");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("kxd","ContainerActivity onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("kxd","ContainerActivity onStop");
    }

    @Override
    protected void onResume() {
        Log.d("kxd","ContainerActivity onResume");
        hideBottomUIMenu();
        // The view is resumed before the activity's own onResume.
        view.onResume();
        super.onResume();
    }

    private void createView(Bundle bundle){
        // The null guard keeps the first view if createView is reached again.
        if(view == null){
            // A missing key reads as 0, which matches no case and leaves view null.
            int type = bundle.getInt("FUNCTION_CODE");
            switch (type) {
                case 1:
                    view = new HYGameDefaultLoginView(this,bundle);
                    break;
                case 2:
                    view = new HYGameRegisterView(this,bundle);
                    break;
                case 3:
                    view = new HYGameAgreementView(this,bundle);
                    break;
                case 4:
                    view = new HYGamePhoneLoginView(this,bundle);
                    break;
                case 5:
                    view = new HYGameFindPwdView(this,bundle);
                    break;
                case 6:
                    view = new HYGameUserCenterView(this,bundle);
                    break;
                case 7:
                    view = new HYGameFunctionView(this,bundle);
                    break;
                case 8:
                    view = new HYGameSmrzView(this,bundle);
                    break;
                case 9:
                    view = new HYGameAutoLoginView(this,bundle);
                    break;
                case 10:
                    view = new HYGameDeviceVerificationView(this,bundle);
                    break;
                case 11:
                    view = new HYGameAgeTipsPage(this,bundle);
                    break;
                case 12:
                    view = new HYGameFindPwdMethodsView(this,bundle);
                    break;
                case 13:
                    view = new HYGameFindPwdByPhone(this,bundle);
                    break;
                case 14:
                    view = new HYGameFindPwdByEmail(this,bundle);
                    break;
                case 15:
                    view = new HYGameFindPwdByServer(this,bundle);
                    break;
                case 16:
                    view = new HYGameUpdateView(this,bundle);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A view returning true lets the activity's default key handling run. When it returns
        // false, that handling is skipped and false is reported.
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
        // Forwarded after FragmentActivity's own result dispatch, with the original request code,
        // for example 2 from the privacy links.
        view.onResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        view.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    protected void onDestroy() {
        // The hosted view is torn down before the activity's own onDestroy.
        view.onDestory();
        super.onDestroy();
    }

}
