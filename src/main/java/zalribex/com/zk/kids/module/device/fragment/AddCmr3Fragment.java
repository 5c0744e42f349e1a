/*
 * Shows the details of the device that was just connected: a fixed title, the serial number (or
 * the MAC when there is no serial), and the SSID that DeviceUtil looks up from the device MAC. All
 * values come from the device manager's current state when the view is created. The photo button
 * opens the camera screen and closes the hosting activity.
 */
package zalribex.com.zk.kids.module.device.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravolor.sdk.manager.BravolorDeviceManager;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.home.ui.CameraPhotoNewActivity;
import zalribex.com.zk.kids.utils.DeviceUtil;

public class AddCmr3Fragment extends Fragment {
    private Button mBtnPhoto;
    private TextView mTvMode;
    private TextView mTvSN;
    private TextView mTvSSID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_cmr3, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        mTvMode = (TextView) view.findViewById(R.id.tv_mode);
        mTvSN = (TextView) view.findViewById(R.id.tv_sn);
        mTvSSID = (TextView) view.findViewById(R.id.tv_ssid);
        mBtnPhoto = (Button) view.findViewById(R.id.btn_photo);

    }

    private void initData() {
        mTvMode.setText(getString(R.string.app_device_dialog_title));
        // 获取SN，为空时显示MAC
        String sn = BravolorDeviceManager.getInstance().getDeviceSn();
        // TextUtils.isEmpty treats both null and "" as missing, so either case falls back to
        // showing the MAC.
        if (!TextUtils.isEmpty(sn)){
            mTvSN.setText("\nSN: " + sn);
        }else {
            mTvSN.setText("\nMAC: " + BravolorDeviceManager.getInstance().getDeviceMac());
        }

        mTvSSID.setText("\nSSID: " + DeviceUtil.getDeviceSsidName(getActivity(), BravolorDeviceManager.getInstance().getDeviceMac()));

        mBtnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent5=new Intent(getActivity(),CameraPhotoNewActivity.class);
                getActivity().startActivity(intent5);
                // Finishing the host activity means Back from the camera screen does not return to
                // the add-device flow.
                getActivity().finish();
            }
        });
    }
}
