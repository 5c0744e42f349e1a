/*
 * Shows the installed firmware component versions and lets the user ask the server whether newer
 * firmware exists. All state comes from the host FirmwareUpdateActivity. onCreate stores the host,
 * onCreateView reads its verInfo.data map, and the check button posts the stored user id to
 * Constant.check_firmware. A successful reply becomes a VerifyInfo on the activity, and
 * activity.checkVersion is then called. Every other outcome dismisses the wait indicator and shows
 * a toast. verInfo must be filled before the view is created.
 */
package zalribex.com.zk.kids.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import zalribex.com.zk.kids.activity.FirmwareUpdateActivity;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.ultrasoundscanner.device.VerifyInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前版本信息
 */
public class Firm1Fragment extends Fragment implements View.OnClickListener {

    private FirmwareUpdateActivity activity;

    private TextView pl, fsbl, uboot, devicetree, kernel, rootfs, software, recovery, msp, ccg2;
    private TextView jianche;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException under any other host activity. All later code reaches
        // shared state through this field.
        activity = (FirmwareUpdateActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firm1, container, false);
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

        // Each label reads the key <component>-version from verInfo.data. A key absent from the
        // map appears as the text null, because string concatenation turns a null value into
        // "null".
        pl.setText("PL版本: \n    " + activity.verInfo.data.get("pl-bitstream-version"));
        fsbl.setText("FSBL版本: \n    " + activity.verInfo.data.get("fsbl-version"));
        uboot.setText("UBOOT版本: \n    " + activity.verInfo.data.get("u-boot-version"));
        devicetree.setText("DEVICETREE版本: \n    " + activity.verInfo.data.get("devicetree-version"));
        kernel.setText("KERNEL版本: \n    " + activity.verInfo.data.get("linux-kernel-version"));
        rootfs.setText("ROOTFS版本: \n    " + activity.verInfo.data.get("rootfs-version"));
        software.setText("SOFTWARE版本: \n    " + activity.verInfo.data.get("software-version"));
        recovery.setText("RECOVERY版本: \n    " + activity.verInfo.data.get("recovery-version"));
        msp.setText("MSP430FW版本: \n    " + activity.verInfo.data.get("msp430-fw-version"));
        ccg2.setText("CCG2FW版本: \n    " + activity.verInfo.data.get("ccg2-fw-version"));

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fua1_jianche:
                // The wait indicator is not dismissed on the success path in this method; only the
                // failure branches below dismiss it.
                activity.showWait("正在检测新的固件版本，请稍后");
                HashMap<String, String> map = new HashMap<>();
                // Sends an empty user_id when the user preferences hold none.
                map.put("user_id", getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", ""));
                new XUtilsRequest(getActivity()).PostRequest(Constant.check_firmware, map, new XUtilsRequest.RequestResult() {
                    @Override
                    public void onSuccess(String request, JSONObject result) throws JSONException {
                        if (result != null) {
                            // code is compared as a string, so only the exact text "1" counts as
                            // success. Anything else shows the server's message instead.
                            if (result.getString("code").equals("1")) {
                                // data is itself a JSON string, parsed a second time with
                                // fastjson. Its info, desc, hash and zip entries feed VerifyInfo
                                // in that order.
                                Map maps = (Map) JSON.parse(result.getString("data"));
                                activity.verifyInfo = new VerifyInfo(maps.get("info").toString(), maps.get("desc").toString(),
                                        maps.get("hash").toString(), maps.get("zip").toString());
                                activity.checkVersion();
                            } else {
                                activity.dimssWait();
                                Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            activity.dimssWait();
                            Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(String request, String ex) {
                        // A request failure shows the error text passed back by XUtilsRequest.
                        activity.dimssWait();
                        Toast.makeText(getActivity(), ex, Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }

}
