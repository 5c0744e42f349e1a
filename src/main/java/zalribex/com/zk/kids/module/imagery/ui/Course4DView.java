/*
 * Drives a three-page course pager with dot indicators inside a host activity's layout.
 * initViewPager must run first: it finds the pager and its container, hides the container, and
 * links page changes to the dots. clickCourse then builds fresh pages, attaches them through
 * WelcomAdapt, shows the container and selects the first dot. Each page gets this object as its
 * CameraCourseInterfaces callback, so a page can hide the whole pager through closeFragment.
 */
package zalribex.com.zk.kids.module.imagery.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.adapter.WelcomAdapt;
import zalribex.com.zk.kids.interfaces.CameraCourseInterfaces;
import zalribex.com.zk.kids.module.imagery.fragment.Course4dOneFragment;
import zalribex.com.zk.kids.module.imagery.fragment.Course4dThreeFragment;
import zalribex.com.zk.kids.module.imagery.fragment.Course4dTwoFragment;

public class Course4DView implements CameraCourseInterfaces {

    private RelativeLayout mRlViewPager;
    private ViewPager mViewPager;
    private ImageView mImageViews[];
    /**
     * One dot view id per page; its length must match the number of fragments built in
     * clickCourse, because both loops index this array.
     */
    private int ids[] = new int[]{R.id.dot1, R.id.dot2, R.id.dot3};
    List<Fragment> fragments;
    private Activity mActivity;
    private WelcomAdapt mCourseHintAdapt;
    private boolean isHight = false;

    public void setHight(boolean hight) {
        isHight = hight;
    }

    public void initViewPager(Activity activity) {
        this.mActivity = activity;
        mViewPager = (ViewPager) mActivity.findViewById(R.id.view_pager);
        mRlViewPager = (RelativeLayout) mActivity.findViewById(R.id.rl_viewpager);
        mViewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        mRlViewPager.setVisibility(View.GONE);
        // Swiping to a page moves the selected dot; the other two listener callbacks are left
        // empty.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * 圆点
     *
     * @param position 选中页的位置
     */
    private void setPosition(int position) {

        // Needs mImageViews filled by clickCourse first. Only the dot whose index equals position
        // gets the selected drawable. For example, position 1 selects dot2 and unselects dot1 and
        // dot3.
        for (int i = 0; i < ids.length; i++) {
            if (position == i) {
                mImageViews[i].setImageResource(R.drawable.app_welcome_dot_shape);
            } else {
                mImageViews[i].setImageResource(R.drawable.app_welcome_dot_unselect_shape);
            }
        }
    }

    /**
     * 点击课程
     */
    public void clickCourse() {
        // Every call builds a new list and new page instances, replacing the previous adapter.
        fragments = new ArrayList<>();
        Course4dOneFragment course4dFragmentOne = new Course4dOneFragment();
        Course4dTwoFragment course4dTwoFragment = new Course4dTwoFragment();
        Course4dThreeFragment course4dThreeFragment = new Course4dThreeFragment();
        fragments.add(course4dFragmentOne);
        fragments.add(course4dTwoFragment);
        fragments.add(course4dThreeFragment);

        course4dFragmentOne.setCameraCourseInterfaces(this);
        course4dTwoFragment.setCameraCourseInterfaces(this);
        course4dThreeFragment.setCameraCourseInterfaces(this);

        // The cast requires the host activity to be a FragmentActivity, because the adapter needs
        // its support FragmentManager.
        mCourseHintAdapt = new WelcomAdapt(((FragmentActivity) mActivity).getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mCourseHintAdapt);

        mRlViewPager.setVisibility(View.VISIBLE);

        // Array size comes from fragments.size(), which is 3, and each slot is looked up by the
        // matching entry in ids.
        mImageViews = new ImageView[fragments.size()];
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) ((FragmentActivity) mActivity).findViewById(ids[i]);
        }
        // Resets the dots to the first page; a newly set adapter also starts on page 0.
        setPosition(0);
    }
    public boolean isShowViewPager(){
       // isShown is true only when the container and all of its ancestors are visible, not just
       // when its own visibility is VISIBLE.
       return mRlViewPager.isShown();


    }
    public void showViewPager(boolean isShow){

        mRlViewPager.setVisibility(isShow?View.VISIBLE:View.GONE);
    }
    @Override
    public void closeFragment() {
        // Callback used by the pages; it hides the container the same way showViewPager(false)
        // does.
        mRlViewPager.setVisibility(View.GONE);
    }
}
