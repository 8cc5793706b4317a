/*
 * Posts form-encoded text over HTTP on a new thread for each request and hands the reply to the
 * callback on the main looper. One instance is made on the first getInstance call, and its Handler
 * is bound to the main looper at that moment.
 */
package com.gartavia.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gartavia.callback.JuHeWebResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class JuHeWebAction {
	private static JuHeWebAction webAction = null;
	private Handler handler = new Handler(Looper.getMainLooper());

	public static JuHeWebAction getInstance() {
		if (webAction == null) {
			webAction = new JuHeWebAction();
		}
		return webAction;
	}

	//POST 表单, 结果在主线程回调, 请求失败时为 null
	public void doPostAction(final String url, final String params, final JuHeWebResult cb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null on a non-200 status or on any exception, so callbacks see the same
				// null for both.
				String res = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					// Ten seconds each for connect and read; a stalled server ends as a null
					// result.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream os = conn.getOutputStream();
					os.write(params.getBytes(StandardCharsets.UTF_8));
					os.close();
					// Only 200 counts as success; any other status drops the body.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						int n;
						while ((n = is.read(buf)) > 0) {
							bos.write(buf, 0, n);
						}
						is.close();
						res = bos.toString("UTF-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) conn.disconnect();
				}
				Log.d("kxd", url + " res = " + res);
				final String result = res;
				// Posting through the main-looper handler makes every callback run on the main
				// thread, failures included.
				handler.post(new Runnable() {
					@Override
					public void run() {
						cb.result(result);
					}
				});
			}
		}).start();
	}
}
