package zalribex.com.zk.kids.module.welcome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the welcome pages: inflates getLayoutId(), then calls initMVP(), initData(view) and
 * doTrans() in that order, so views bound in initData are ready when doTrans sets listeners.
 */
public abstract class WelcomeBaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initMVP();
        initData(view);
        doTrans();
        return view;
    }

    /**
     * Starts clazz as the root of a fresh task, clearing every activity in the current task, then
     * fades out and finishes the hosting activity.
     */
    protected void readyGoThenKillAllActivity(Class<?> clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getActivity().finish();
    }

    protected abstract void initMVP();

    protected abstract void initData(View view);

    protected abstract void doTrans();

    public abstract int getLayoutId();
}
