/*
 * Sets the status bar colour or transparency on Lollipop and later through the window's own flags
 * and colour. It then sets whether the activity's content view fits system windows and re-requests
 * insets, so the layout follows the new setting.
 */
package zalribex.com.zk.kids.utils.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and transparency from Lollipop on, through the window's own status bar
 * colour.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class StatusBarCompatLollipop {

    /** The activity's own content view, the first child of android.R.id.content. */
    private static View contentChild(Activity activity) {
        // A null content frame or one with no child gives null, and each caller then leaves the
        // content view alone.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return content == null ? null : content.getChildAt(0);
    }

    static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        // Translucent status would keep the system shade over the colour, so it is cleared before
        // the window draws the bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        // Clears the layout flags that translucentStatusBar may have set, so the content no longer
        // lays out under the bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        View child = contentChild(activity);
        if (child != null) {
            // With a solid bar the content view does not pad itself; requestApplyInsets makes the
            // new fitsSystemWindows take effect.
            child.setFitsSystemWindows(false);
            child.requestApplyInsets();
        }
    }

    /**
     * Lets the content run under the status bar; with hideStatusBarBackground the bar has no
     * background at all, otherwise the system's translucent shade stays.
     */
    static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        if (hideStatusBarBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A transparent bar plus LAYOUT_FULLSCREEN lets the content draw behind the bar with
            // nothing over it. LAYOUT_STABLE keeps the insets steady when system bars show or
            // hide.
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View child = contentChild(activity);
        if (child != null) {
            child.setFitsSystemWindows(false);
            child.requestApplyInsets();
        }
    }

    /**
     * The app bar runs under the status bar; the collapsing toolbar paints the bar in statusColor
     * once collapsed.
     */
    static void setStatusBarColorForCollapsingToolbar(Activity activity, AppBarLayout appBarLayout,
                                                      CollapsingToolbarLayout collapsingToolbarLayout,
                                                      Toolbar toolbar, int statusColor) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        View child = contentChild(activity);
        if (child != null) {
            // The content view and the app bar fit system windows, so the app bar takes the status
            // bar inset while the window draws under the bar.
            child.setFitsSystemWindows(true);
        }
        appBarLayout.setFitsSystemWindows(true);
        collapsingToolbarLayout.setFitsSystemWindows(true);
        // The collapsing toolbar paints its status bar scrim in statusColor over the transparent
        // bar, and the toolbar itself is kept from taking the inset.
        collapsingToolbarLayout.setStatusBarScrimColor(statusColor);
        toolbar.setFitsSystemWindows(false);
        if (child != null) {
            child.requestApplyInsets();
        }
    }
}
