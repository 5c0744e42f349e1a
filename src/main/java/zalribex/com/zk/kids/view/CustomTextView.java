package zalribex.com.zk.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title tab text: a TextView whose selected state drives its background and text selectors.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
