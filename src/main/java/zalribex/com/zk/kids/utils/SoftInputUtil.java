/*
 * Hides an Activity's soft keyboard using the window token of its focused view. For any other
 * context, or when nothing has focus, it does nothing.
 */
package zalribex.com.zk.kids.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class SoftInputUtil {

    /**
     * 隐藏当前界面的软键盘
     */
    public static void hideSoftInput(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        // Without a focused view there is no window token to pass.
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
