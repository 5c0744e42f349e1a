/*
 * Shows download progress as plain text, which the host pushes into a single TextView through
 * setText. The host must be a FirmwareUpdateActivity, because onCreate casts to it.
 */
package zalribex.com.zk.kids.module.upgrade.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.upgrade.ui.FirmwareUpdateActivity;

public class FirmDownFragment extends Fragment {

    private FirmwareUpdateActivity activity;

    private TextView jindu;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (FirmwareUpdateActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firm5, container, false);
        jindu = (TextView) view.findViewById(R.id.fua5_jindu);
        return view;
    }

    /**
     * Needs onCreateView to have run first, since before that jindu is null and this throws
     * NullPointerException. The string is shown exactly as given.
     */
    public void setText(String str){
        jindu.setText(str);
    }
}
