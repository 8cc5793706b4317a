/*
 * Formats epoch milliseconds for report fields, using the China locale and the device's default
 * time zone.
 */
package com.nortalor.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NortaLorUtils {

    /*
    格式化时间, format为null时用默认格式
     */
    public static String getTimeFormate(long time, String format){
        if(format == null){
            format = "yyyy-MM-dd HH:mm:ss.SSS";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(new Date(time));
    }
}
