/*
 * Shows the stage and progress of the device upgrade. It opens in the transfer stage with the time
 * line hidden. updateProgress shows a percentage, checkVerificationFirmware switches to the
 * checking stage and hides the progress block, and deviceStartUpgrade reveals the time line
 * together with the success tip.
 */
package zalribex.com.zk.kids.module.upgrade.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalribex.com.zk.kids.R;

public class FirmUpgradeFragment extends Fragment {

    private TextView textView;
    private TextView statusTextView;
    private TextView timeTextView;
    private RelativeLayout relativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firm6, container, false);
        textView = (TextView) view.findViewById(R.id.fua6_jindu);

        statusTextView = (TextView) view.findViewById(R.id.upgrade_status);
        statusTextView.setText(R.string.upgrade_trans);

        relativeLayout = (RelativeLayout) view.findViewById(R.id.progress_contain);

        timeTextView = (TextView) view.findViewById(R.id.upgrade_time);
        timeTextView.setVisibility(View.GONE);

        return view;
    }

    /**
     * Can be called from any thread, because the text is set on the UI thread; a progress of 42
     * shows as "42%". getActivity must still return an activity, so the fragment has to be
     * attached.
     */
    public void updateProgress(final int progress) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(progress + "%");
            }
        });
    }

    /**
     * Unlike deviceStartUpgrade, this has no null guard, so it must come after onCreateView.
     * INVISIBLE keeps the progress block's space in the layout.
     */
    public void checkVerificationFirmware(){
        statusTextView.setText(R.string.upgrade_check);
        relativeLayout.setVisibility(View.INVISIBLE);
    }

    public void deviceStartUpgrade(){
        // Before the view is created, the call does nothing instead of failing.
        if(timeTextView!=null){
            timeTextView.setVisibility(View.VISIBLE);
            statusTextView.setText(R.string.upgrade_success_tip);
        }
    }
}
