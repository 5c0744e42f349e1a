package zalribex.com.zk.kids.view.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of ContactItemInterface entries; fast scrolling is kept off while a search result is shown.
 */
public class ContactListViewImpl extends ListView {

    // no initialisers: the ListView constructor may call setFastScrollEnabled before they run
    private boolean inSearchMode;
    private boolean fastScrollWanted;

    public ContactListViewImpl(Context context) {
        super(context);
    }

    public ContactListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactListViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollWanted = enabled;
        super.setFastScrollEnabled(enabled && !inSearchMode);
    }

    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
        super.setFastScrollEnabled(fastScrollWanted && !inSearchMode);
    }
}
