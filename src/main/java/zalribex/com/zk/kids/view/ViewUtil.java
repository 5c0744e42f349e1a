package zalribex.com.zk.kids.view;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, for sizing dialogs and video views.
 */
public class ViewUtil {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
