/*
 * Writes info logs under one fixed tag, and only when the Constant.isDebug flag is set.
 */
package zalribex.com.zk.kids.utils;

import android.util.Log;

/**
 * 日志工具，只在调试版输出
 */
public class LogUtils {

    private static final String TAG = "kids";

    public static void i(String msg) {
        if (Constant.isDebug) {
            Log.i(TAG, msg);
        }
    }
}
