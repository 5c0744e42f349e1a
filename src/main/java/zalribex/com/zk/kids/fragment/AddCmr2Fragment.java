/*
 * Second step of adding a camera: it lists the networks from the app's latest Wi-Fi scan, lets the
 * user pick one and connects to it. Submit calls connectWIFI with the chosen SSID, shows a
 * progress dialog and, after 10 s, posts message 1 to check the connection. On success that check
 * broadcasts "ConnectOnly" and arms a 50 s failure timeout (message -1). A ConnectSucceed event
 * received through EventBus cancels both messages, saves the network to the "AllDevice" JSON list
 * if it is new, and moves the host to step 3. onDestroy clears pending messages and unregisters
 * from EventBus.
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

import zalribex.com.zk.kids.activity.AddCameraActivity;
import zalribex.com.zk.kids.adapter.AddDeciveAdpater;
import zalribex.com.zk.kids.entity.ConnectSucceed;
import zalribex.com.zk.kids.entity.WiFi_Info;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.ultrasoundscanner.FetusCameraApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddCmr2Fragment extends Fragment {
    private AddCameraActivity activity;
    private List<WiFi_Info> list;
    private TextView submit2;
    private ListView listView;
    private AddDeciveAdpater adpater;
    private FetusCameraApp fetusCameraApp;

    private RadioGroup radioGroup;
    private ProgressDialog pg;
    private SharedPreferences sharedPreferences;
    /**
     * Index of the selected row, or -1 while nothing is chosen; submit refuses to connect at -1.
     */
    private int selector = -1;

    /**
     * Message codes: 1 is the delayed connection check, -1 is the failure timeout, and any other
     * code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    if (pg != null && pg.isShowing()) {
                        pg.dismiss();
                    }
                    getActivity().sendBroadcast(new Intent("ConnetStop"));
                    Toast.makeText(getActivity(), "设备连接失败，请重新连接", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // A true result means the phone joined the device network; the flow then waits
                    // for a ConnectSucceed event or the timeout.
                    if (fetusCameraApp.inqueryWifi()) {
                        Toast.makeText(getActivity(), "wifi连接成功", Toast.LENGTH_LONG).show();
                        // This 50000 ms timeout is cancelled only by a successful ConnectSucceed
                        // event; otherwise it reports failure and broadcasts "ConnetStop".
                        handler.sendEmptyMessageDelayed(-1, 50000);
                        getActivity().sendBroadcast(new Intent("ConnectOnly"));
                    } else {
                        if (pg != null && pg.isShowing()) {
                            pg.dismiss();
                        }
                        Toast.makeText(getActivity(), "wifi连接失败，请检查设备wifi后重试", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    public AddCmr2Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_cmr2, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        fetusCameraApp = (FetusCameraApp) getActivity().getApplication();
        sharedPreferences = getActivity().getSharedPreferences("DeviceList", Context.MODE_PRIVATE);
        // Registers here, in view creation, and unregisters in onDestroy.
        EventBus.getDefault().register(this);
        submit2 = (TextView) view.findViewById(R.id.submit2);
        listView = (ListView) view.findViewById(R.id.add_decive_list);
        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        adpater = new AddDeciveAdpater(getActivity());
        list = new ArrayList<>();
        fetusCameraApp.getDeviceList();
        if (fetusCameraApp.scanResults != null && fetusCameraApp.scanResults.size() > 0) {
            for (ScanResult scanResult : fetusCameraApp.scanResults) {
                // Each scan result becomes an entry with an empty second field and type 0, meaning
                // unselected.
                list.add(new WiFi_Info(scanResult.SSID, "", scanResult.BSSID, scanResult.level, 0));
            }

        }
        adpater.setList(list);
        listView.setAdapter(adpater);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: every type is cleared, then the tapped row is set to 1. For
                // example, tapping row 2 after row 0 leaves only row 2 marked and sets selector to
                // 2.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setType(0);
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
                    if (selector == -1) {
                        ToastView.makeTexts(view.getContext(), "请选择设备", Toast.LENGTH_LONG).show();
                    } else {
                        // Removes every double-quote character from the name, so a quoted SSID
                        // such as "\"Cam\"" becomes "Cam".
                        String sid = list.get(selector).getName().replaceAll("\"", "");
                        fetusCameraApp.connectWIFI(sid, "12345678");
                        pg = new ProgressDialog(getActivity());
                        pg.setMessage(getResources().getString(R.string.add3_zhengzai));
                        pg.setCanceledOnTouchOutside(false);
                        // Back can cancel the dialog, but this only hides it; the pending handler
                        // messages still run.
                        pg.setCancelable(true);
                        pg.show();
                        // Each press replaces any pending check, so repeated taps cause a single
                        // check.
                        handler.removeMessages(1);
                        // The 10 s delay gives connectWIFI time to finish before inqueryWifi is
                        // checked.
                        handler.sendEmptyMessageDelayed(1, 10000);
                    }
                }
            }
        });
    }

    private void initData() {
        activity = (AddCameraActivity) getActivity();
    }

    /**
     * Delivered on the main thread, so the dialog, preferences and host activity can be touched
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectSucceed connectSucceed) {
        if (connectSucceed.isConnect) {
            handler.removeMessages(-1);
            handler.removeMessages(1);
            String decives = sharedPreferences.getString("AllDevice", null);
            List<WiFi_Info> wiFi_infos;
            // With nothing stored, an empty list is serialized to a JSON array, so parseArray
            // always has input to parse.
            if (decives == null) {
                wiFi_infos = new ArrayList<>();
                decives = JSON.toJSONString(wiFi_infos);
            }
            wiFi_infos = JSON.parseArray(decives, WiFi_Info.class);
            WiFi_Info wiFi_info = fetusCameraApp.getWifiInfo();
            int i;
            // Linear search by name; i reaching size means not found. With stored [A, B],
            // connecting to B stops at 1 and saves nothing, while C reaches 2 and is appended.
            for (i = 0; i < wiFi_infos.size(); i++) {
                if ((wiFi_infos.get(i)).getName().equals(wiFi_info.getName())) {
                    break;
                }
            }
            if (i == wiFi_infos.size()) {
                wiFi_infos.add(wiFi_info);
                // commit writes the updated list synchronously before the device query is made.
                sharedPreferences.edit().putString("AllDevice", JSON.toJSONString(wiFi_infos)).commit();
                fetusCameraApp.QueryDeviceInfo("10.0.0.1");
            }
            if (pg != null && pg.isShowing()) {
                pg.dismiss();
            }
            // Advances to step 3 whether the device was new or already stored.
            activity.ChangeFrg(3);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending message 1 and -1, so neither runs after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }
}
