/*
 * Supplies the app_fragment_course_start layout as the opening course page; its transition, MVP
 * and data setup hooks do nothing.
 */
package zalribex.com.zk.kids.module.home.fragment.course;

import android.view.View;

import zalribex.com.zk.kids.R;

public class CourseStartFragment extends CourseBaseFragment {
    @Override
    protected void doTrans() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_course_start;
    }

    @Override
    protected void initMVP() {

    }

    @Override
    protected void initData(View view) {

    }

}
