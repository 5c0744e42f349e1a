/*
 * Shows the device's current firmware version next to an offered new version and its change log,
 * with one button whose action depends on whether the new firmware is already downloaded. Without
 * a download, it checks the network and asks the host activity to fetch firmwareInfo. With one, it
 * checks connection and power, confirms in a dialog, clears the device FTP directory and then asks
 * the activity to upgrade. The host sets firmwareInfo and the download flag from outside, and
 * initData fills the views only once both the views and firmwareInfo exist, so setFirmwareInfo and
 * onCreateView may run in either order.
 */
package zalribex.com.zk.kids.module.upgrade.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravolor.sdk.entity.FirmwareInfo;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.BravolorFirmwareManager;
import com.bravolor.sdk.util.NetUtil;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.upgrade.ui.FirmwareUpdateActivity;

public class FirmCheckVersionFragment extends Fragment implements View.OnClickListener {

    private FirmwareUpdateActivity activity;

    /**
     * Null until setFirmwareInfo runs; the same object is handed to the activity for both the
     * download and the upgrade.
     */
    private FirmwareInfo firmwareInfo;
    /**
     * Chooses both the button label and the click path. Setting it does not relabel the button;
     * the label changes only when initData next runs.
     */
    private boolean isDownLoaded;

    private TextView[] textViews;

    private TextView shengji;
    private TextView logContent;
    private TextView curVersion;
    private TextView newVersion;

    public void setDownLoaded(boolean downLoaded) {
        isDownLoaded = downLoaded;
    }

    public boolean isDownLoaded() {
        return isDownLoaded;
    }

    public void setFirmwareInfo(FirmwareInfo firmwareInfo) {
        this.firmwareInfo = firmwareInfo;
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties the fragment to FirmwareUpdateActivity, and any other host makes it throw
        // ClassCastException. Every dialog and action below goes through this reference.
        activity = (FirmwareUpdateActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firm2, container, false);
        shengji = (TextView) view.findViewById(R.id.fua2_shengji);
        shengji.setOnClickListener(this);

        logContent = (TextView) view.findViewById(R.id.log_content);
        curVersion = (TextView) view.findViewById(R.id.cur_version);
        newVersion = (TextView) view.findViewById(R.id.new_version);

        // Covers the case where setFirmwareInfo ran before the views existed and its initData call
        // returned early.
        initData();
        return view;
    }

    private void initData() {
        // Views are not yet inflated, or firmware info is not yet set, so there is nothing to fill;
        // onCreateView or setFirmwareInfo calls this again later.
        if (curVersion == null || firmwareInfo == null) {
            return;
        }
        // The current version comes from the firmware manager singleton, not from firmwareInfo.
        curVersion.setText(getString(R.string.cur_firmware_version, BravolorFirmwareManager.getInstance().getSimpleDeviceVersion()));
        // firmwareInfo is set by now, since the guard above returns otherwise.
        newVersion.setText(getString(R.string.new_firmware_version, firmwareInfo.getVersionName()));
        shengji.setText(isDownLoaded ? R.string.start_upgrade : R.string.start_down_upgrade);
        logContent.setText(firmwareInfo.getLog());
    }

    /**
     * The positive button begins the upgrade and the negative button returns the activity to its
     * version screen. The dialog cannot be closed by an outside touch or the back key, so one of
     * the buttons must be chosen.
     */
    public void startUpgrade() {
        new MaterialDialog.Builder(activity)
                .canceledOnTouchOutside(false)
                .title(R.string.so_title)
                .content(R.string.firmware_upgrade_condition_tip)
                .positiveText(R.string.firmware_upgrade_yes)
                .negativeText(R.string.firmware_upgrade_no)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.NEUTRAL) {

                        } else if (which == DialogAction.POSITIVE) {
                            // The upgrade is started inside this callback, so it begins only after
                            // cleanFtpDir replies, and it goes ahead for either value of
                            // isSuccess.
                            BravolorDeviceManager.getInstance().cleanFtpDir(new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
                                @Override
                                public void result(String message, boolean isSuccess) {

                                    activity.upgradeFirmware(firmwareInfo);

                                }
                            });
                        } else if (which == DialogAction.NEGATIVE) {
                            activity.showVersion();
                        }
                    }
                }).show().setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fua2_shengji) {
            if (isDownLoaded) {
                // Connection is checked before power, so a disconnected device is never asked for
                // its power reading.
                if (!BravolorDeviceManager.getInstance().isConnected()) {
                    activity.upgradeResultDialog(R.string.check_result_disconnect);

                } else if (BravolorDeviceManager.getInstance().getDevicePower().getElectric() > 35) {
                    startUpgrade();
                } else {
                    // The notice only informs; its callback does nothing, so the user stays on
                    // this screen.
                    new MaterialDialog.Builder(getActivity())
                            .canceledOnTouchOutside(false)
                            .title(R.string.so_title)
                            .content(R.string.firmware_upgrade_condition_battery)
                            .positiveText(R.string.ok)
                            .onAny(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            }).show().setCancelable(false);
                }
            } else {
                // Without a network, only a notice is shown and no download is started.
                if (NetUtil.isNetworkAvailable()) {
                    activity.downFirmware(firmwareInfo);

                } else {
                    new MaterialDialog.Builder(getActivity())
                            .canceledOnTouchOutside(false)
                            .title(R.string.so_title)
                            .content(R.string.check_down_fail)//无网络，请稍后重新操作
                            .positiveText(R.string.ok)
                            .onAny(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            }).show().setCancelable(false);
                }
            }
        }
    }
}
