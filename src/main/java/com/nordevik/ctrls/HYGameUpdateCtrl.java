/*
 * Asks the server for the latest version and compares it with the installed version name. When the
 * server version is newer, it opens ContainerActivity with function code 16 and the reply's title,
 * content and update URL. A failed request, an unsuccessful or data-less reply, a parse error, or
 * a version that is not newer ends with cb.complete() instead. On the update path cb is not called
 * here, so the caller does not resume through cb on that path.
 */
package com.nordevik.ctrls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nordevik.interfaces.HYGameCb;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameAppInfo;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.views.activitys.ContainerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameUpdateCtrl {
    private static HYGameUpdateCtrl ctrl;

    public static HYGameUpdateCtrl instance() {
        if (ctrl == null) {
            ctrl = new HYGameUpdateCtrl();
        }
        return ctrl;
    }

    public void checkUpdate(final Activity activity, final HYGameCb cb) {
        HYGameWebApi.getInstance().nordevikCheckVersion(activity, new HYGameWebResult() {
            @Override
            public void result(String res) {
                // A null reply means the request failed, so the check is skipped and cb lets the
                // caller continue.
                if (res == null) {
                    cb.complete();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(res);
                    JSONObject data = json.optJSONObject("data");
                    if (!json.optBoolean("success") || data == null
                            || !isNewer(data.optString("version"), HYGameAppInfo.getAppVersionName(activity))) {
                        cb.complete();
                        return;
                    }
                    Log.d("kxd", "new version " + data.optString("version"));
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 16);
                    bundle.putString("title", data.optString("title"));
                    bundle.putString("content", data.optString("content"));
                    bundle.putString("update_url", data.optString("update_url"));
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivity(intent);
                    // Passing 0, 0 turns off the transition animation, so the new screen appears
                    // at once.
                    activity.overridePendingTransition(0, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.complete();
                }
            }
        });
    }

    //按点分数字比较版本号
    private boolean isNewer(String server, String local) {
        // A null or empty server version, or a null local one, counts as not newer.
        if (server == null || server.length() == 0 || local == null) return false;
        String[] s = server.split("\\.");
        String[] l = local.split("\\.");
        // Missing parts count as 0, and non-numeric parts also parse as 0. Example: 1.10.0 against
        // 1.9 compares 1=1, then 10>9, so it is true. 1.2 against 1.2.0 is equal, so it is false.
        for (int i = 0; i < Math.max(s.length, l.length); i++) {
            int a = i < s.length ? toInt(s[i]) : 0;
            int b = i < l.length ? toInt(l[i]) : 0;
            if (a != b) return a > b;
        }
        return false;
    }

    private int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
