/*
 * Second page of the welcome pager, using the second welcome layout; its skip button calls
 * readyGoThenKillAllActivity with SelectLoginActivity and saves false under "is_first".
 */
package zalribex.com.zk.kids.module.welcome.fragment;

import android.view.View;
import android.widget.Button;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.SelectLoginActivity;
import zalribex.com.zk.kids.utils.SPUtil;

public class WelcomTwoFragment extends WelcomeBaseFragment {
    private Button mBtnSkip;
    @Override
    protected void doTrans() {
        mBtnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readyGoThenKillAllActivity(SelectLoginActivity.class);
                // Uses the "is_first" key shared by every welcome page.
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
        return R.layout.app_fragment_welcome_two;
    }


    @Override
    protected void initMVP() {

    }
}
