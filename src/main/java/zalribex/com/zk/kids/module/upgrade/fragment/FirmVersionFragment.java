/*
 * Lists the version of each device firmware component, read from a JSON description held by the
 * firmware manager. A check button shows a wait indicator and asks the manager to sync firmware
 * info. Without a description, the title says there is no version and the button is hidden. The
 * host must be a FirmwareUpdateActivity, because onCreate casts to it.
 */
package zalribex.com.zk.kids.module.upgrade.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravolor.sdk.manager.BravolorFirmwareManager;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.upgrade.ui.FirmwareUpdateActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmVersionFragment extends Fragment implements View.OnClickListener {

    private TextView deviceVersionText;

    private FirmwareUpdateActivity activity;

    private TextView yj, pl, fsbl, uboot, devicetree, kernel, rootfs, software, recovery, msp, ccg2;
    private TextView jianche;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (FirmwareUpdateActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firm1, container, false);
        deviceVersionText = (TextView) view.findViewById(R.id.dev_version_title);
        yj = (TextView) view.findViewById(R.id.ver_yj);
        pl = (TextView) view.findViewById(R.id.ver_pl);
        fsbl = (TextView) view.findViewById(R.id.ver_fsbl);
        uboot = (TextView) view.findViewById(R.id.ver_uboot);
        devicetree = (TextView) view.findViewById(R.id.ver_device);
        kernel = (TextView) view.findViewById(R.id.ver_kernel);
        rootfs = (TextView) view.findViewById(R.id.ver_rootfs);
        software = (TextView) view.findViewById(R.id.ver_soft);
        recovery = (TextView) view.findViewById(R.id.ver_recover);
        msp = (TextView) view.findViewById(R.id.ver_msp);
        ccg2 = (TextView) view.findViewById(R.id.ver_ccg2);
        jianche = (TextView) view.findViewById(R.id.fua1_jianche);
        jianche.setOnClickListener(this);



        // 显示设备固件各组件的版本号
        try {
            // The description is fetched from the manager singleton twice, once for this check and
            // again for parsing.
            if (BravolorFirmwareManager.getInstance().getDeviceFirmwareDesc() != null) {
                // Text that is not valid JSON, or a missing key in JSONObject.get, throws
                // JSONException. The first absent key stops filling the remaining views and skips
                // the setVisibility call, leaving the button as the layout set it. Each view gets
                // a label, a line break, then the value's toString.
                JSONObject obj = new JSONObject(BravolorFirmwareManager.getInstance().getDeviceFirmwareDesc());
                yj.setText("硬件版本\n" + obj.get("hardware-version"));
                pl.setText("PL版本\n" + obj.get("pl-bitstream-version"));
                fsbl.setText("FSBL版本\n" + obj.get("fsbl-version"));
                uboot.setText("UBOOT版本\n" + obj.get("u-boot-version"));
                devicetree.setText("DEVICETREE版本\n" + obj.get("devicetree-version"));
                kernel.setText("KERNEL版本\n" + obj.get("linux-kernel-version"));
                rootfs.setText("ROOTFS版本\n" + obj.get("rootfs-version"));
                software.setText("SOFTWARE版本\n" + obj.get("software-version"));
                recovery.setText("RECOVERY版本\n" + obj.get("recovery-version"));
                msp.setText("MSP430FW版本\n" + obj.get("msp430-fw-version"));
                ccg2.setText("CCG2FW版本\n" + obj.get("ccg2-fw-version"));
                // The button is shown only when every key was read.
                jianche.setVisibility(View.VISIBLE);
            } else {
                deviceVersionText.setText(R.string.device_version_no);
                jianche.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // The exception is only printed, and the view is still returned with whatever labels
            // were filled before it.
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fua1_jianche) {
            // The wait indicator goes up before the sync call, and nothing in this method takes it
            // down.
            activity.showWait(R.string.check_firmware_info);
            BravolorFirmwareManager.getInstance().synFirmwareInfo();
        }
    }
}
