/*
 * One page of the four-page welcome pager, inflated from the first welcome layout; its skip button
 * calls readyGoThenKillAllActivity with SelectLoginActivity and stores false under "is_first".
 */
package zalribex.com.zk.kids.module.welcome.fragment;

import android.view.View;
import android.widget.Button;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.SelectLoginActivity;
import zalribex.com.zk.kids.utils.SPUtil;

public class WelcomOneFragment extends WelcomeBaseFragment {
    private Button mBtnSkip;

    @Override
    protected void initMVP() {

    }

    @Override
    protected void doTrans() {
        //跳转到登陆界面
        mBtnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readyGoThenKillAllActivity(SelectLoginActivity.class);
                // The flag is written only after the navigation call, so it is set only once the
                // button is actually clicked.
                SPUtil.saveBoolean(getActivity(), "is_first", false);
            }
        });
    }

    @Override
    protected void initData(View view) {
        mBtnSkip = (Button) view.findViewById(R.id.skip);
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_welcome_one;
    }
}
