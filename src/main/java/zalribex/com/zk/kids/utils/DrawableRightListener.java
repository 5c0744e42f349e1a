/*
 * Answers the edit view's right-drawable click by only writing a debug log line.
 */
package zalribex.com.zk.kids.utils;

import android.util.Log;
import android.view.View;

import zalribex.com.zk.kids.view.MyEditView;

public class DrawableRightListener implements MyEditView.DrawableRightListener {
    @Override
    public void onDrawableRightClick(View view) {

        Log.d("---","---");
    }
}
