/*
 * Third page of the welcome pager, using the third welcome layout; its skip button calls
 * readyGoThenKillAllActivity with SelectLoginActivity and writes false under "is_first".
 */
package zalribex.com.zk.kids.module.welcome.fragment;

import android.view.View;
import android.widget.Button;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.SelectLoginActivity;
import zalribex.com.zk.kids.utils.SPUtil;

public class WelcomThreeFragment extends WelcomeBaseFragment {
    private Button mBtnSkip;
    @Override
    protected void initMVP() {

    }

    @Override
    protected void doTrans() {
        mBtnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readyGoThenKillAllActivity(SelectLoginActivity.class);
                // Same preference key as the other welcome pages, so a skip from any page clears
                // the same flag.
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
        return R.layout.app_fragment_welcome_three;
    }
}
