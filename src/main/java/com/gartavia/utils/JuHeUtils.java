/*
 * Offers static helpers for the package id, the app secret and lowercase MD5 hex. A package id set
 * through setPackageId wins when it is non-null and non-empty. Otherwise the id is read from
 * juhe_config.xml, so passing null or "" restores the file value.
 */
package com.gartavia.utils;

import android.app.Activity;
import android.content.Context;

import com.nordevik.tools.HYGameAppInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JuHeUtils {

	//游戏通过 doJuHeSetNewPackageID 设置的包ID, 未设置时读 juhe_config.xml
	private static String newPackageId = null;

	public static void setPackageId(String packageId) {
		newPackageId = packageId;
	}

	public static String getPackageId(Context context) {
		if (newPackageId != null && !newPackageId.equals("")) {
			return newPackageId;
		}
		return JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_Package_Id");
	}

	public static String getAppSecret(Activity activity) {
		return HYGameAppInfo.getAppSecret(activity);
	}

	/**
	 * Returns 32 lowercase hex digits for the MD5 of the UTF-8 bytes, or "" if MD5 is unavailable.
	 * The b & 0xff mask makes a byte of -1 print as ff.
	 */
	public static String md5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
