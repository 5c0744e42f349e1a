/*
 * Second device-add step: lists the Wi-Fi scan results held by FetusCameraApp, lets the user mark
 * one, and on submit asks the app to join it while a progress dialog shows. A Handler drives the
 * timeouts. Message 1 fires 10 s after submit and checks inqueryWifi; on success it sends
 * ConnectOnly and schedules message -1 for 50 s later, which gives up by sending ConnetStop. A
 * ConnectSucceed event from EventBus cancels both messages, adds the joined network to the saved
 * AllDevice JSON list if its name is new, and moves the host to step 3.
 */
package zalribex.com.zk.kids.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.activity.Add_DeviceActivity;
import zalribex.com.zk.kids.adapter.AddDeciveAdpater;
import zalribex.com.zk.kids.entity.ConnectSucceed;
import zalribex.com.zk.kids.entity.WiFi_Info;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.ultrasoundscanner.FetusCameraApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Add_Step2Fragment extends Fragment {
    private ListView listView;
    private RadioGroup radioGroup;
    private FetusCameraApp fetusCameraApp;
    private SharedPreferences sharedPreferences;
    private ProgressDialog progressDialog;
    /**
     * Index of the chosen row, -1 until a row is tapped. It indexes fetusCameraApp.scanResults
     * directly, so rows and scan results must stay in the same order.
     */
    private int selector = -1;
    private ProgressDialog pg;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (fetusCameraApp.inqueryWifi()) {
                        Toast.makeText(getActivity(), "wifi连接成功", Toast.LENGTH_LONG).show();
                        // After a successful join, the device has 50 s to report ConnectSucceed
                        // before case -1 reports failure.
                        handler.sendEmptyMessageDelayed(-1, 50000);
                        getActivity().sendBroadcast(new Intent("ConnectOnly"));
                    } else {
                        if (pg != null && pg.isShowing())
                            pg.dismiss();
                        Toast.makeText(getActivity(), "wifi连接失败，请检查设备wifi后重试", Toast.LENGTH_LONG).show();
                    }
                    break;
                case -1:
                    if (pg != null && pg.isShowing())
                        pg.dismiss();
                    getActivity().sendBroadcast(new Intent("ConnetStop"));
                    Toast.makeText(getActivity(), "设备连接失败，请重新连接", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    private TextView submit2;
    private AddDeciveAdpater adpater;
    private Add_DeviceActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step2, null);
        submit2 = (TextView) view.findViewById(R.id.submit2);
        listView = (ListView) view.findViewById(R.id.add_decive_list);
        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        adpater = new AddDeciveAdpater(getActivity());
        List<WiFi_Info> list = new ArrayList<>();
        fetusCameraApp = (FetusCameraApp) getActivity().getApplication();
        sharedPreferences = getActivity().getSharedPreferences("DeviceList", Context.MODE_PRIVATE);
        EventBus.getDefault().register(this);
        // getDeviceList runs before scanResults is read. Rows are built from whatever results the
        // app holds then, each with the network name, BSSID, signal level and type 0 for
        // unselected.
        fetusCameraApp.getDeviceList();
        if (fetusCameraApp.scanResults != null && fetusCameraApp.scanResults.size() > 0) {
            for (ScanResult scanResult : fetusCameraApp.scanResults) {
                list.add(new WiFi_Info(scanResult.SSID, "346zxcvbn", scanResult.BSSID, scanResult.level, 0));
            }
        }

        adpater.setList(list);
        listView.setAdapter(adpater);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //设置item选中
                for (int j = 0; j < list.size(); j++) {
                    // Clearing every row and marking only the tapped one with type 1 leaves at
                    // most one row shown as selected.
                    list.get(j).setType(0);
                }
                list.get(position).setType(1);
                selector = position;
                adpater.notifyDataSetChanged();
            }
        });
        submit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    // Without a selection only a toast appears; with one, the chosen ScanResult is
                    // stored on the activity before the join starts.
                    if (selector == -1) {
                        ToastView.makeTexts(view.getContext(), "请选择设备", Toast.LENGTH_LONG).show();
                    } else {
                        activity.selectorDevice = fetusCameraApp.scanResults.get(selector);
                        fetusCameraApp.connectWIFI(activity.selectorDevice.SSID, "12345678");
                        pg = new ProgressDialog(getActivity());
                        pg.setMessage(getString(R.string.toast_shebei));
                        pg.setCanceledOnTouchOutside(false);
                        pg.setCancelable(true);
                        pg.show();
                        // Message 1 checks the Wi-Fi state after 10 s; a new press replaces a
                        // pending check.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 10000);
                    }
                }
            }
        });
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectSucceed event) {
        if (event.isConnect) {
            handler.removeMessages(-1);
            handler.removeMessages(1);
            // AllDevice holds a JSON array of WiFi_Info. When it is absent, an empty list is
            // serialized and parsed back, so both branches get their list from parseArray.
            String str = sharedPreferences.getString("AllDevice", null);
            List<WiFi_Info> devices;
            if (str == null) {
                devices = new ArrayList<>();
                str = JSON.toJSONString(devices);
                devices = JSON.parseArray(str, WiFi_Info.class);
            } else {
                devices = JSON.parseArray(str, WiFi_Info.class);
            }
            WiFi_Info wiFi_info = fetusCameraApp.getWifiInfo();
            // Linear search by name; i ending equal to the size means no saved entry matches. E.g.
            // three saved names and no match leave i at 3, so the network is appended and saved.
            int i = 0;
            while (i < devices.size() && !devices.get(i).getName().equals(wiFi_info.getName())) {
                i++;
            }
            if (i == devices.size()) {
                devices.add(wiFi_info);
                sharedPreferences.edit().putString("AllDevice", JSON.toJSONString(devices)).commit();
                fetusCameraApp.QueryDeviceInfo("10.0.0.1");
            }
            if (pg != null && pg.isShowing())
                pg.dismiss();
            // The dialog closes and step 3 shows whether or not the network was already saved.
            activity.ChangeFrg(3);
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing all messages stops a pending timeout from running after destroy; unregistering
        // pairs with the register call in onCreateView.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // As in step 1, only an Add_DeviceActivity can host this fragment, and activity.ChangeFrg
        // and selectorDevice rely on it.
        activity = (Add_DeviceActivity) context;
    }
}
