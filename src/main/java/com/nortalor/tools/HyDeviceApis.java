/*
 * Collects device attributes for report payloads: Build strings, a stable device id, screen size,
 * form factor, network class, carrier, time-zone offset, emulator hints, language and total
 * memory. Each method reads fresh values on every call, except the fallback device id, which is
 * kept in a private SharedPreferences file.
 */
package com.nortalor.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.TimeZone;
import java.util.UUID;

public class HyDeviceApis {

    public static String getSystemVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand(){
        return Build.MANUFACTURER;
    }

    public static String getOsType(){
        return "Android";
    }

    public static String getDeviceModel(){
        return Build.MODEL;
    }

    /*
    设备id: ANDROID_ID, 取不到时用保存下来的UUID
     */
    public static String getDeviceID(Activity activity){
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(androidId != null && !androidId.equals("")){
            return androidId;
        }
        SharedPreferences sp = activity.getSharedPreferences("nortalor", Context.MODE_PRIVATE);
        String uuid = sp.getString("device_id", null);
        // The UUID is generated once and saved with apply. apply updates the in-memory preferences
        // at once, so later calls return the same value even while the disk write is pending.
        if(uuid == null){
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("device_id", uuid).apply();
        }
        return uuid;
    }

    public static int getScreenHeight(Activity activity){
        // Taken from resource display metrics rather than getRealMetrics, so the result can differ
        // from the full physical size.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getScreenWidth(Activity activity){
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static String getDeviceType(Activity activity){
        // Keeps only the size bits of screenLayout. LARGE and XLARGE count as Tablet, while
        // NORMAL, SMALL and UNDEFINED count as Phone.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
    }

    public static String getNetworkType(Activity activity){
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network or a disconnected one all yield the string
        // NULL.
        if(info == null || !info.isConnected()){
            return "NULL";
        }
        if(info.getType() == ConnectivityManager.TYPE_WIFI){
            return "WIFI";
        }
        // Every non-Wi-Fi connection is classified by subtype, and any subtype not listed,
        // including NETWORK_TYPE_UNKNOWN, falls to 2G.
        switch (info.getSubtype()){
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            default:
                return "2G";
        }
    }

    public static String getCarrier(Activity activity){
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when there is no telephony service; getSimOperatorName can also return empty
        // itself, for example without a SIM.
        return tm == null ? "" : tm.getSimOperatorName();
    }

    /*
    时区偏移, 单位小时
     */
    public static double getZoneOffset(){
        // getOffset includes daylight saving at the current instant. For example, UTC+5:30 gives
        // 19800000 / 3600000.0 = 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }

    public static boolean getIsEmulator(Activity activity){
        // True when any one Build field matches a common emulator pattern; the activity argument
        // is not used.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    public static String getSystemLanguageType(Activity activity){
        // Returns only the language code, for example zh for a zh_CN locale, without the region.
        return activity.getResources().getConfiguration().locale.getLanguage();
    }

    /*
    总内存, 单位字节
     */
    public static long getTotalMemory(Activity activity){
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // totalMem is the memory the kernel can use, so it reads below the nominal RAM size.
        return mi.totalMem;
    }
}
