/*
 * Shows a final screen with back navigation restored and finishes the host activity when the
 * fua9_zhidao view is tapped.
 */
package zalribex.com.zk.kids.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zalribex.com.zk.kids.activity.FirmwareUpdateActivity;
import zalribex.com.zk.kids.R;

public class Firm9Fragment extends Fragment {
    private FirmwareUpdateActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (FirmwareUpdateActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firm9, container, false);
        activity.showBack();

        view.findViewById(R.id.fua9_zhidao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not just this fragment, so the update screens
                // it hosts close together.
                getActivity().finish();
            }
        });

        return view;
    }

}
