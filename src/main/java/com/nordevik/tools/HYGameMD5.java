/*
 * Computes the MD5 of a string's UTF-8 bytes as 32 uppercase hex digits, returning "" if the
 * digest or the charset is unavailable.
 */
package com.nordevik.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HYGameMD5 {

	public static String upperCaseMd5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff stops negative bytes from sign-extending, so -1 prints as FF.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}
