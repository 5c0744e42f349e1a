/*
 * Popup dismiss listener that keeps a reference to an ImageDepthActivity and does nothing when the
 * popup closes.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.widget.PopupWindow;

class EmptyDismissListener implements PopupWindow.OnDismissListener {
    final ImageDepthActivity activity;

    EmptyDismissListener(ImageDepthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
    }
}
