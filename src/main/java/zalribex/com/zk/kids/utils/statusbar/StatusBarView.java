/*
 * A View subclass that only forwards the two standard constructors to View and adds no drawing or
 * behavior of its own.
 */
package zalribex.com.zk.kids.utils.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {
    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarView(Context context) {
        super(context);
    }
}
