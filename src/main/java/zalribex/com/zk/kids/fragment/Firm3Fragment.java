/*
 * Decides whether the battery is high enough to continue an update. Three seconds after the view
 * is created, message 2 checks activity.state. Above 50 percent it sets Firm4Fragment.type to 1
 * and shows FLAG4; otherwise it shows FLAG8. If no state has arrived, isFind becomes false and a
 * 25-second timeout, message 1, is armed. getBattery, called from outside, cancels that timeout
 * and applies the same rule. The timeout dialog offers to wait again or to leave.
 */
package zalribex.com.zk.kids.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import zalribex.com.zk.kids.activity.FirmwareUpdateActivity;
import zalribex.com.zk.kids.R;

/**
 * 检查电量
 */
public class Firm3Fragment extends Fragment {
    private FirmwareUpdateActivity activity;

    /**
     * False only after a check has found no state. getBattery acts only while it is false and sets
     * it back to true, so a second call does nothing.
     */
    private boolean isFind = true;

    /**
     * Set when the delayed battery check was still waiting as the fragment stopped.
     */
    private boolean checkPending = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Posted 25 seconds after a check finds no state. Continue arms the same
                    // 25-second wait again, and Exit finishes the host activity.
                    new MaterialDialog.Builder(getActivity()).canceledOnTouchOutside(false).content("电量获取超时")
                            .positiveText("继续").negativeText("退出").onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (which == DialogAction.NEUTRAL) {

                            } else if (which == DialogAction.POSITIVE) {
                                handler.sendEmptyMessageDelayed(1, 1000 * 25);
                            } else if (which == DialogAction.NEGATIVE) {
                                activity.finish();
                            }
                        }
                    }).show();
                    break;
                case 2:
                    if (activity.state != null) {
                        int b = 0;
                        try {
                            // Battery text 78% becomes 78 and passes the greater-than-50 test.
                            // 50%, or text that fails to parse and leaves b at 0, leads to FLAG8.
                            b = Integer.parseInt(activity.state.battery.replace("%", ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (b > 50) {
                            // Firm4Fragment reads this static value while building its view, so it
                            // must be set before FLAG4 is shown.
                            Firm4Fragment.type = 1;
                            activity.showFragments(activity.FLAG4, false);
                        } else {
                            activity.showFragments(activity.FLAG8, false);
                        }
                    } else {
                        isFind = false;
                        handler.sendEmptyMessageDelayed(1, 1000 * 25);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (FirmwareUpdateActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firm3, container, false);

        // Back navigation stays hidden during the check. Firm8Fragment and Firm9Fragment make it
        // visible again.
        activity.hideBack();

        handler.sendEmptyMessageDelayed(2, 3000);
        return view;
    }

    public void getBattery() {
        if (!isFind) {
            isFind =true;

            handler.removeMessages(1);
            int b = 0;
            try {
                // Uses the same threshold as message 2. activity.state is read without a null
                // check here, so it must be set before this method is called.
                b = Integer.parseInt(activity.state.battery.replace("%", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (b > 50) {
                Firm4Fragment.type = 1;
                activity.showFragments(activity.FLAG4, false);
            } else {
                activity.showFragments(activity.FLAG8, false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (checkPending) {
            checkPending = false;
            handler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops a pending battery check or timeout prompt from running after the fragment is no
        // longer visible; the battery check is scheduled again when the fragment starts.
        if (handler.hasMessages(2)) {
            // Only message 2 is remembered for onStart. Message 1, removed below, is not armed
            // again, so while isFind is false only getBattery can still move the flow forward.
            checkPending = true;
            handler.removeMessages(2);
        }
        handler.removeMessages(1);
    }
}
