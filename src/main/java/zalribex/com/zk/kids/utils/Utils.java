/*
 * Reports whether external storage is mounted right now, checked before using it.
 */
package zalribex.com.zk.kids.utils;

import android.os.Environment;

public class Utils {

    /**
     * 是否有 SD 卡
     */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
