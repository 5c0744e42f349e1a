package zalribex.com.zk.kids.Utils;

import android.util.Log;
import android.view.View;

import zalribex.com.zk.kids.View.MyEditView;

public class DrawableRightListener implements MyEditView.DrawableRightListener {
    @Override
    public void onDrawableRightClick(View view) {

        Log.d("---","---");
    }
}
