/*
 * Shows a real-name verification screen inside a ContainerActivity and reports the outcome through
 * the callback that HYGameImp holds. The constructor inflates the layout, reads the access token
 * from the bundle and wires up the close label and the submit button. Submit sends the trimmed
 * name and ID number to HYGameWebApi.nordevikSmrz. On a success answer it rewrites the local user
 * record, calls onSuccess and finishes the activity. Close and Back both go through close(), which
 * calls onFailed(-1) and finishes.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameEditText;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameSmrzView implements IContainerView {
    private ContainerActivity activity;
    private String accessToken;
    private int identifyFlag;

    private HYGameEditText nordevik_smrz_et_name;
    private HYGameEditText nordevik_smrz_et_idcard;
    private Button nordevik_smrz_bt_submit;
    private TextView nordevik_smrz_tv_close;

    public HYGameSmrzView(ContainerActivity activity, Bundle bundle) {
        this.activity = activity;
        // The layout must be set before the findViewById calls below, or those calls find no
        // views.
        activity.setContentView(getIdentifier("nordevik_smrz_view", "layout"));

        accessToken = bundle.getString("HYGame_AccessToken");
        // Bundle.getInt yields 0 when the key is absent; here the flag is only logged.
        identifyFlag = bundle.getInt("HYGame_Identify_Flag");
        Log.d("kxd", "HYGameSmrzView flag = " + identifyFlag);

        nordevik_smrz_et_name = (HYGameEditText) activity.findViewById(getIdentifier("nordevik_smrz_et_name", "id"));
        nordevik_smrz_et_idcard = (HYGameEditText) activity.findViewById(getIdentifier("nordevik_smrz_et_idcard", "id"));

        nordevik_smrz_tv_close = (TextView) activity.findViewById(getIdentifier("nordevik_smrz_tv_close", "id"));
        HYGameClickTool.bind(nordevik_smrz_tv_close, new Runnable() {
            @Override
            public void run() {
                close();
            }
        });

        nordevik_smrz_bt_submit = (Button) activity.findViewById(getIdentifier("nordevik_smrz_bt_submit", "id"));
        HYGameClickTool.bind(nordevik_smrz_bt_submit, new Runnable() {
            @Override
            public void run() {
                // Both fields are trimmed, so input of only spaces counts as empty. The name is
                // checked before the ID number, so one click shows at most one toast.
                String realName = nordevik_smrz_et_name.getText().toString().trim();
                String idCard = nordevik_smrz_et_idcard.getText().toString().trim();
                if (realName.length() == 0) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_smrz_no_name"), 2, HYGameToast.BOTTOM);
                    return;
                }
                if (idCard.length() == 0) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_smrz_no_idcard"), 2, HYGameToast.BOTTOM);
                    return;
                }

                HYGameWebApi.getInstance().nordevikSmrz(activity, accessToken, realName, idCard, new HYGameWebResult() {
                    @Override
                    public void result(String res) {
                        // Null means no usable answer; it gets the host-URL error toast instead of
                        // a JSON parse.
                        if (res == null) {
                            HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_hosturl_error"), 2, HYGameToast.BOTTOM);
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(res);
                            // A missing success field reads as false, so that answer shows the
                            // server's msg, which is empty if absent.
                            if (json.optBoolean("success")) {
                                // The local record is updated before the callback and finish, so
                                // code run from onSuccess reads the updated record.
                                markUserVerified();
                                HYGameImp.instance().getHYGameSmrzCb().onSuccess(json.optString("msg"));
                                activity.finish();
                            } else {
                                HYGameUtils.showToastAtSDK(activity, json.optString("msg"), 2, HYGameToast.BOTTOM);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            HYGameUtils.showToastAtSDK(activity, "Smrz JSONException", 2, HYGameToast.BOTTOM);
                        }
                    }
                });
            }
        });
    }

    //关闭实名认证
    private void close() {
        // The message goes to the game's own activity because this container finishes right after.
        // A null or empty message shows nothing; onFailed(-1) still fires.
        String message = HYGameImp.instance().getShiMingRenZhengMessage();
        if (message != null && message.length() > 0) {
            HYGameUtils.showToast(HYGameSettings.instance().gameActivity, message, 3);
        }
        HYGameImp.instance().getHYGameSmrzCb().onFailed(-1);
        activity.finish();
    }

    //本地账号记录为已实名
    private void markUserVerified() {
        // Sorting uses HYGameUserInfo's natural order, and only the first entry is rewritten. A
        // null list leaves the database untouched.
        List<HYGameUserInfo> userList = UserDBManager.getInstance().getAllUserInfo();
        if (userList == null) return;
        Collections.sort(userList);
        HYGameUserInfo firstUserInfo = userList.get(0);
        // Both branches write back the same username, password, bind and phone flags and login
        // time, with "1" as the sixth argument. They differ in the update method and in the third
        // argument: "1" for tourists, "0" otherwise.
        if (firstUserInfo.isTourist()) {
            UserDBManager.getInstance().updateTouristUserInfoWithTime(firstUserInfo.getUsername(), firstUserInfo.getPassword(), "1", firstUserInfo.isBind() ? "1" : "0",
                    firstUserInfo.isPhone() ? "1" : "0", "1", firstUserInfo.getLogintime() + "");
        } else {
            UserDBManager.getInstance().updateNormalUserInfoWithTime(firstUserInfo.getUsername(), firstUserInfo.getPassword(), "0", firstUserInfo.isBind() ? "1" : "0",
                    firstUserInfo.isPhone() ? "1" : "0", "1", firstUserInfo.getLogintime() + "");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key passed here as handled; Back is dealt with in onBackPressed.
        return true;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onBackPressed() {
        //返回键同关闭
        close();
        // By this point close() has already reported failure and finished the activity.
        return true;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public int getIdentifier(String name, String type) {
        // Looks up names in the running app's package; Resources.getIdentifier returns 0 when
        // nothing matches.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
