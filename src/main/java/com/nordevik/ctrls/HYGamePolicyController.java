/*
 * Persists the policy-acceptance flag under the key privacy_ok in the private preferences file
 * jh_privacy. One lazily created instance writes the flag and reads it back.
 */
package com.nordevik.ctrls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.nordevik.utils.HYGameImp;

public class HYGamePolicyController {
    public static HYGamePolicyController controller;
    private String sp_file_name = "jh_privacy";
    private String sp_key_privacy = "privacy_ok";

    public static HYGamePolicyController instance() {
        if (controller == null) {
            controller = new HYGamePolicyController();
        }
        return controller;
    }

    //保存是否同意用户协议及隐私政策
    public void savePolicyStatus(Activity activity, boolean status) {
        Log.d("kxd", "savePolicyStatus = " + status);
        SharedPreferences sp_privacy = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the method returns, and a
        // read right after it sees the new value.
        sp_privacy.edit().putBoolean(sp_key_privacy, status).commit();
    }

    //未保存过时, 按初始化信息的默认勾选状态
    public boolean getPolicyStatus(Activity activity) {
        SharedPreferences sp_privacy = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        return sp_privacy.getBoolean(sp_key_privacy, HYGameImp.instance().getDefaultCheckedStatus());
    }
}
