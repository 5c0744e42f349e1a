/*
 * Shows a full-screen, portrait-only pager of the four welcome fragments, with a row of dot images
 * marking the current page. onCreate runs initView, initDot and initData in that order. initView
 * builds the fragment list, initDot sizes its dot array from that list, and initData attaches the
 * adapter and a page listener that repaints the dots. The ViewPager is looked up lazily and cached
 * by getViewPager.
 */
package zalribex.com.zk.kids.module.welcome.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.ImageView;

import org.xutils.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.com.zk.kids.adapter.WelcomAdapt;
import zalribex.com.zk.kids.module.welcome.fragment.WelcomOneFragment;
import zalribex.com.zk.kids.module.welcome.fragment.WelcomThreeFragment;
import zalribex.com.zk.kids.module.welcome.fragment.WelcomTwoFragment;
import zalribex.com.zk.kids.module.welcome.fragment.WelcomeFourFragment;

public class WelcomeActivity extends BaseActivity {

    private ViewPager mViewPager;
    private WelcomAdapt mWelcomAdapt;
    /**
     * Dot view ids, one per page; initDot indexes this array by page position, so it needs at
     * least as many entries as there are fragments.
     */
    private int[] ids = new int[]{R.id.dot1,R.id.dot2,R.id.dot3,R.id.dot4};
    /**
     * Filled by initDot; onPageSelected walks ids.length entries, so its length must equal the
     * length of ids (4 and 4 here).
     */
    private ImageView[] mImageViews;
    List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the first layout pass is already full
        // screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_welcome2);
        // initView must run before initDot, because initDot reads fragments.size() and would throw
        // on a null list.
        initView();
        initDot();
        initData();
    }

    private void initDot() {
        mImageViews = new ImageView[fragments.size()];
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) findViewById(ids[i]);
        }
    }

    private void initView() {
        // Adapter order sets page order: position 0 is WelcomOneFragment, and position 3 is
        // WelcomeFourFragment.
        fragments = new ArrayList<>();
        fragments.add(new WelcomOneFragment());
        fragments.add(new WelcomTwoFragment());
        fragments.add(new WelcomThreeFragment());
        fragments.add(new WelcomeFourFragment());
        mWelcomAdapt = new WelcomAdapt(getSupportFragmentManager(),fragments);
    }

    /**
     * Hooks up the adapter and the dot listener. setCurrentItem(0) on a fresh pager does not call
     * onPageSelected, so the dots are not repainted at start.
     */
    private void initData() {
        getViewPager().setAdapter(mWelcomAdapt);
        getViewPager().setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        getViewPager().setCurrentItem(0);
        getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one dot gets the selected shape. For example, position 2 gives dot3 the
                // selected drawable and dots 1, 2 and 4 the unselected one.
                for (int i = 0; i < ids.length; i++) {
                    if (position == i) {
                        mImageViews[i].setImageResource(R.drawable.app_welcome_dot_shape);
                    } else {
                        mImageViews[i].setImageResource(R.drawable.app_welcome_dot_unselect_shape);
                    }
                }
                LogUtil.i("onPageSelected:"+position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Cached after the first findViewById call; it returns null if the layout has no view_pager.
     */
    public ViewPager getViewPager() {
        if (mViewPager == null) {
            mViewPager = (ViewPager) findViewById(R.id.view_pager);
        }
        return mViewPager;
    }

}
