/*
 * Supplies a device id, a carrier name and separate emulator signals: no light sensor, no
 * Bluetooth, emulator build strings, qemu pipe files, and Intel or AMD in /proc/cpuinfo.
 * getDeviceId and getProviderName use the context stored by MobileSDKUtil.initUtils, so that call
 * must come first. Each check returns its own boolean and leaves any combining to the caller.
 */
package com.pridatro.clusteresdk39.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

public class DeviceUtils {

	private static final String[] known_pipes = {"/dev/socket/qemud", "/dev/qemu_pipe"};

	//设备id：ANDROID_ID，取不到时用保存下来的UUID
	public static String getDeviceId() {
		Context context = MobileSDKUtil.getContext();
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId != null && !androidId.equals("")) {
			return androidId;
		}
		// Generated once and kept in a private preferences file, so the id survives restarts but
		// not clearing app data or reinstalling.
		SharedPreferences sp = context.getSharedPreferences("clusteresdk39_device", Context.MODE_PRIVATE);
		String uuid = sp.getString("device_uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("device_uuid", uuid).apply();
		}
		return uuid;
	}

	//运营商名称
	public static String getProviderName() {
		TelephonyManager tm = (TelephonyManager) MobileSDKUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : tm.getSimOperatorName();
	}

	//没有光传感器
	public static boolean notHasLightSensorManager(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// A missing SensorManager is treated like a missing sensor, so true means no light sensor
		// could be found.
		Sensor light = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		return light == null;
	}

	public static boolean isEmulator(Context context) {
		// Ignores its context argument and checks Build fields only.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.HARDWARE.contains("goldfish")
				|| Build.HARDWARE.contains("ranchu")
				|| Build.HARDWARE.contains("vbox86");
	}

	//没有蓝牙
	public static boolean notHasBlueTooth() {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		return ba == null;
	}

	public static boolean isFeatures() {
		// Lowercasing makes the vbox and test-keys checks case-insensitive; the Genymotion and
		// generic checks stay case-sensitive.
		return Build.FINGERPRINT.toLowerCase().contains("vbox")
				|| Build.FINGERPRINT.toLowerCase().contains("test-keys")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);
	}

	//模拟器特有的qemu管道
	public static boolean checkPipes() {
		for (String pipe : known_pipes) {
			// Returns on the first pipe found, so at most one path is logged.
			if (new File(pipe).exists()) {
				Log.d("kxd", "find pipe: " + pipe);
				return true;
			}
		}
		return false;
	}

	//cpu是intel或amd的不是真机
	public static boolean checkIsNotRealPhone() {
		String cpuInfo = readCpuInfo().toLowerCase();
		return cpuInfo.contains("intel") || cpuInfo.contains("amd");
	}

	private static String readCpuInfo() {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On a read error, the partial or empty text is returned, and checkIsNotRealPhone then
		// reports false.
		return sb.toString();
	}
}
