package zalribex.com.zk.kids.adapter;

import android.view.View;

/**
 * Supplies the tab views of a ScrollTabView, one per position.
 */
public abstract class TabAdapter {

    public abstract int getCount();

    public abstract View getView(int position);
}
