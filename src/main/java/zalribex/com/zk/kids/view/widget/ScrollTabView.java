/*
 * Shows a horizontally scrolling row of tab views built from a TabAdapter and keeps their selected
 * state in step with a ViewPager. Clicking a tab and the pager reporting a page change both end in
 * selectedTab, which marks that tab selected, scrolls the row and notifies the
 * OnItemClickListener.
 */
package zalribex.com.zk.kids.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import zalribex.com.zk.kids.adapter.TabAdapter;

public class ScrollTabView extends HorizontalScrollView implements android.support.v4.view.ViewPager.OnPageChangeListener {
    private Context mContext;
    private TabAdapter tabAdapter;//适配器
    private LinearLayout container;

    private ViewPager viewPager;

    private OnItemClickListener mOnClickListener;

    public ScrollTabView(Context context){
        this(context, null);
    }

    public ScrollTabView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ScrollTabView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.mContext = context;
        // The scroll view holds this one horizontal LinearLayout, and every tab view goes into it,
        // so child indexes double as tab positions.
        container = new LinearLayout(this.mContext);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public TabAdapter getAdapter() {
        return tabAdapter;
    }

    /**
     * 设置适配器
     */
    public void setAdapter(TabAdapter mAdapter) {
        this.tabAdapter = mAdapter;
        initTabs();
    }

    public void setViewPager(ViewPager viewPager){
        this.viewPager = viewPager;
        // This replaces any page listener set earlier on the pager, and from then on each page
        // selection drives selectedTab.
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * 初始化tabItem
     */
    private void initTabs(){
        // Tabs are appended after whatever the container already holds, and each click handler
        // captures its own index through a final copy of i.
        for(int i=0; i< tabAdapter.getCount(); i++){
            View view = tabAdapter.getView(i);
            container.addView(view);
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTab(position);
                }
            });
        }
    }
    public void selectedTab(int position){
        for(int i=0; i< container.getChildCount(); i++){
            View tabView = container.getChildAt(i);
            // One tab ends up selected when position is in range; an out-of-range position clears
            // them all.
            tabView.setSelected(position == i);
        }
        // Scrolls so the chosen tab sits two slots from the left, taking every tab to be as wide
        // as the first: position 5 with 100-pixel tabs scrolls to x 300. At least one tab is
        // needed, and the ViewPager is not moved here.
        smoothScrollTo((position - 2) * container.getChildAt(0).getWidth(), 0);
        if(mOnClickListener != null) mOnClickListener.onClick(position);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    @Override
    public void onPageSelected(int position) {
        selectedTab(position);
    }

    /**
     * 设置tab选中回掉
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnClickListener = onItemClickListener;
    }

    /**
     * tab的回调接口
     *
     */
    public interface OnItemClickListener{
        void onClick(int position);
    }
}
