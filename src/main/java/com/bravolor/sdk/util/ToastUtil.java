/*
 * Shows messages through a single static Toast that is built on the first call and reused
 * afterwards, so later messages replace its text.
 */
package com.bravolor.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    private static Toast mTosat;

    public static void showToast(Context context, String content, int LENGTH) {
        if (context == null) return;
        // The duration is fixed when the Toast is first built; later calls only swap the text and
        // ignore LENGTH.
        if (mTosat == null) {
            if (LENGTH == LENGTH_SHORT) mTosat = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
            else if (LENGTH == LENGTH_LONG) mTosat = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_LONG);
        } else mTosat.setText(content);
        mTosat.show();
    }

    public static void showToast(Context context, int resId, int LENGTH) {
        if (context != null) showToast(context, context.getString(resId), LENGTH);
    }

    /**
     * Cancelling hides the Toast but keeps the instance, so the next showToast reuses it.
     */
    public static void cancelTosat() {
        if (mTosat != null) mTosat.cancel();
    }

}
