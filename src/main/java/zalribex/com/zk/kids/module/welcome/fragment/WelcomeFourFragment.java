/*
 * Last page of the welcome pager; unlike the other pages it binds R.id.btn_skip from the fourth
 * layout, and clicking it calls readyGoThenKillAllActivity with SelectLoginActivity and writes
 * false under "is_first".
 */
package zalribex.com.zk.kids.module.welcome.fragment;

import android.view.View;
import android.widget.Button;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.SelectLoginActivity;
import zalribex.com.zk.kids.utils.SPUtil;

public class WelcomeFourFragment extends WelcomeBaseFragment {
    private Button mBtnSkip;

    @Override
    protected void doTrans() {
        mBtnSkip.setOnClickListener(new View.OnClickListener() {//立即体验
            @Override
            public void onClick(View view) {
                readyGoThenKillAllActivity(SelectLoginActivity.class);
                SPUtil.saveBoolean(getActivity(), "is_first", false);
            }
        });

    }

    @Override
    protected void initData(View view) {
        // The id differs from the other pages' R.id.skip, so the fourth layout must contain
        // btn_skip.
        mBtnSkip = (Button) view.findViewById(R.id.btn_skip);
    }


    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_welcome_four;
    }

    @Override
    protected void initMVP() {

    }
}
