/*
 * Shows the exit screen, makes back navigation visible again, and finishes the host activity five
 * seconds after the view is created, unless the view is destroyed first.
 */
package zalribex.com.zk.kids.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zalribex.com.zk.kids.activity.FirmwareUpdateActivity;
import zalribex.com.zk.kids.R;

/**
 * 退出
 */
public class Firm8Fragment extends Fragment {
    private FirmwareUpdateActivity activity;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getActivity().finish();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (FirmwareUpdateActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any message on this handler finishes the activity. The five seconds are counted from
        // view creation.
        handler.sendEmptyMessageDelayed(1, 1000 * 5);
        activity.showBack();
        View view = inflater.inflate(R.layout.fragment_firm8, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the message keeps finish from firing after this view is torn down, such as when
        // the host shows another screen within the five seconds.
        handler.removeMessages(1);
    }

}
