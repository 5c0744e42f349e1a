/*
 * Picks a status-bar routine by the running Android API level. Level 21 and above goes to the
 * Lollipop helpers, 19 and 20 go to the KitKat helpers, and anything older does nothing. One
 * overload first darkens the color by an alpha value so that an opaque shade can be applied.
 */
package zalribex.com.zk.kids.utils.statusbar;

import android.app.Activity;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;

public class StatusBarCompat {

    public StatusBarCompat(){}

    /*设置状态栏颜色*/
    public static void setStatusBarColor(Activity activity,int statusColor,int statusAlpha){
        // The alpha darkens the color toward black rather than making the bar see-through: 0
        // leaves the color unchanged and 255 gives black.
        setStatusBarColor(activity,calculateStatusBarColor(statusColor,statusAlpha));
    }

    /*设置状态栏颜色*/
    public static void setStatusBarColor(Activity activity,int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompatLollipop.setStatusBarColor(activity,statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            StatusBarCompatKitKat.setStatusBarColor(activity,statusColor);
        }
    }

    /*使状态栏透明*/
    public static void translucentStatusBar(Activity activity){
        translucentStatusBar(activity,false);
    }

    /*使状态栏透明*/
    public static void translucentStatusBar(Activity activity,boolean hideStatusBarBackground){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompatLollipop.translucentStatusBar(activity,hideStatusBarBackground);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // The hideStatusBarBackground flag is not passed here, so it only takes effect on
            // Lollipop and later.
            StatusBarCompatKitKat.translucentStatusBar(activity);
        }
    }

    public static void setStatusBarColorForCollapsingToolbar(Activity activity, AppBarLayout appBarLayout,
                                                             CollapsingToolbarLayout collapsingToolbarLayout,
                                                             Toolbar toolbar,int statusColor){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompatLollipop.setStatusBarColorForCollapsingToolbar(
                    activity,appBarLayout,collapsingToolbarLayout,toolbar,statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            StatusBarCompatKitKat.setStatusBarColorForCollapsingToolbar(
                    activity,appBarLayout,collapsingToolbarLayout,toolbar,statusColor);
        }
    }


    /**
     * Calculate StatusBar color value.
     *
     * @param color color value
     * @param alpha alpha value
     * @return a value of statusBar color
     */
    private static int calculateStatusBarColor(int color, int alpha) {
        // Each channel is scaled by a and rounded. Example: color 0xFF8040 with alpha 128 gives a
        // ≈ 0.498, so red 255 becomes 127, green 128 becomes 64 and blue 64 becomes 32, giving
        // 0xFF7F4020.
        float a = 1 - alpha / 255f;
        int red = (color >> 16) & 0xff;
        int green = (color >> 8) & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        // Any alpha byte in the input color is dropped, so the result is always fully opaque.
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

}
