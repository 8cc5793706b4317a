/*
 * Holds the server base addresses and the app-private file root, and wraps the SDK init request.
 * HYGameSDK_File_Root_Path stays null until initFileRootPath runs, so that call must come before
 * any path built from it. initHttpsUrl turns the web layer's single string callback into a success
 * or failure callback.
 */
package com.nordevik.utils;

import android.app.Activity;
import android.util.Log;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameWebApi;

/**
 * @desc: NordeVik 服务器地址及文件根路径
 *
 */
public class HYGameConstants {
    //服务器地址(宿主/测试可改为替身服务器)
    public static String SERVER_URL_USE = "https://api.nordevik.example/";
    public static String JH_SERVER_URL_USE = "https://juhe.nordevik.example/";
    public static String UserCenter_URL_USE = "https://usercenter.nordevik.example/";

    //文件根路径, 数据库在 <根路径>/sjsdk/sjsdk.db
    public static String HYGameSDK_File_Root_Path = null;

    public static void initFileRootPath(Activity activity) {
        // Uses internal storage, so the root needs no storage permission and is deleted with the
        // app.
        HYGameSDK_File_Root_Path = activity.getFilesDir().getAbsolutePath();
        Log.d("kxd", "HYGameSDK_File_Root_Path = " + HYGameSDK_File_Root_Path);
    }

    //SDK初始化请求, 成功回调服务器返回的json
    public static void initHttpsUrl(Activity activity, final HYGameCommonResult cb) {
        HYGameWebApi.getInstance().nordevikInit(activity, new HYGameWebResult() {
            @Override
            public void result(String res) {
                // A null response is the web layer's failure signal; any non-null string, even an
                // error body, is passed on as success.
                if (res == null) {
                    cb.onFailed("init request failed");
                } else {
                    cb.onSuccess(res);
                }
            }
        });
    }
}
