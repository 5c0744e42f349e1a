/*
 * Starts the update package download through the host each time its view is created. It shows
 * progress text that the host passes in through setText.
 */
package zalribex.com.zk.kids.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zalribex.com.zk.kids.activity.FirmwareUpdateActivity;
import zalribex.com.zk.kids.R;

/**
 * 显示进度
 */
public class Firm5Fragment extends Fragment {
    private FirmwareUpdateActivity activity;

    private TextView jindu;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (FirmwareUpdateActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firm5, container, false);
        jindu = (TextView) view.findViewById(R.id.fua5_jindu);

        activity.downloadZip();
        return view;
    }

    /**
     * jindu is assigned in onCreateView, so this method can only be used after the view exists.
     */
    public void setText(String txt) {
        jindu.setText(txt);
    }
}
