/*
 * Formats second-based timestamps as month-day hour:minute text and tells whether two timestamps
 * are more than five minutes apart.
 */
package zalribex.com.zk.kids.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间处理工具类
 */
@SuppressLint("SimpleDateFormat")
public class DateHelper {

    /**
     * 时间间隔（秒）
     */
    public static final long DIS_INTERVAL = 300;

    public static String GetStringFormat(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd HH:mm");
        // Seconds times 1000 gives milliseconds; formatting uses the default time zone.
        Date dt = new java.sql.Date(timestamp * 1000);
        String sDateTime = sdf.format(dt);

        return sDateTime;
    }

    /**
     * 返回时间间隔是否大于指定值
     *
     * @param msgTime   时间戳
     * @param lastMsgTime lastMsgTime
     */
    public static boolean LongInterval(long msgTime, long lastMsgTime) {
        // The test is strict: a gap of exactly 300 seconds returns false.
        return msgTime - lastMsgTime > DIS_INTERVAL;
    }

}
