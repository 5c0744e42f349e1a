/*
 * First step of adding a camera: shows a blinking picture, an underlined help link and a next
 * button. While the fragment is resumed, a Handler swaps between two images every 500 ms by
 * re-posting its own message, and onPause clears all pending messages to stop the loop. The next
 * button asks the hosting AddCameraActivity for step 2, and the help link opens a dialog with the
 * step-1 title, text and an OK button.
 */
package zalribex.com.zk.kids.module.device.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.dialog.DialogManager;
import zalribex.com.zk.kids.module.device.ui.AddCameraActivity;

/***
 * step 1
 */
public class AddCmr1Fragment extends Fragment implements View.OnClickListener {

    private View views;
    private ImageView mIvFetusBg;
    private TextView submit;
    private AddCameraActivity activity;
    private TextView error_btn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        views = inflater.inflate(R.layout.fragment_add_cmr1, container, false);
        initView(views);
        initData();
        return views;
    }

    private void initView(View view) {
        mIvFetusBg = (ImageView) view.findViewById(R.id.iv_fetus_bg);
        submit = (TextView) view.findViewById(R.id.submit);
        submit.setOnClickListener(this);

        error_btn = (TextView) view.findViewById(R.id.error_btn);
        // The text is wrapped in u tags and parsed with Html.fromHtml so it is shown underlined,
        // like a link.
        error_btn.setText(Html.fromHtml("<u>" + getResources().getString(R.string.Step1_notic) + "</u>"));
        error_btn.setOnClickListener(this);
    }

    private void initData() {
        // The cast assumes an AddCameraActivity host; any other activity throws ClassCastException
        // here.
        activity = (AddCameraActivity) getActivity();
    }

    /**
     * Handler alternating the fetus image every 500 ms
     */
    private boolean isShowImage = true;
    /**
     * Each UPDATE_IMAGE message shows one image, flips isShowImage and schedules the next message,
     * so a single message keeps the loop alive; for example, bg1 appears at 0 ms, bg2 at 500 ms
     * and bg1 again at 1000 ms.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_IMAGE) {
                mIvFetusBg.setImageResource(isShowImage ? R.drawable.app_device_add_fetus_bg1 : R.drawable.app_device_add_fetus_bg2);
                isShowImage = !isShowImage;
                mHandler.sendEmptyMessageDelayed(UPDATE_IMAGE, 500);
            }
        }
    };
    private static final int UPDATE_IMAGE = 10;

    @Override
    public void onResume() {
        super.onResume();
        // This starts the loop at once, and the clearing in onPause keeps repeated resume and
        // pause cycles from stacking extra chains of messages.
        mHandler.sendEmptyMessage(UPDATE_IMAGE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHandler != null) {
            // A null token removes every pending message and callback, which ends the image loop.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit://next
                // If no host activity was captured, the click does nothing.
                if (activity != null)
                    activity.ChangeFrg(2);
                break;
            case R.id.error_btn:
                showDialog();
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        // Vertical-screen mode is turned on, and both listener callbacks are left empty, so the
        // dialog's buttons start no further action here.
        DialogManager mmmDialogManager = new DialogManager(getContext(), getString(R.string.step1_title), getString(R.string.step1_pop), getString(R.string.OK));
        mmmDialogManager.setVerticalScreen(true);
        mmmDialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {
            }

            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {
            }
        });
        mmmDialogManager.showDialog();
    }
}
