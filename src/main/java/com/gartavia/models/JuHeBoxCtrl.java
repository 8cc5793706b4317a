/*
 * Sends role details to a log endpoint through one lazily created instance. The form body joins
 * the package id, the stored juhe_userid, the device OAID and the caller's role and server fields.
 * Every value is URL-encoded as UTF-8, and the body is posted through JuHeWebAction. The reply is
 * only logged and not passed back to the caller.
 */
package com.gartavia.models;

import android.app.Activity;
import android.util.Log;

import com.gartavia.callback.JuHeWebResult;
import com.gartavia.oaid.JuHeSdkOaidImp;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeWebAction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

//盒子: 角色登录时把角色信息报给盒子日志服务器
public class JuHeBoxCtrl {
	private static JuHeBoxCtrl boxCtrl = null;

	public static JuHeBoxCtrl getInstance() {
		if (boxCtrl == null) {
			boxCtrl = new JuHeBoxCtrl();
		}
		return boxCtrl;
	}

	public void uploadRoleInfoToBox(Activity activity, String url, String roleId, String roleName,
			String serverId, String serverName) {
		String params = "package_id=" + encode(JuHeUtils.getPackageId(activity))
				+ "&juhe_userid=" + encode(JuHeUserInfo.getInstance().getJuhe_userid())
				+ "&oaid=" + encode(JuHeSdkOaidImp.getInstance(activity).getOaid())
				+ "&role_id=" + encode(roleId)
				+ "&role_name=" + encode(roleName)
				+ "&server_id=" + encode(serverId)
				+ "&server_name=" + encode(serverName);
		JuHeWebAction.getInstance().doPostAction(url, params, new JuHeWebResult() {
			@Override
			public void result(String result) {
				Log.d("kxd", "uploadRoleInfoToBox result = " + result);
			}
		});
	}

	/**
	 * String.valueOf turns a null into the text "null", so a missing value is sent as that word
	 * rather than dropped. An unsupported charset yields an empty value instead.
	 */
	private String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
