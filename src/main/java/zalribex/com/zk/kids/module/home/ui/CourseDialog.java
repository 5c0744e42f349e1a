/*
 * Shows a centered dialog whose pager moves through course content, with a row of three indicator
 * dots. onCreate inflates the layout and sizes the window from the screen width. It then runs
 * initView, initDot and initData in that order. initView builds the adapter and the close handler,
 * initDot fills mImageViews with the first dot active, and initData binds the adapter to the pager
 * and keeps the dots in step with the selected page. The pager is found lazily through
 * getViewPager, which reads the inflated layout.
 */
package zalribex.com.zk.kids.module.home.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import org.xutils.common.util.LogUtil;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.adapter.CourseAdapt;

public class CourseDialog extends Dialog {

    /**
     * Created in initView and attached to the pager in initData, so initView must run first.
     */
    CourseAdapt mCourseAdapt;
    private ImageView[] mImageViews;
    /**
     * Dot view ids in page order; index i is the dot lit when page i is selected, and its length
     * bounds both dot loops.
     */
    private int[] ids = {R.id.dot1, R.id.dot2, R.id.dot3};
    private ViewPager mViewPager;
    private View layout;
    private Context mContext;

    /**
     * Every constructor keeps the context in mContext, which onCreate dereferences to inflate and
     * size the layout.
     */
    public CourseDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public CourseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected CourseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = mInflater.inflate(R.layout.app_dialog_camera_course, null);
        // The inflated view is added with full-size params, so it fills the window whose size is
        // set just below.
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        // Both dimensions come from the screen width. On a 1080-pixel-wide screen, width is
        // (int)(1080 × 0.713) = 770 and height is (int)(1080 × 1.08) = 1166, so the dialog is
        // taller than it is wide.
        attributes.width = (int) (ResHelper.getScreenWidth(mContext) * 0.713);
        attributes.height = (int) (ResHelper.getScreenWidth(mContext) * 1.08f);
        getWindow().setAttributes(attributes);
        // Order matters: initDot needs the content view added above to find the dots, and initData
        // needs the adapter built in initView.
        initView(layout);
        initDot();
        initData();
    }

    private void initView(View layout) {
        layout.findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Three entries, one for each indicator dot in ids.
        List<String> list = new ArrayList<>();
        list.add("");
        list.add("");
        list.add("");
        mCourseAdapt = new CourseAdapt(mContext, list);
    }

    private void initDot() {
        // Sized to three to match ids, because both loops index mImageViews with positions taken
        // from ids.
        mImageViews = new ImageView[3];
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) findViewById(ids[i]);
        }
        for (int i = 0; i < ids.length; i++) {
            // Page 0 starts selected, so only the first dot begins active.
            if (i == 0)
                mImageViews[i].setImageResource(R.drawable.app_camera_new_course_dot_shape_active);
            else
                mImageViews[i].setImageResource(R.drawable.app_camera_new_course_dot_shape_normal);

        }
    }

    private void initData() {
        getViewPager().setAdapter(mCourseAdapt);
        getViewPager().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Starting at page 0 matches the dot state that initDot has already set.
        getViewPager().setCurrentItem(0);
        getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Sets the active image only on the dot whose index equals the selected page and
                // resets every other dot to normal.
                for (int i = 0; i < ids.length; i++) {
                    if (position == i)
                        mImageViews[i].setImageResource(R.drawable.app_camera_new_course_dot_shape_active);
                    else
                        mImageViews[i].setImageResource(R.drawable.app_camera_new_course_dot_shape_normal);
                }
                LogUtil.i("onPageSelected:" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Looks the pager up once and caches it. Because it reads layout, it only works after onCreate
     * has inflated that view.
     */
    public ViewPager getViewPager() {
        if (mViewPager == null) mViewPager = (ViewPager) layout.findViewById(R.id.view_pager);
        return mViewPager;
    }
}
