/*
 * Popup dismiss listener that sets the activity window's alpha back to 1, fully opaque, and
 * applies the change by passing the attributes to setAttributes again.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.view.WindowManager;
import android.widget.PopupWindow;

class AlphaRestoreDismissListener implements PopupWindow.OnDismissListener {
    final ImageDepthActivity activity;

    AlphaRestoreDismissListener(ImageDepthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().setAttributes(lp);
    }
}
