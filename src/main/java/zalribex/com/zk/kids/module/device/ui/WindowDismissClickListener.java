/*
 * Click listener that dismisses the PopupWindow in the given activity's window field, which must
 * already be set when a click arrives.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.view.View;

class WindowDismissClickListener implements View.OnClickListener {
    final ImageDepthActivity activity;

    WindowDismissClickListener(ImageDepthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.window.dismiss();
    }
}
