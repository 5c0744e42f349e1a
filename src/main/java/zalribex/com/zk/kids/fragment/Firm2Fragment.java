/*
 * Lists the firmware components that have a newer version, each with its current and latest
 * version, and moves to the next step when the upgrade button is tapped. It reads three structures
 * from the host FirmwareUpdateActivity. record decides which components appear, verInfo.data
 * supplies current versions, and verifyInfo supplies latest versions, so all three must be set
 * before the view is created.
 */
package zalribex.com.zk.kids.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import zalribex.com.zk.kids.activity.FirmwareUpdateActivity;
import zalribex.com.zk.kids.R;

/**
 * 固件升级列表
 */
public class Firm2Fragment extends Fragment implements View.OnClickListener {

    private FirmwareUpdateActivity activity;

    private TextView shengji;
    private TextView[] textViews;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (FirmwareUpdateActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firm2, container, false);
        shengji = (TextView) view.findViewById(R.id.fua2_shengji);

        shengji.setOnClickListener(this);

        // filled in the iteration order of activity.record
        textViews = new TextView[]{
                (TextView) view.findViewById(R.id.ver_new1),
                (TextView) view.findViewById(R.id.ver_new2),
                (TextView) view.findViewById(R.id.ver_new3),
                (TextView) view.findViewById(R.id.ver_new4),
                (TextView) view.findViewById(R.id.ver_new5),
                (TextView) view.findViewById(R.id.ver_new6),
                (TextView) view.findViewById(R.id.ver_new7),
                (TextView) view.findViewById(R.id.ver_new8),
                (TextView) view.findViewById(R.id.ver_new9),
                (TextView) view.findViewById(R.id.ver_new10),
        };

        // Maps record keys to display names. The same key plus -version indexes both version maps.
        Map<String, String> nameMap = new HashMap<String, String>() {{
            put("pl-bitstream", "PL");
            put("fsbl", "FSBL");
            put("u-boot", "UBOOT");
            put("devicetree", "DEVICETREE");
            put("linux-kernel", "KERNEL");
            put("rootfs", "ROOTFS");
            put("software", "SOFTWARE");
            put("recovery", "RECOVERY");
            put("msp430-fw", "MSP430FW");
            put("ccg2-fw", "CCG2FW");
        }};

        int i = 0;

        // Each entry fills the next text view and makes it visible. For the key u-boot, the text
        // is UBOOT, then the current u-boot-version value, then the latest one. Views beyond the
        // number of entries keep the visibility set in the layout.
        for (Map.Entry<String, String> entry : activity.record.entrySet()) {
            String str = nameMap.get(entry.getKey()) + ":\n" +
                    "当前版本: " + activity.verInfo.data.get(entry.getKey() + "-version") +
                    "\n最新版本: " + activity.verifyInfo.getMapInfo().get(entry.getKey() + "-version");

            textViews[i].setText(str);
            textViews[i++].setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fua2_shengji:
                // Asks the host to show the screen registered as FLAG3.
                activity.showFragments(activity.FLAG3, false);
                break;
        }
    }
}
