package zalribex.com.zk.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Tool button of the imaging screens: an image drawn above its text. The image is the top
 * compound drawable (android:drawableTop in a layout, or setBackageImage).
 */
public class DrawTopView extends TextView {

    public DrawTopView(Context context) {
        this(context, null);
    }

    public DrawTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Replaces the image above the text, keeping the text. */
    public void setBackageImage(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }
}
