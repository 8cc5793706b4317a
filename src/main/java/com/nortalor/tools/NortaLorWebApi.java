/*
 * Sends JSON reports to the collector. doPostAction stamps the app id onto the caller's object,
 * posts it on a new background thread, and hands back the body or null through a main-looper
 * Handler. post does the blocking HTTP work and turns every failure into null.
 */
package com.nortalor.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nortalor.interfaces.NortaLorWebResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NortaLorWebApi {

    public static String COLLECTOR_URL = "https://collector.nortalor.example/collector";

    private static NortaLorWebApi webApi = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    public static NortaLorWebApi instance(){
        if(webApi == null){
            webApi = new NortaLorWebApi();
        }
        return webApi;
    }

    /*
    上报数据, 结果在主线程回调, 失败为null
     */
    public void doPostAction(Activity activity, final JSONObject json, final NortaLorWebResult webResult){
        try {
            // Changes the caller's JSON object. When no app id is configured, put with a null
            // value removes any existing appId key instead of adding one.
            json.put("appId", HyAppApis.getAppId(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new thread per report keeps network I/O off the main thread, where Android would throw
        // NetworkOnMainThreadException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String res = post(COLLECTOR_URL, json.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webResult.result(res);
                    }
                });
            }
        }).start();
    }

    private String post(String url, String body){
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Ten-second limits apply to connecting and to each read; a timeout surfaces as an
            // exception and becomes null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            // Any status other than 200 counts as failure, including other 2xx codes.
            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK){
                Log.d("NortaLor", "post failed, code = " + conn.getResponseCode());
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // Reads in 1 KB chunks until end of stream, then decodes once, so UTF-8 characters
            // split across chunks stay intact.
            while ((len = is.read(buf)) != -1){
                bos.write(buf, 0, len);
            }
            is.close();
            String res = bos.toString("UTF-8");
            Log.d("NortaLor", "post result = " + res);
            return res;
        } catch (Exception e) {
            Log.d("NortaLor", "post failed: " + e);
            return null;
        } finally {
            if(conn != null){
                conn.disconnect();
            }
        }
    }
}
