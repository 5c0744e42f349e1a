/*
 * Thin wrappers over one private SharedPreferences file, kids_config, so all callers share one key
 * space. Writes use apply, which updates memory at once and saves to disk in the background.
 * Objects are stored as fastjson strings and read back as the class passed in.
 */
package zalribex.com.zk.kids.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * SharedPreferences 存取工具；对象以 JSON 保存
 */
public class SPUtil {

    private static final String FILE_NAME = "kids_config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void saveLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void savaString(Context context, String key, String value) {
        // Storing null removes the key, which is what savaObject relies on for a null object.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void removeKey(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    public static void savaObject(Context context, String key, Object object) {
        savaString(context, key, object == null ? null : JSON.toJSONString(object));
    }

    /**
     * @return the stored object, or null when nothing is stored under key
     */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        String json = getString(context, key, null);
        // An empty string counts as nothing stored. Anything else must be JSON that fastjson can
        // map onto clazz.
        if (json == null || json.length() == 0) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }
}
