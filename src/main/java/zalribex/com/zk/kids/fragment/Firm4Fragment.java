/*
 * Shows a battery or download status line chosen by the static type. With type 1, it shows the
 * battery text from activity.state and asks the host to show FLAG5 after 1.5 seconds. With type 2,
 * it shows a fixed message and schedules nothing.
 */
package zalribex.com.zk.kids.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zalribex.com.zk.kids.activity.FirmwareUpdateActivity;
import zalribex.com.zk.kids.R;

/**
 * 电量
 */
public class Firm4Fragment extends Fragment {
    private FirmwareUpdateActivity activity;

    private TextView dianliang;

    /**
     * Static, so every instance shares it and it keeps its last value across screens. Callers set
     * it before this fragment is shown.
     */
    public static int type = 1;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            activity.showFragments(activity.FLAG5, false);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (FirmwareUpdateActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firm4, container, false);
        dianliang = (TextView) view.findViewById(R.id.fua4_dianliang);

        if (type == 1) {
            // Needs a non-null activity.state. Firm3Fragment checks for it before choosing type 1.
            dianliang.setText("电量" + activity.state.battery + "，电量充足");
            handler.sendEmptyMessageDelayed(1, 1500);
        } else if (type == 2) {
            dianliang.setText("升级包下载完毕，开始升级...");
        }

        return view;
    }

}
