/*
 * Lists the devices saved as a JSON array under the preference key "AllDevice", reloading it on
 * every resume. A tap opens the device's details, a long press starts a two-step delete, and a row
 * button starts a connect. onButton picks one of three connect paths. If the phone is already on
 * the device's SSID, it connects directly. In AP mode, it joins the device's Wi-Fi and schedules a
 * delayed connect. Otherwise, it connects and schedules a delayed result check. mHandler runs
 * these delayed steps, while the TCP callbacks dismiss the progress dialog, cancel pending
 * messages and redraw the adapter. The flags isClickConnect and isDisConnectHint are shared
 * between onButton, the callbacks and the handler.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.entity.DeviceUdpMsg;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.rtspclient.device.DeviceState;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.com.zk.kids.dialog.DeleteDialog;
import zalribex.com.zk.kids.dialog.DialogManager;
import zalribex.com.zk.kids.entity.WiFiInfo;
import zalribex.com.zk.kids.module.device.adapter.DeviceAdapter;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.ultrasoundscanner.FetusCameraApp;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener,
        DeviceAdapter.OnButtonListerner, BravolorDeviceManager.DeviceInterface {
    private ListView mDeviceList;
    /**
     * Replaced by a freshly parsed list on each initData, and shrunk in place by delete. Adapter
     * positions index into this list.
     */
    private List<WiFiInfo> mList = new ArrayList<>();
    private DeviceAdapter adapter;
    private ProgressDialog mProgressDialog;
    private final static int CONN_DEVICE_HANDLER = 1;
    private final static int CHECK_CONN_DEVICE_HANDLER = 2;
    private final static int DISCONNECT_MSG = 3;
    private static final String TAG = "DeviceListActivity";
    /**
     * Captured when a connect button is pressed, so later list reloads do not change the target.
     */
    private int mPosition;
    private String mConnectMac;
    private FetusCameraApp fetusCameraApp;

    /**
     * Limits disconnect toasts to one per 2 s window. It is cleared by DISCONNECT_MSG or by the
     * connect check.
     */
    private boolean isDisConnectHint = false;
    /**
     * True while a connect started by the user is pending, so a disconnect during that time can
     * clean up the dialog and timers.
     */
    private boolean isClickConnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Resets the "is_refresh" flag each time this screen is created.
        SPUtil.saveBoolean(this, "is_refresh", false);
        InitView();
        BravolorDeviceManager.getInstance().registerDeviceInterface(this);
        fetusCameraApp = (FetusCameraApp) getApplication();
    }

    private void InitView() {
        ImageView back = (ImageView) findViewById(R.id.back_icon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.DeviceList_Title));

        TextView rightTitle = (TextView) findViewById(R.id.title_right);
        // The right-hand title action is hidden on this screen.
        rightTitle.setVisibility(View.GONE);
        // The DeviceState from the intent is handed straight to the adapter.
        DeviceState deviceState = (DeviceState) getIntent().getSerializableExtra("DeviceState");
        mDeviceList = (ListView) findViewById(R.id.device_list);
        adapter = new DeviceAdapter(this, mList);
        adapter.deviceState = deviceState;
        adapter.setListerner(this);
        mDeviceList.setAdapter(adapter);
        mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The WiFiInfo goes under "DeviceEntity", the key DeviceDetailActivity reads.
                startActivity(new Intent(DeviceListActivity.this, DeviceDetailActivity.class).putExtra("DeviceEntity", adapter.getData(position)));
            }
        });
        mDeviceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showBottomDelete(position);
                // Returning true consumes the long press, so the item click does not also open the
                // details.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so devices added or changed on other screens show up.
        initData();
    }

    /**
     * 加载已保存的设备列表
     */
    private void initData() {
        // Returns null when nothing has been saved, in which case the list is hidden.
        String saveData = SPUtil.getString(this, "AllDevice", null);
        if (saveData != null) {
            // The adapter gets this same list instance, so positions in onButton and in delete
            // refer to the rows shown.
            mList = JSON.parseArray(saveData, WiFiInfo.class);
            if (mList.size() == 0) {
                mDeviceList.setVisibility(View.GONE);
            } else {
                mDeviceList.setVisibility(View.VISIBLE);
            }

            adapter.setData(mList);
        } else
            mDeviceList.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right:
                // Adding a camera is refused while any device is connected.
                if (BravolorDeviceManager.getInstance().isConnected()) {
                    Toast.makeText(this, getString(R.string.please_disconnect_device), Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, AddCameraActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BravolorDeviceManager.getInstance().unregisterDeviceInterface(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onButton(int position) {
        // Entries of type 1 call destroy on the device manager instead of connecting.
        if (mList.get(position).getType() == 1) {
            BravolorDeviceManager.getInstance().destroy();
        } else {
            // Refuses only when another device with a different MAC is connected. The same MAC, or
            // no stored MAC, lets the connect proceed.
            if (BravolorDeviceManager.getInstance().isConnected() && (BravolorDeviceManager.getInstance().getDeviceMac() != null && !BravolorDeviceManager.getInstance().getDeviceMac().equals(mList.get(position).getMac()))) {
                ToastView toast = ToastView.makeTexts(this, getString(R.string.please_disconnect_device), Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            // Set before the dialog appears, so a disconnect during the attempt dismisses it and
            // cancels the timers.
            isClickConnect = true;
            showDialogTip(R.string.toast_shebei);
            mPosition = position;
            mConnectMac = mList.get(position).getMac();
            // If the phone's current SSID equals the device name, the phone is already on the
            // device's network. It connects by MAC at once, with no timer.
            if (mList.get(position).getName().equals(fetusCameraApp.getWifiSsid())) {
                BravolorDeviceManager.getInstance().connectDevice(mList.get(position).getMac());
            } else {
                if (BravolorDeviceManager.getInstance().isApMode()) {
                    // Joins the device's network with a fixed password. After 10 s, the handler
                    // calls connectDevice without a MAC.
                    fetusCameraApp.connectWIFI(mList.get(position).getName(), "12345678");
                    mHandler.sendEmptyMessageDelayed(CONN_DEVICE_HANDLER, 10000);
                } else {
                    BravolorDeviceManager.getInstance().connectDevice(mList.get(position).getMac());
                    // After 10 s, the handler dismisses the dialog and reports whether mConnectMac
                    // is connected.
                    mHandler.sendEmptyMessageDelayed(CHECK_CONN_DEVICE_HANDLER, 10000);
                }
            }

        }

    }

    @Override
    public void onConnected(BravolorDeviceManager.DeviceInterface.ConnType connType) {
        if (connType == BravolorDeviceManager.DeviceInterface.ConnType.TCP) {
            // Acts only while the dialog is still showing. That keeps the success toast to one,
            // and cancelling the check message stops a second toast. CONN_DEVICE_HANDLER is not
            // removed here.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                dimssDialogTip();
                Toast.makeText(DeviceListActivity.this, R.string.dlg_cjsucess, Toast.LENGTH_SHORT).show();
                mHandler.removeMessages(CHECK_CONN_DEVICE_HANDLER);
            }
            if (mList != null || adapter != null) {
                // Redraws the rows so they reflect the new connection state.
                adapter.setData(mList);
            }

        }
    }

    @Override
    public void onDisconnected(int i, String s, BravolorDeviceManager.DeviceInterface.ConnType connType) {
        if (connType == BravolorDeviceManager.DeviceInterface.ConnType.TCP) {
            // This toast is rate-limited by showDisconnectHint.
            showDisconnectHint();

            //判断是否正在进行用户点击发起的连接
            if (isClickConnect) {
                // Ends the user's attempt: closes the dialog and drops both pending connect
                // messages, so neither fires after the failure.
                isClickConnect = false;
                //断开连接,取消所有开启连接数据
                dimssDialogTip();
                mHandler.removeMessages(CONN_DEVICE_HANDLER);
                mHandler.removeMessages(CHECK_CONN_DEVICE_HANDLER);
            }
            if (mList != null || adapter != null) {
                adapter.setData(mList);
            }

        }
    }

    @Override
    public void onTcpMessage(DeviceTcpMsg deviceTcpMsg) {
        // Only this message id triggers reading the power level and pushing it to the adapter.
        if (deviceTcpMsg.getMsgId() == 0x1075) {//设备电量更新
            int electric = BravolorDeviceManager.getInstance().getDevicePower().getElectric();
            if (adapter != null)
                adapter.setElectric(electric);
        }
    }

    @Override
    public void onUdpMessage(DeviceUdpMsg deviceUdpMsg) {

    }

    /**
     * 显示断开连接提示
     */
    private void showDisconnectHint() {
        // The first disconnect shows a toast and schedules DISCONNECT_MSG in 2000 ms to clear the
        // flag. Further disconnects inside that window show nothing.
        if (!isDisConnectHint) {
            isDisConnectHint = true;
            ToastView toastView = ToastView.makeTexts(DeviceListActivity.this, getString(R.string.Connected_dis), Toast.LENGTH_SHORT);
            toastView.show();
            mHandler.sendEmptyMessageDelayed(DISCONNECT_MSG, 2000);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONN_DEVICE_HANDLER:
                    Log.i(TAG, "handleMessage: 3");
                    // Second step of the AP path: connects with no MAC once the Wi-Fi join has had
                    // 10 s.
                    BravolorDeviceManager.getInstance().connectDevice();
                    break;
                case CHECK_CONN_DEVICE_HANDLER:
                    Log.i(TAG, "handleMessage: 4");
                    // Re-enables the disconnect toast. The dialog is dismissed whether or not the
                    // connect succeeded.
                    isDisConnectHint = false;
                    dimssDialogTip();
                    // Uses the MAC captured at the click, so list reloads do not change the
                    // device being checked.
                    if (BravolorDeviceManager.getInstance().isConnected(mConnectMac))
                        Toast.makeText(DeviceListActivity.this, R.string.dlg_cjsucess, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(DeviceListActivity.this, R.string.Connected_dis, Toast.LENGTH_SHORT).show();
                    break;
                case DISCONNECT_MSG:
                    isDisConnectHint = false;
                    break;
            }
        }
    };

    /**
     * 显示转圈
     */
    private void showDialogTip(int id) {
        // Each call creates a new dialog and replaces the reference. The back key can cancel it,
        // but a touch outside cannot.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(id));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * 去除提示
     */
    public void dimssDialogTip() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Nulling the reference makes onConnected skip its success toast once the dialog is gone.
        mProgressDialog = null;
    }


    private void showBottomDelete(final int position) {
        // Delete takes two steps: this bottom sheet, then a confirmation dialog.
        DeleteDialog deleteDialog = new DeleteDialog(DeviceListActivity.this, R.style.Dialog);
        deleteDialog.setOnDeleteDialogListerner(new DeleteDialog.onDeleteDialogListerner() {
            @Override
            public void onClick() {
                //删除
                DialogManager dialogManager = new DialogManager(mContext, getString(R.string.app_device_list_dialog_delete_title),
                        getString(R.string.app_device_list_dialog_delete_message), getString(R.string.app_device_list_dialog_delete_btn_right), getString(R.string.app_dialog_cancle));
                dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                    @Override
                    public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int Flag) {
                        // A connected device cannot be deleted; the user only sees a toast.
                        if (BravolorDeviceManager.getInstance().isConnected(mList.get(position).getMac())) {
                            ToastView toast = ToastView.makeTexts(DeviceListActivity.this, getString(R.string.app_device_list_toast_delete_message), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            //判断删除的是否是当前连接设备.
                            if (mList.get(position).getMac().equals(BravolorDeviceManager.getInstance().getDeviceMac())) {
                                BravolorDeviceManager.getInstance().clearDeviceInfo();
                            }

                            // Removes by the position captured at the long press. Removing the
                            // last entry drops the preference key and closes the screen; otherwise
                            // the shorter list is saved back as JSON.
                            mList.remove(position);
                            if (mList.size() == 0) {
                                SPUtil.removeKey(mContext, "AllDevice");
                                finish();
                            } else {
                                SPUtil.savaString(mContext, "AllDevice", JSON.toJSONString(mList));
                                if (adapter != null)
                                    adapter.setData(mList);
                            }
                        }
                    }

                    @Override
                    public void dialogBtnLeftListener(View v, DialogInterface dialog, int Flag) {

                    }
                });
                dialogManager.setVerticalScreen(true);
                dialogManager.showDialog();
            }
        });
        deleteDialog.show();
    }
}
