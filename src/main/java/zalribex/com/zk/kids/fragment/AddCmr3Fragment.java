/*
 * Runs a camera's Wi-Fi station-mode setup: the entered SSID and password are sent to the device
 * at ip, the device is rebooted, the phone joins that network, and the device is then searched for
 * by MAC until it is found. Each step is started through the application object, and its result
 * comes back as a message on this fragment's handler. Each step also arms a delayed timeout
 * message, which the next result cancels. Once the device is found it is saved to preferences and
 * queried, and a ConnectSucceed event from EventBus ends the flow. The isHand and isConnect flags
 * decide which late results still count.
 */
package zalribex.com.zk.kids.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.util.List;

import zalribex.com.zk.kids.activity.AddCameraActivity;
import zalribex.com.zk.kids.entity.ConnectSucceed;
import zalribex.com.zk.kids.entity.CurrentModel;
import zalribex.com.zk.kids.entity.WiFi_Info;
import zalribex.com.zk.kids.R;
import zalribex.ultrasoundscanner.FetusCameraApp;
import zalribex.ultrasoundscanner.device.DeviceInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddCmr3Fragment extends Fragment implements View.OnClickListener {

    private EditText wifi, pass;
    private Button config, next;
    private AddCameraActivity activity;
    private TextView lable;
    private FetusCameraApp fetusCameraApp;
    private String wifiName, wifiPass;
    private String deviceName;
    private SharedPreferences sharedPreferences, settshared;
    private DeviceInfo d;
    /**
     * Starts true, so device-found messages (what 2) are ignored until case 102 clears it; case 2
     * sets it again, so only the first find is handled.
     */
    private boolean isConnect = true;
    /**
     * True while a setup started by the config button is running; during that time a
     * ConnectSucceed event only counts if it reports a connection.
     */
    private boolean isHand = false;
    private ProgressDialog pg;
    /**
     * Address used for setup and reboot; in type 3 with work 1 it is replaced by the STA_IP saved
     * by an earlier successful run.
     */
    private String ip = "10.0.0.1";

    public AddCmr3Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_cmr3, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        wifi = (EditText) view.findViewById(R.id.add_wifi);
        pass = (EditText) view.findViewById(R.id.add_pass);
        config = (Button) view.findViewById(R.id.add_config);
        next = (Button) view.findViewById(R.id.add_next);
        config.setOnClickListener(this);
        next.setOnClickListener(this);
        lable = (TextView) view.findViewById(R.id.add_lable);
    }

    private void initData() {
        fetusCameraApp = (FetusCameraApp) getActivity().getApplication();
        activity = (AddCameraActivity) getActivity();
        sharedPreferences = getActivity().getSharedPreferences("DeviceList", Context.MODE_PRIVATE);
        settshared = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Pairs with the unregister in onDestroy; without it onEventMainThread is never called.
        EventBus.getDefault().register(this);
        // Type 3 hides the next button, so the flow can only end through a ConnectSucceed event.
        if (activity.type == 3) {
            if (activity.work == 1) {
                lable.setText(getString(R.string.wfcf_xinde));
                ip = settshared.getString("STA_IP", null);
            } else
                lable.setText(getString(R.string.wfcf_dangqian));
            next.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectSucceed event) {
        // Goes ahead on any event when no setup is running, but during a setup only on an event
        // whose isConnect is true.
        if (event.isConnect || !isHand) {
            if (pg != null && pg.isShowing())
                pg.dismiss();
            Toast.makeText(getActivity(), getString(R.string.dlg_cjsucess), Toast.LENGTH_SHORT).show();
            // Type 3 posts CurrentModel(2) and closes the activity; other types move on to
            // fragment 4.
            if (activity.type == 3) {
                EventBus.getDefault().post(new CurrentModel(2));
                activity.finish();
            } else {
                activity.ChangeFrg(4);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Detaching the handler and clearing the timers 101 to 106 keeps late results and timeouts
        // from reaching a destroyed fragment.
        fetusCameraApp.HandlerRegister(null);
        handler.removeMessages(101);
        handler.removeMessages(102);
        handler.removeMessages(103);
        handler.removeMessages(104);
        handler.removeMessages(105);
        handler.removeMessages(106);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_config:
                wifiName = wifi.getText().toString();
                wifiPass = pass.getText().toString();
                // Both fields must be non-empty; if either is empty nothing is sent and no timer
                // is armed.
                if (!TextUtils.isEmpty(wifiName) && !TextUtils.isEmpty(wifiPass)) {
                    // Registered before WiFiSetup so that the result message has a handler to
                    // reach.
                    fetusCameraApp.HandlerRegister(handler);
                    isHand = true;
                    fetusCameraApp.WiFiSetup(ip, wifiName, wifiPass);
                    pg = new ProgressDialog(getActivity());
                    pg.setMessage(getString(R.string.dlg_peizhizhong));
                    pg.setCanceledOnTouchOutside(false);
                    pg.setCancelable(true);
                    pg.show();
                    // Gives the device 10 s to confirm the settings; case 1 cancels this timeout.
                    handler.sendEmptyMessageDelayed(101, 10000);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_wifi), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.add_next:
                activity.ChangeFrg(4);
                break;
        }
    }

    /**
     * Codes 1, 2, 6 and 7 are results coming from the application object, and 101 to 106 are this
     * fragment's own timers. For example, on the success path: config at 0 s, the 101 timeout at
     * 10 s unless case 1 arrives, then the 106 timeout 10 s after the reboot request, the 102
     * check 40 s after the reboot succeeds, and then searches every 10 s for up to 60 s.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://WiFiSetup
                    handler.removeMessages(101);
                    // The phone is still on the device's own network here, so that SSID, with its
                    // quotes stripped, becomes the name used to match saved entries in case 2.
                    deviceName = fetusCameraApp.getWifiSsid().replaceAll("\"", "");
                    d = (DeviceInfo) msg.obj;
                    Toast.makeText(getActivity(), "STA模式设置成功", Toast.LENGTH_SHORT).show();
                    // The reboot applies station mode; case 6 or 7 cancels the 106 timeout.
                    fetusCameraApp.DeviceReboot(ip);
                    handler.sendEmptyMessageDelayed(106, 10000);
                    break;
                case 2:
                    if (!isConnect) {
                        isConnect = true;
                        handler.removeMessages(103);
                        handler.removeMessages(105);
                        d = (DeviceInfo) msg.obj;
                        // Gives the found device the name recorded in case 1 before it is
                        // serialized and added.
                        d.setCameraName(deviceName);
                        Gson gson = new Gson();
                        String tent = gson.toJson(d);
                        fetusCameraApp.AddDevice(tent);
                        Toast.makeText(getActivity(), "设备在线", Toast.LENGTH_SHORT).show();
                        String json = sharedPreferences.getString("AllDevice", null);
                        List<WiFi_Info> infos = JSON.parseArray(json, WiFi_Info.class);
                        // Only the saved entries whose name equals deviceName get the new address
                        // and network; all other entries are written back unchanged.
                        for (WiFi_Info info : infos) {
                            if (info.getName().equals(deviceName)) {
                                info.ip = d.DeviceIP();
                                info.wifi = wifiName;
                            }
                        }
                        sharedPreferences.edit().putString("AllDevice", JSON.toJSONString(infos)).commit();
                        // STA_IP saved here is what type 3 with work 1 later loads into ip.
                        settshared.edit().putString("STA_IP", d.DeviceIP()).commit();
                        settshared.edit().putString("WIFI_SSID", deviceName).commit();
                        settshared.edit().putString("WIFI_MAC", d.DeviceMacAddress()).commit();
                        // Waits 20 s before querying the device at its new address.
                        handler.sendEmptyMessageDelayed(104, 20000);
                    }
                    break;
                case 6://DeviceReboot
                    handler.removeMessages(106);
                    handler.removeMessages(6);
                    Toast.makeText(getActivity(), "设备重启成功", Toast.LENGTH_SHORT).show();
                    // Sends the ConnetStop broadcast before the phone changes network.
                    getActivity().sendBroadcast(new Intent("ConnetStop"));
                    //连接指定WIFI
                    fetusCameraApp.connectWIFI(wifiName, wifiPass);
                    // Allows 40 s for the phone to join wifiName before case 102 checks it.
                    handler.sendEmptyMessageDelayed(102, 40000);
                    break;
                case 7:
                    handler.removeMessages(106);
                    handler.removeMessages(6);
                    if (pg != null && pg.isShowing())
                        pg.dismiss();
                    isHand = false;
                    Toast.makeText(getActivity(), "设备重启失败", Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    if (pg != null && pg.isShowing())
                        pg.dismiss();
                    isHand = false;
                    Toast.makeText(getActivity(), "WIFI配置超时", Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    // Confirms that the phone really joined the target network before it searches
                    // there.
                    if (fetusCameraApp.getWifiSsid().replaceAll("\"", "").equals(wifiName)) {
                        isConnect = false;
                        // Resets isFind before a new search is started.
                        fetusCameraApp.isFind = false;
                        fetusCameraApp.FindDeviceByMAC(d.DeviceMacAddress());//发现设备
                        handler.sendEmptyMessageDelayed(105, 10000);
                        // Case 105 repeats the search every 10 s and case 103 stops it at 60 s, so
                        // there are about six repeats after the first search.
                        handler.sendEmptyMessageDelayed(103, 60000);
                    } else {
                        if (pg != null && pg.isShowing())
                            pg.dismiss();
                        isHand = false;
                        Toast.makeText(getActivity(), "WIFI连接失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 103:
                    isConnect = true;
                    handler.removeMessages(105);
                    if (pg != null && pg.isShowing())
                        pg.dismiss();
                    isHand = false;
                    Toast.makeText(getActivity(), "没有找到该设备", Toast.LENGTH_SHORT).show();
                    break;
                case 104:
                    isHand = false;
                    // isHand is cleared first, so the next ConnectSucceed event ends the flow
                    // whatever its isConnect value.
                    getActivity().sendBroadcast(new Intent("ConnectOnly"));
                    fetusCameraApp.QueryDeviceInfo(d.DeviceIP());//查询设备信息
                    break;
                case 105:
                    fetusCameraApp.FindDeviceByMAC(d.DeviceMacAddress());//发现设备
                    // Re-arms itself; case 2, case 103 or onDestroy cancels this loop.
                    handler.sendEmptyMessageDelayed(105, 10000);
                    break;
                case 106:
                    if (pg != null && pg.isShowing())
                        pg.dismiss();
                    isHand = false;
                    Toast.makeText(getActivity(), "设备重启超时", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
