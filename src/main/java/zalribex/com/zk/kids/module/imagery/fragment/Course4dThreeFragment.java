/*
 * Static course page whose lifecycle hooks are all empty; it only supplies the
 * app_fragment_course_4d_three layout for display as the third page of the course pager.
 */
package zalribex.com.zk.kids.module.imagery.fragment;

import android.view.View;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.home.fragment.course.CourseBaseFragment;

public class Course4dThreeFragment  extends CourseBaseFragment {
    @Override
    protected void initMVP() {

    }

    @Override
    protected void doTrans() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_course_4d_three;
    }

    @Override
    protected void initData(View view) {

    }
}
