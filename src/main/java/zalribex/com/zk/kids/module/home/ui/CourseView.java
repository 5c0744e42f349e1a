/*
 * Drives a course pager inside a host activity. initViewPager finds the pager and its container,
 * hides the container and routes page changes to the dot indicator. clickCourse later builds nine
 * course fragments, binds them through WelcomAdapt and shows the container. The first six pages
 * are normal-mode pages and the last three are high-mode pages, and isHight chooses which group
 * the pager opens at. The dot ids follow the same order, so page i lights dot i. initViewPager
 * must run before clickCourse, isShowViewPager, showViewPager or closeFragment, since each of
 * these reads the views it stores.
 */
package zalribex.com.zk.kids.module.home.ui;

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
import zalribex.com.zk.kids.module.home.fragment.course.CourseFiveFragment;
import zalribex.com.zk.kids.module.home.fragment.course.CourseFourFragment;
import zalribex.com.zk.kids.module.home.fragment.course.CourseHightOneFragment;
import zalribex.com.zk.kids.module.home.fragment.course.CourseHightThreeFragment;
import zalribex.com.zk.kids.module.home.fragment.course.CourseHightTwoFragment;
import zalribex.com.zk.kids.module.home.fragment.course.CourseOneFragment;
import zalribex.com.zk.kids.module.home.fragment.course.CourseStartFragment;
import zalribex.com.zk.kids.module.home.fragment.course.CourseThreeFragment;
import zalribex.com.zk.kids.module.home.fragment.course.CourseTwoFragment;

/**
 * @Desc 提示页面
 */
public class CourseView implements CameraCourseInterfaces {

    List<Fragment> fragments;
    private Activity mActivity;
    private ViewPager mViewPager;
    private WelcomAdapt mCourseHintAdapt;

    private ImageView[] mImageViews;
    //默认普通模式
    private boolean isHight = false;
    /**
     * Matches the fragment order in clickCourse: nine ids, six normal dots followed by three
     * high-mode dots, indexed by page position.
     */
    private int[] ids = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5, R.id.dot6, R.id.dot_hight1, R
            .id.dot_hight2, R.id.dot_hight3};
    private int[] idsHight = {R.id.dot_hight1, R.id.dot_hight2, R.id.dot_hight3};

    private RelativeLayout mRlViewPager;


    /**
     * Takes effect only on the next clickCourse call, which reads isHight to pick the opening
     * page.
     */
    public void setHight(boolean hight) {
        isHight = hight;
    }

    /**
     * The activity must be a FragmentActivity, because clickCourse casts it to get the support
     * fragment manager. The container stays hidden until clickCourse or showViewPager makes it
     * visible.
     */
    public void initViewPager(Activity activity) {
        mActivity = activity;
        mViewPager = (ViewPager) activity.findViewById(R.id.view_pager);
        mRlViewPager = (RelativeLayout) activity.findViewById(R.id.rl_viewpager);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRlViewPager.setVisibility(View.GONE);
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
     * Gives the dot at position the selected image and every other dot the unselected one. It
     * needs mImageViews from clickCourse, which sizes that array to the nine fragments so each ids
     * index has a view.
     */
    private void setPosition(int position) {
        for (int i = 0; i < ids.length; i++) {
            if (position == i) {
                mImageViews[i].setImageResource(R.drawable.app_welcome_dot_shape);
            } else {
                mImageViews[i].setImageResource(R.drawable.app_welcome_dot_unselect_shape);
            }
        }
    }


    public void clickCourse() {

        // Each call builds a fresh fragment list and adapter, replacing any earlier ones.
        fragments = new ArrayList<Fragment>();
        CourseStartFragment fragment = new CourseStartFragment();
        CourseOneFragment fragment1 = new CourseOneFragment();
        CourseTwoFragment fragment2 = new CourseTwoFragment();
        CourseThreeFragment fragment3 = new CourseThreeFragment();
        CourseFourFragment fragment4 = new CourseFourFragment();
        CourseFiveFragment fragment5 = new CourseFiveFragment();

        CourseHightOneFragment fragment6 = new CourseHightOneFragment();
        CourseHightTwoFragment fragment7 = new CourseHightTwoFragment();
        CourseHightThreeFragment fragment8 = new CourseHightThreeFragment();

        fragments.add(fragment);
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(fragment4);
        fragments.add(fragment5);

        fragments.add(fragment6);
        fragments.add(fragment7);
        fragments.add(fragment8);

        // Every fragment receives this view as its CameraCourseInterfaces callback, which gives
        // each fragment a reference through which closeFragment can be reached.
        fragment.setCameraCourseInterfaces(this);
        fragment1.setCameraCourseInterfaces(this);
        fragment2.setCameraCourseInterfaces(this);
        fragment3.setCameraCourseInterfaces(this);
        fragment4.setCameraCourseInterfaces(this);
        fragment5.setCameraCourseInterfaces(this);
        fragment6.setCameraCourseInterfaces(this);
        fragment7.setCameraCourseInterfaces(this);
        fragment8.setCameraCourseInterfaces(this);

        mCourseHintAdapt = new WelcomAdapt(((FragmentActivity) mActivity).getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mCourseHintAdapt);

        mRlViewPager.setVisibility(View.VISIBLE);
        // One dot per fragment; this depends on ids having at least as many entries as there are
        // fragments, nine here.
        mImageViews = new ImageView[fragments.size()];

        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) ((FragmentActivity) mActivity).findViewById(ids[i]);
        }
        // High mode opens at index 6, the first high-mode fragment, and lights dot 6 (dot_hight1).
        // Otherwise the pager opens at the start page, index 0. The dots are set explicitly here
        // as well as through the page listener.
        if (isHight) {
            setPosition(6);
            mViewPager.setCurrentItem(6);
        } else {
            setPosition(0);
            mViewPager.setCurrentItem(0);
        }

    }

    /**
     * isShown is true only when the container and all its ancestors are visible, not just when the
     * container's own flag is set.
     */
    public boolean isShowViewPager() {
        return mRlViewPager.isShown();
    }

    /**
     * Toggles only the container; the adapter and the current page stay as they are.
     */
    public void showViewPager(boolean vis) {
        mRlViewPager.setVisibility(vis == true ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the container the same way showViewPager(false) does, without detaching the adapter or
     * its fragments.
     */
    @Override
    public void closeFragment() {
        mRlViewPager.setVisibility(View.GONE);
    }
}
