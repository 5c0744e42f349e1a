/*
 * Stand-in for ResHelper of MobTools (com.mob.tools.utils, shipped with ShareSDK, not served by any
 * registry).
 */
package com.mob.tools.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ResHelper {

    /** Width of the default display in pixels. */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
