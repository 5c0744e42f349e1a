package zalribex.com.zk.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Clickable image with its label under it, set from a layout with android:drawableTop and
 * android:text.
 */
public class ImageTextView extends TextView {

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }
}
