/*
 * Reads and writes boolean and string settings in one private preferences file, looked up from the
 * passed context on each call, so every caller shares the same stored values.
 */
package com.bravolor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK settings kept in one private preferences file.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "bravolor_sdk";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background; a read straight after already returns the new
        // value.
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void savaString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }
}
