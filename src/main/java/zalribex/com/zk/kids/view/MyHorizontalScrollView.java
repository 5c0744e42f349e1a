/*
 * Lays out every adapter view side by side in a horizontal LinearLayout inside the scroll view.
 * Setting an adapter moves the data observer from the old adapter to the new one and refills the
 * row, and each data change or invalidation refills it from scratch.
 */
package zalribex.com.zk.kids.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal strip that shows every view of its adapter in a row and scrolls sideways; it
 * rebuilds the row when the adapter's data change.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private final LinearLayout mContainer;
    private BaseAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // HorizontalScrollView takes a single child, so every item goes into this container
        // instead.
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            // Unregistering first keeps a replaced adapter from refilling this view later.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillViews();
    }

    private void fillViews() {
        mContainer.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // No convertView is passed, so each refill asks the adapter for a new view at every
            // position; an empty adapter leaves the row empty.
            mContainer.addView(mAdapter.getView(i, null, mContainer));
        }
    }
}
