package zalribex.com.zk.kids.module.home.fragment.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.interfaces.CameraCourseInterfaces;

/**
 * Base of the tutorial pages shown over the camera screens: inflates getLayoutId(), then calls
 * initMVP(), initData(view) and doTrans() in that order. The page's close button (iv_close)
 * hands back to the pager owner through CameraCourseInterfaces.closeFragment().
 */
public abstract class CourseBaseFragment extends Fragment {

    private CameraCourseInterfaces mCameraCourseInterfaces;

    public void setCameraCourseInterfaces(CameraCourseInterfaces cameraCourseInterfaces) {
        mCameraCourseInterfaces = cameraCourseInterfaces;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        View close = view.findViewById(R.id.iv_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCameraCourseInterfaces != null) {
                        mCameraCourseInterfaces.closeFragment();
                    }
                }
            });
        }
        initMVP();
        initData(view);
        doTrans();
        return view;
    }

    protected abstract void initMVP();

    protected abstract void initData(View view);

    protected abstract void doTrans();

    public abstract int getLayoutId();
}
