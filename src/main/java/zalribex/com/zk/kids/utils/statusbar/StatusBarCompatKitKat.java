package zalribex.com.zk.kids.utils.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Status bar colour on KitKat, which has no status bar colour of its own: the bar is made
 * translucent and a StatusBarView of the bar's height, in the wanted colour, is laid under it.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
class StatusBarCompatKitKat {

    private static final String TAG_FAKE_STATUS_BAR_VIEW = "statusBarView";

    private static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** Adds (or recolours) the coloured StatusBarView at the top of the window. */
    private static void addFakeStatusBarView(Activity activity, int statusColor) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View fake = decor.findViewWithTag(TAG_FAKE_STATUS_BAR_VIEW);
        if (fake == null) {
            fake = new StatusBarView(activity);
            fake.setTag(TAG_FAKE_STATUS_BAR_VIEW);
            decor.addView(fake, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(activity)));
        }
        fake.setBackgroundColor(statusColor);
    }

    private static void removeFakeStatusBarView(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View fake = decor.findViewWithTag(TAG_FAKE_STATUS_BAR_VIEW);
        if (fake != null) {
            decor.removeView(fake);
        }
    }

    private static void setContentFitsSystemWindows(Activity activity, boolean fits) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View child = content == null ? null : content.getChildAt(0);
        if (child != null) {
            child.setFitsSystemWindows(fits);
        }
    }

    static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // the content keeps clear of the bar, the coloured view fills the bar
        setContentFitsSystemWindows(activity, true);
        addFakeStatusBarView(activity, statusColor);
    }

    static void translucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        removeFakeStatusBarView(activity);
        setContentFitsSystemWindows(activity, false);
    }

    static void setStatusBarColorForCollapsingToolbar(Activity activity, AppBarLayout appBarLayout,
                                                      CollapsingToolbarLayout collapsingToolbarLayout,
                                                      Toolbar toolbar, int statusColor) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentFitsSystemWindows(activity, false);
        // the collapsed toolbar takes the colour; the bar above it shows the same colour
        collapsingToolbarLayout.setContentScrimColor(statusColor);
        addFakeStatusBarView(activity, statusColor);
        toolbar.setFitsSystemWindows(false);
        appBarLayout.setFitsSystemWindows(false);
    }
}
