package com.alrozo.housekeeper.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtils {

    /**
     * Millis as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    public static String getTimeStr(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
