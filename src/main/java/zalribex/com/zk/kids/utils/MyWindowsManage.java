/*
 * Keeps at most one ProgressDialog in a static field. showDialog always closes the previous dialog
 * before creating a new one, and closeDialog dismisses it and forgets it. The class also reads the
 * screen width in pixels from the default display.
 */
package zalribex.com.zk.kids.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 等待框（同一时间只有一个）和屏幕宽度
 */
public class MyWindowsManage {

    /**
     * The static reference holds the dialog, and through it its Context, until closeDialog clears
     * it.
     */
    private static ProgressDialog sDialog;

    public static void showDialog(Context context) {
        showDialog(context, null);
    }

    public static void showDialog(Context context, String message) {
        closeDialog();
        // A finishing Activity cannot host a new window, so nothing is shown. The old dialog has
        // still been closed.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        sDialog = new ProgressDialog(context);
        if (message != null) {
            sDialog.setMessage(message);
        }
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.show();
    }

    public static void closeDialog() {
        if (sDialog != null) {
            try {
                if (sDialog.isShowing()) {
                    sDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the window it belonged to is already gone
            }
            // Cleared even when dismiss failed, so the next show starts from nothing.
            sDialog = null;
        }
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
