/*
 * Reads app identity from the package manager for report payloads: the app id from manifest
 * meta-data, first install time, version name and package name. Lookups of the app's own package
 * catch NameNotFoundException, log it and return null. Only getAppId checks for a null activity.
 */
package com.nortalor.tools;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class HyAppApis {

    /*
    NortaLor的appid, 取自manifest的meta-data "NORTALOR_APPID", 没有则为null(不上报)
     */
    public static String getAppId(Activity activity){
        if(activity == null){
            return null;
        }
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if(info.metaData == null || info.metaData.get("NORTALOR_APPID") == null){
                return null;
            }
            // String.valueOf also covers meta-data that the manifest parser stored as a number,
            // such as an all-digit value read back as an Integer.
            return String.valueOf(info.metaData.get("NORTALOR_APPID"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAppInstallTime(Activity activity){
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // firstInstallTime is epoch millis, formatted with the default pattern of
            // NortaLorUtils, which includes milliseconds.
            return NortaLorUtils.getTimeFormate(pi.firstInstallTime, null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAppVersionName(Activity activity){
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getBundleId(Activity activity){
        return activity.getPackageName();
    }
}
