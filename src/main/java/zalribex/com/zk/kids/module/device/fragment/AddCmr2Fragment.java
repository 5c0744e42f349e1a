/*
 * Guides the user through picking a device hotspot from a Wi-Fi scan and connecting to it. On
 * creation it fills the list from the manager's current sorted scan and registers as the device
 * manager's listener. The Search button checks location permission, location services and Wi-Fi in
 * that order before it starts a scan. Submit joins the selected network if needed, then connects
 * to the device. A delayed handler check or a TCP connect callback then either saves the device
 * and advances the activity, or shows a failure dialog. The shared fields pg, selector and list
 * link these steps together.
 */
package zalribex.com.zk.kids.module.device.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.entity.DeviceUdpMsg;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import org.xutils.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.adapter.AddDeciveAdpater;
import zalribex.com.zk.kids.dialog.DialogManager;
import zalribex.com.zk.kids.entity.WiFiInfo;
import zalribex.com.zk.kids.manager.WifiSupportManager;
import zalribex.com.zk.kids.module.device.ui.AddCameraActivity;
import zalribex.com.zk.kids.permission.PermissionManager;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.ultrasoundscanner.FetusCameraApp;

public class AddCmr2Fragment extends Fragment implements BravolorDeviceManager.DeviceInterface {

    /**
     * Created in initData; its listener delivers Wi-Fi enabling progress and scan results back
     * into this fragment.
     */
    private WifiSupportManager mWifiSupportManager;
    private TextView mTvSubTitle;
    private Button mBtnSearch;
    private TextView mTvSearchHint;

    /**
     * Handler message: the phone has had time to join the device network, so start the device
     * connection.
     */
    private static final int CONN_DEVICE_HANDLER = 1;
    /**
     * Handler message: the connection attempt has had time to finish, so judge whether it
     * succeeded.
     */
    private static final int CHECK_CONN_DEVICE_HANDLER = 2;

    private TextView submit2;
    private ListView listView;
    /**
     * Entries shown in the list view; replaced whenever a requested scan returns results.
     */
    private List<WiFiInfo> list;
    private AddDeciveAdpater adpater;
    /**
     * Index into list of the row the user tapped; -1 means nothing is selected, and submit refuses
     * to proceed in that case.
     */
    private int selector = -1;
    private AddCameraActivity activity;
    /**
     * The single progress dialog currently owned by this fragment; null when none is showing.
     */
    private ProgressDialog pg;
    private FetusCameraApp fetusCameraApp;
    /**
     * True only between searchWiFiDevice and the next scan result, so scans this fragment did not
     * ask for are ignored.
     */
    private boolean isStartSearch = false;
    /**
     * Set when the user accepts the Wi-Fi switch dialog, so the progress and success toast only
     * appear for a Wi-Fi enable that this fragment started.
     */
    private boolean isWifiing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_cmr2, container, false);
        initView(view);
        initData();
        // Registers for onConnected and the other device callbacks; onDestory unregisters.
        BravolorDeviceManager.getInstance().registerDeviceInterface(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Prevents a progress dialog from outliving the visible fragment.
        dismissProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Re-runs the same location and Wi-Fi checks as the Search button once location permission
        // is present for request code 2, so a granted permission leads straight into a search.
        if (requestCode == 2
                && PermissionManager.hasLocaltionPermissions(getActivity())) {
            // 判断手机是否开启定位
            if (PermissionManager.isLocationEnabled(getContext())) {
                if (WifiSupportManager.isOpenWifi(getContext())) {
                    searchWiFiDevice();
                } else {
                    showWiFiSwitchDialog();
                }
            } else {
                showGpsDialog();
            }


        }
    }

    private void initView(View view) {
        mTvSubTitle = (TextView) view.findViewById(R.id.tv_sub_title);
        mBtnSearch = (Button) view.findViewById(R.id.btn_search);
        mTvSearchHint = (TextView) view.findViewById(R.id.tv_search_hint);
        // The application object holds the phone's current SSID and the joining logic used on
        // submit.
        fetusCameraApp = (FetusCameraApp) getActivity().getApplication();
        submit2 = (TextView) view.findViewById(R.id.submit2);
        listView = (ListView) view.findViewById(R.id.add_decive_list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adpater = new AddDeciveAdpater(getActivity());
        list = new ArrayList<>();
    }

    private void showGpsDialog() {
        DialogManager dialogManager = new DialogManager(getContext(), null,
                getString(R.string.app_device_list_gps_title),
                getString(R.string.app_device_list_gpsnetwork_ensure),
                getString(R.string.app_dialog_cancle));
        dialogManager.setVerticalScreen(true);
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int position) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext().startActivity(intent);
            }

            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int position) {

            }
        });
        dialogManager.showDialog();
    }

    /**
     * Must run after initView, because it uses the views, adapter and list that initView creates.
     */
    private void initData() {
        LogUtil.i("initData: ");
        activity = (AddCameraActivity) getActivity();
        mWifiSupportManager = new WifiSupportManager(getContext());
        mWifiSupportManager.setOnWifiSupportListerner(new WifiSupportManager.OnWifiSupportListerner() {
            @Override
            public void openWifiing() {
                if (isWifiing){
                    showProgress(getString(R.string.app_device_list_wifiing));
                }
            }

            @Override
            public void openWifiResult(boolean openWifiSuccess) {
                // The progress dialog is dismissed before isWifiing is reset, so a later Wi-Fi
                // change does not trigger it again.
                if (isWifiing){
                    dismissProgress();
                }
                if (openWifiSuccess && isWifiing){
                    ToastView.makeTexts(getContext(),getString(R.string.app_device_list_wified),Toast.LENGTH_SHORT).show();
                }
                isWifiing = false;
            }

            @Override
            public void wifiScanResult(List<WiFiInfo> listWifi) {
                // Drops scan broadcasts that arrive when no search is pending; the flag is cleared
                // at once, so a repeated broadcast is ignored as well.
                if (!isStartSearch) return;
                isStartSearch = false;
                LogUtil.i("wifiScanResult: 2");
                dismissProgress();
                list = listWifi;
                // An empty or null result keeps the previous list in the adapter and only shows a
                // toast.
                if (list == null || list.size() == 0){
                    ToastView.makeTexts(getContext(),getString(R.string.app_device_list_no_search),Toast.LENGTH_SHORT).show();
                }else {
                    adpater.setList(list);
                    mBtnSearch.setVisibility(View.GONE);
                    // The subtitle is hidden and then shown again, so it ends up visible along
                    // with the submit button.
                    mTvSubTitle.setVisibility(View.GONE);
                    mTvSearchHint.setVisibility(View.GONE);
                    submit2.setVisibility(View.VISIBLE);
                    mTvSubTitle.setVisibility(View.VISIBLE);
                }
            }
        });

        // Seeds the list from the most recent scan, so entries can appear without pressing Search;
        // with no entries only the Search controls remain.
        list = mWifiSupportManager.sortScaResult(getContext());
        if (list.size() == 0) {
            submit2.setVisibility(View.GONE);
            mTvSubTitle.setVisibility(View.GONE);
        } else {
            mBtnSearch.setVisibility(View.GONE);
            mTvSubTitle.setVisibility(View.VISIBLE);
            mTvSearchHint.setVisibility(View.GONE);
        }
        adpater.setList(list);
        listView.setAdapter(adpater);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every row's type to 0 and sets the tapped row to 1, so exactly one row is
                // marked as selected.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setType(0);
                }
                list.get(position).setType(1);
                selector = position;
                adpater.notifyDataSetChanged();
            }
        });

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without location permission this only asks for it, and the search continues in
                // onRequestPermissionsResult.
                if (!PermissionManager.hasLocaltionPermissions(getActivity())) {
                    PermissionManager.requestCoarseLocationPermissions(getActivity());
                    return;
                }
                // 判断手机是否开启定位
                if (PermissionManager.isLocationEnabled(getContext())) {
                    if (WifiSupportManager.isOpenWifi(getContext())) {
                        searchWiFiDevice();
                    } else {
                        showWiFiSwitchDialog();
                    }
                } else {
                    showGpsDialog();
                }

            }
        });
        submit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    // 如果连接成功 手机WiFi的SSID和选择列表中的SSID一致 不重新连接 直接连接ws
                    if (selector == -1) {
                        ToastView.makeTexts(v.getContext(), getString(R.string.selection_device), Toast.LENGTH_LONG).show();
                    } else {
                        // If the phone is already on the selected SSID it connects at once and
                        // checks after 5 s. Otherwise it first joins that network, connects at 10
                        // s, and checks 5 s after that, about 15 s in total.
                        if (list.get(selector).getName().equals(fetusCameraApp.getWifiSsid())) {
                            BravolorDeviceManager.getInstance().connectDevice();
                            handler.sendEmptyMessageDelayed(CHECK_CONN_DEVICE_HANDLER, 5000);
                        } else {
                            // Asks the app to join the network named by the selected row, passing
                            // the fixed string literal as the second argument.
                            fetusCameraApp.connectWIFI(list.get(selector).getName(), "12345678");
                            handler.sendEmptyMessageDelayed(CONN_DEVICE_HANDLER, 10000);
                        }
                        showProgress(getResources().getString(R.string.add3_zhengzai));
                    }
                }

            }
        });
    }

    /**
     * The flag must be set before the scan starts, so the result callback accepts the results.
     */
    private void searchWiFiDevice() {
        isStartSearch = true;
        WifiSupportManager.startScan(getContext());
        showProgress(getString(R.string.app_device_list_searching));
    }

    private void showWiFiSwitchDialog() {
        DialogManager dialogManager = new DialogManager(getContext(), null,
                getString(R.string.app_device_list_wifi_title),
                getString(R.string.app_device_list_gpsnetwork_ensure),
                getString(R.string.app_dialog_cancle));
        dialogManager.setVerticalScreen(true);
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int position) {
                WifiManager mWifiManager = (WifiManager) getContext().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                // Only enables Wi-Fi and marks isWifiing; the scan is not started here, so the
                // user has to press Search again afterwards.
                mWifiManager.setWifiEnabled(true);
                isWifiing = true;
            }

            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int position) {

            }
        });
        dialogManager.showDialog();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONN_DEVICE_HANDLER:
                    BravolorDeviceManager.getInstance().connectDevice();
                    handler.sendEmptyMessageDelayed(CHECK_CONN_DEVICE_HANDLER, 5000);
                    break;
                case CHECK_CONN_DEVICE_HANDLER:
                    // The message can fire after the fragment is detached; the UI work below needs
                    // an attached fragment.
                    if (!isAdded()) return;
                    if (pg != null && pg.isShowing()) {
                        pg.dismiss();
                    }
                    pg = null;
                    // Success requires the manager to report a connection to the selected row's
                    // MAC and also to have a device MAC.
                    if (BravolorDeviceManager.getInstance().isConnected(list.get(selector).getMac())
                            && BravolorDeviceManager.getInstance().getDeviceMac() != null) {
                        //连接成功
                        Toast.makeText(getActivity(), getString(R.string.wifi_connection_success_hiht), Toast.LENGTH_SHORT).show();
                        saveDeviceListEntry();
                        activity.ChangeFrg(3);
                    } else {
                        // 连接失败
                        showConnectFailedDiallog();
                        // Tears down the manager's connection after a failed check.
                        BravolorDeviceManager.getInstance().destroy();
                    }
                    break;
            }
        }

    };

    /**
     * Adds the connected device to the JSON array stored under "AllDevice". It starts from an
     * empty list when nothing is stored, and it matches names case-insensitively, so a second
     * "Cam" is not added when "cam" already exists.
     */
    private void saveDeviceListEntry() {
        List<WiFiInfo> entryList = new ArrayList<>();
        String entry = SPUtil.getString(activity, "AllDevice", null);
        if (entry != null) {
            entryList = JSON.parseArray(entry, WiFiInfo.class);
        }
        WiFiInfo wiFiInfo = fetusCameraApp.getWifiInfo();
        // Fills the app's current Wi-Fi entry with the serial, MAC and model read from the device
        // manager before it is stored.
        wiFiInfo.setSn(BravolorDeviceManager.getInstance().getDeviceSn());
        wiFiInfo.setMac(BravolorDeviceManager.getInstance().getDeviceMac());
        String mode = BravolorDeviceManager.getInstance().getDeviceMode();
        // Shortens the model code, for example "m10000" becomes "M1" and "M20000" becomes "M2";
        // any other value is stored unchanged.
        if ("M10000".equalsIgnoreCase(mode)) {
            mode = "M1";
        } else if ("M20000".equalsIgnoreCase(mode)) {
            mode = "M2";
        }
        wiFiInfo.setMode(mode);
        // 判断设备名称是否已经存在，存在不重复添加
        boolean isExists = false;
        for (WiFiInfo info : entryList) {
            if (info.getName().equalsIgnoreCase(wiFiInfo.getName())) {
                isExists = true;
                break;
            }
        }
        if (!isExists) {
            entryList.add(wiFiInfo);
            String string = JSON.toJSONString(entryList);
            SPUtil.savaString(activity, "AllDevice", string);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWifiSupportManager != null) {
            // Releases the receiver registration that WifiSupportManager holds.
            mWifiSupportManager.unregister(getContext());
        }
    }

    private void showConnectFailedDiallog() {
        DialogManager dialogManager = new DialogManager(getActivity(),
                getString(R.string.app_device_dialog_connect_fail_title),
                getString(R.string.app_device_dialog_connect_fail_message),
                getString(R.string.app_device_dialog_connect_fail_right),
                getString(R.string.app_dialog_cancle));
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int position) {
                // 跳转到系统WiFi设置页面
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                getActivity().startActivityForResult(intent, 2);// 2: WiFi设置的请求码
            }

            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int position) {

            }
        });
        dialogManager.setVerticalScreen(true);
        dialogManager.showDialog();
    }

    // 连接设备的wifi
    public void setConnectWifi() {
        // 如果连接成功 手机WiFi的SSID和选择列表中的SSID一致 不重新连接 直接连接ws
        if (selector == -1) {
            ToastView.makeTexts(getContext(), getString(R.string.selection_device), Toast.LENGTH_LONG).show();
        } else {
            if (list.get(selector).getName().equals(fetusCameraApp.getWifiSsid())) {
                BravolorDeviceManager.getInstance().connectDevice();
                handler.sendEmptyMessageDelayed(CHECK_CONN_DEVICE_HANDLER, 5000);
            } else {
                fetusCameraApp.connectWIFI(list.get(selector).getName(), "12345678");
                handler.sendEmptyMessageDelayed(CONN_DEVICE_HANDLER, 10000);
            }
            pg = new ProgressDialog(getActivity());
            pg.setMessage(getResources().getString(R.string.add3_zhengzai));
            pg.setCanceledOnTouchOutside(false);
            pg.setCancelable(true);
            pg.show();
        }
    }

    /**
     * Cancels pending connect and check messages, closes the progress dialog and stops device
     * callbacks.
     */
    public void onDestory() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissProgress();
        BravolorDeviceManager.getInstance().unregisterDeviceInterface(this);
    }

    public void showProgress(String mes) {
        // Dismisses any dialog that is already showing before replacing pg.
        dismissProgress();
        pg = new ProgressDialog(getActivity());
        pg.setMessage(mes);
        pg.setCanceledOnTouchOutside(false);
        pg.setCancelable(true);
        pg.show();
    }

    /**
     * Idempotent: it can be called when no dialog exists, and it always leaves pg null.
     */
    public void dismissProgress() {
        if (pg != null && pg.isShowing()) {
            pg.dismiss();
        }
        pg = null;
    }

    @Override
    public void onConnected(ConnType connType) {
        // Only a TCP connection settles the outcome. The pending timed steps are removed first, so
        // the result is not judged a second time.
        if (connType == ConnType.TCP) {
            handler.removeMessages(CHECK_CONN_DEVICE_HANDLER);
            handler.removeMessages(CONN_DEVICE_HANDLER);
            if (!isAdded()) return;
            if (pg != null && pg.isShowing()) {
                pg.dismiss();
            }
            pg = null;
            if (BravolorDeviceManager.getInstance().isConnected(list.get(selector).getMac())
                    && BravolorDeviceManager.getInstance().getDeviceMac() != null) {
                //连接成功
                Toast.makeText(getActivity(), getString(R.string.wifi_connection_success_hiht), Toast.LENGTH_SHORT).show();
                saveDeviceListEntry();
                activity.ChangeFrg(3);
            } else {
                // 连接失败
                showConnectFailedDiallog();
            }
        }
    }

    @Override
    public void onDisconnected(int i, String s, ConnType connType) {

    }

    @Override
    public void onTcpMessage(DeviceTcpMsg deviceTcpMsg) {

    }

    @Override
    public void onUdpMessage(DeviceUdpMsg deviceUdpMsg) {

    }
}
