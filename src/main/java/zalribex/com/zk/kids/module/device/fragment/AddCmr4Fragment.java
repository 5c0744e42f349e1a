/*
 * Runs the last page of the camera-add flow: it shows a connection dialog naming the device, then
 * lets the user set due date, height and weight before moving on to the photo screen. The three
 * rows start from values in Preferences, or from the bind_set placeholder text when a value is
 * unset. Each row opens a picker dialog, and the dialog calls getChooseData with an id: 2 for due
 * date, 3 for weight, 4 for height. That callback updates the label and Preferences, then posts
 * the whole profile to Constant.updateUserInfo unless fetusCameraApp.inqueryWifi() is true. Submit
 * opens CameraPhotoActivity and finishes the host activity.
 */
package zalribex.com.zk.kids.module.device.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolor.sdk.manager.BravolorDeviceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.dialog.BirthdayDialog;
import zalribex.com.zk.kids.dialog.HeightWeightDialog;
import zalribex.com.zk.kids.interfaces.OnChooseListener;
import zalribex.com.zk.kids.module.device.dialog.CameraConnectSuccessDialog;
import zalribex.com.zk.kids.module.device.ui.AddCameraActivity;
import zalribex.com.zk.kids.module.home.ui.CameraPhotoActivity;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.DeviceUtil;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.ultrasoundscanner.FetusCameraApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnChooseListener so the picker dialogs can hand their chosen value back through
 * getChooseData.
 */
public class AddCmr4Fragment extends Fragment implements View.OnClickListener, OnChooseListener {


    /**
     * Editor for the "user" preferences file, obtained in initView.
     */
    private SharedPreferences.Editor edit;
    /**
     * Only dismissed in onStop, and only if it is showing.
     */
    private ProgressDialog pg;
    private TextView submit;
    private View Date_view;
    private LinearLayout gpDate;
    private LinearLayout gpHeight;
    private LinearLayout gpWeight;
    private TextView due;
    private TextView hgt;
    private TextView wgt;
    /**
     * Dismissed in onDestroyView if it is still showing, so it does not outlive the fragment's
     * view.
     */
    private PopupWindow window;
    private AddCameraActivity activity;
    private FetusCameraApp fetusCameraApp;
    private Boolean isBirth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_cmr4, container, false);
        // initView runs before initData, so activity and fetusCameraApp are still unset while the
        // view is being set up.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        edit = sp.edit();
        submit = (TextView) view.findViewById(R.id.submit);
        due = (TextView) view.findViewById(R.id.add_due);
        hgt = (TextView) view.findViewById(R.id.add_hgt);
        wgt = (TextView) view.findViewById(R.id.add_wgt);
        gpDate = (LinearLayout) view.findViewById(R.id.add_date);
        gpHeight = (LinearLayout) view.findViewById(R.id.add_hight);
        gpWeight = (LinearLayout) view.findViewById(R.id.add_weight);
        // Inflated with a null parent, so the popup layout's root layout params are not applied.
        Date_view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_date_picker, null);
        submit.setOnClickListener(this);
        gpWeight.setOnClickListener(this);
        gpHeight.setOnClickListener(this);
        gpDate.setOnClickListener(this);
        // The device dialog is shown every time the view is created, including when the fragment
        // is recreated.
        showDialog();

        // A null value, an empty string and the literal text "null" all count as unset; unset rows
        // show the bind_set text, which check() and onClick later compare against.
        if (Preferences.getDue() != null && Preferences.getDue().length() > 0
                && !Preferences.getDue().equals("null")) {
            due.setText(Preferences.getDue());
        } else {
            due.setText(getString(R.string.bind_set));
        }

        if (Preferences.getWeight() != null && Preferences.getWeight().length() > 0
                && !Preferences.getWeight().equals("null")) {
            wgt.setText(Preferences.getWeight());
        } else {
            wgt.setText(getString(R.string.bind_set));
        }

        if (Preferences.getHeight() != null && Preferences.getHeight().length() > 0
                && !Preferences.getHeight().equals("null")) {
            hgt.setText(Preferences.getHeight());
        } else {
            hgt.setText(getString(R.string.bind_set));
        }

        // Submit is styled and enabled here without looking at the three fields.
        submit.setBackgroundResource(R.drawable.yuanjiao_btn);
        submit.setEnabled(true);
    }

    /**
     * Builds multi-line dialog text: the title, then "SN " plus the serial when it is non-empty,
     * otherwise "MAC " plus the MAC, then "SSID " plus a name derived from the MAC.
     */
    private void showDialog() {
        final CameraConnectSuccessDialog dialog = new CameraConnectSuccessDialog(getActivity(), R.style.Dialog);

        StringBuilder sb = new StringBuilder();

        sb.append(getString(R.string.app_device_dialog_title));

        String deviceSn = BravolorDeviceManager.getInstance().getDeviceSn();
        if (!TextUtils.isEmpty(deviceSn)) {
            sb.append("\n").append("SN ").append(deviceSn);
        } else {
            sb.append("\n").append("MAC ").append(BravolorDeviceManager.getInstance().getDeviceMac());
        }
        String deviceSsidName = DeviceUtil.getDeviceSsidName(getActivity(), BravolorDeviceManager.getInstance().getDeviceMac());
        sb.append("\n").append("SSID ").append(deviceSsidName);

        dialog.setmTvInfo(sb.toString());

        dialog.show();


    }


    /**
     * Enables submit only when none of the three labels still shows the placeholder; it never
     * disables the button.
     */
    private void check() {
        if (!getString(R.string.bind_set).equals(due.getText().toString())
                && !getString(R.string.bind_set).equals(hgt.getText().toString())
                && !getString(R.string.bind_set).equals(wgt.getText().toString())) {
            submit.setBackgroundResource(R.drawable.yuanjiao_btn);
            submit.setEnabled(true);
        }
    }

    private void initData() {
        activity = (AddCameraActivity) getActivity();
        fetusCameraApp = (FetusCameraApp) getActivity().getApplication();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.submit:
                getActivity().startActivity(new Intent(getActivity(), CameraPhotoActivity.class));
                // Finishing the host activity removes the add flow from the back stack, so back
                // from the photo screen does not return here.
                getActivity().finish();

                break;
            case R.id.add_date:
                BirthdayDialog birthdayDialog = new BirthdayDialog(getActivity(), R.style.dialog_style);
                // The dialog is shown before its listener is attached; the arguments are the
                // title, the id that comes back in getChooseData, this fragment as callback, and
                // the initial value.
                birthdayDialog.show();
                if (getString(R.string.bind_set).equals(due.getText().toString())) {
                    // An unset due date starts the picker at today, formatted as yyyy/MM/dd.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    String format1 = format.format(new Date());
                    birthdayDialog.setOnBirthdayListener(getString(R.string.Expected_date_of_childbirth), 2, AddCmr4Fragment.this, format1);
                } else {
                    birthdayDialog.setOnBirthdayListener(getString(R.string.Expected_date_of_childbirth), 2, AddCmr4Fragment.this, due.getText().toString());
                }

                break;
            case R.id.add_hight:
                HeightWeightDialog dialog = new HeightWeightDialog(getActivity(), R.style.dialog_style);
                dialog.show();
                if (getString(R.string.bind_set).equals(hgt.getText().toString())) {
                    // Id 4 routes the result to height; an unset height starts the picker at
                    // "160cm".
                    dialog.setOnBirthdayListener(getString(R.string.Pregnancy_height), 4, AddCmr4Fragment.this, "160cm");
                } else {
                    dialog.setOnBirthdayListener(getString(R.string.Pregnancy_height), 4, AddCmr4Fragment.this, hgt.getText().toString());
                }
                break;
            case R.id.add_weight:
                HeightWeightDialog dialogw = new HeightWeightDialog(getActivity(), R.style.dialog_style);
                dialogw.show();
                if (getString(R.string.bind_set).equals(wgt.getText().toString())) {
                    // Id 3 routes the result to weight; an unset weight starts the picker at
                    // "50kg".
                    dialogw.setOnBirthdayListener(getString(R.string.Prepregnancy_weight), 3, AddCmr4Fragment.this, "50kg");
                } else {
                    dialogw.setOnBirthdayListener(getString(R.string.Prepregnancy_weight), 3, AddCmr4Fragment.this, wgt.getText().toString());
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pg != null && pg.isShowing()) {
            pg.dismiss();
        }
    }

    /**
     * Sends user_id from the "user" preferences (empty string if absent), plus nick name,
     * birthday, height, weight and due date from Preferences, to the given URL while the shared
     * loading dialog is shown.
     */
    private void getData(String urlv) {
        HashMap<String, String> params = new HashMap<>();
        SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        params.put("user_id", sp.getString("user_id", ""));
        params.put("nick_name", Preferences.getNickName());
        params.put("birthday", Preferences.getBrith());
        params.put("height", Preferences.getHeight());
        params.put("weight", Preferences.getWeight());
        params.put("born_time", Preferences.getDue());
        MyWindowsManage.showDialog(getActivity());
        new XUtilsRequest(getActivity()).PostRequest(urlv, params, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String url, JSONObject jsonObject) throws JSONException {
                if (jsonObject != null) {
                    // getString throws JSONException when "code" is missing, which onSuccess
                    // declares.
                    String code = jsonObject.getString("code");
                    // Code "1" means success and closes the loader silently; any other code shows
                    // the server's "message" as a toast.
                    if (code.equals("1")) {
                        MyWindowsManage.closeDialog();
                    } else {
                        ToastView.makeTexts(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        MyWindowsManage.closeDialog();
                    }
                }
            }

            @Override
            public void onFailure(String url, String msg) {
                // On failure the loader is closed and no message is shown.
                MyWindowsManage.closeDialog();
            }
        });
    }

    @Override
    public void getChooseData(int id, String data, int refreshLimit) {

        switch (id) {
            case 2:
                due.setText(data);
                Preferences.saveDue(data);
                break;
            case 3:
                wgt.setText(data);
                Preferences.saveWeight(data);
                break;
            case 4:
                hgt.setText(data);
                Preferences.saveHeight(data);
                break;
        }
        // If a weight of "55kg" is picked, the label and Preferences are updated first; then, if
        // inqueryWifi() is false, all profile fields are uploaded, not just weight.
        if (fetusCameraApp.inqueryWifi()) {
            return;
        } else {
            getData(Constant.updateUserInfo);
        }

    }

}
