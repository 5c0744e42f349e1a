/*
 * Wraps a ProgressDialog, applying the stored message and touch-outside cancel flag each time it
 * is shown.
 */
package zalribex.com.zk.kids.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressLoadManager {
    private String message;
    private boolean cancel;

    private ProgressDialog mLoad;

    public ProgressLoadManager() {
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void show(Context context) {
        // An existing dialog is reused, so the context only matters when none exists yet.
        if (mLoad == null) {
            mLoad = new ProgressDialog(context);
        }
        mLoad.setMessage(message);
        mLoad.setCanceledOnTouchOutside(cancel);
        mLoad.show();
    }

    public void dismiss() {
        if (mLoad != null) {
            mLoad.dismiss();
        }
        // Clearing the field makes the next show build a new dialog with the context it is given.
        mLoad = null;
    }
}
