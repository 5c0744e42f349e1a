/*
 * Shows the status and settings of one saved device, which arrives in the launching intent as a
 * WiFiInfo, and opens sub-screens for work mode, freeze time, photo depth, channel and firmware
 * upgrade. onCreate binds the views and registers for device callbacks. Each onResume refills the
 * screen from three sources: the intent entity, SharedPreferences values keyed by the device name,
 * and the device manager singleton. It then asks the firmware manager to sync the online version
 * and redraws the upgrade hint if that succeeds. TCP connect, disconnect and message callbacks
 * refresh the connection label and the power and temperature rows until onDestroy unregisters
 * them.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.entity.DeviceUdpMsg;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.entity.User;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.BravolorFirmwareManager;

import java.util.Locale;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.com.zk.kids.activity.FreezeTimeActivity;
import zalribex.com.zk.kids.activity.WorkMethodActivity;
import zalribex.com.zk.kids.entity.WiFiInfo;
import zalribex.com.zk.kids.module.upgrade.ui.FirmwareUpdateActivity;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.utils.TimeUtil;

public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener, BravolorDeviceManager.DeviceInterface {
    /**
     * Set once in onCreate from the "DeviceEntity" extra and read by every refresh method, so the
     * launching intent must carry it.
     */
    private WiFiInfo wiFiInfo;
    private TextView mTvSn, mTvSSID, mTvMac, mTvFirmareVersion;
    private TextView conStatusTv;
    private ImageView mIvUpdateHint;
    private TextView keySet3d;
    private TextView freezeTime;
    private TextView depth;
    /**
     * Loaded from preferences on each checkDepth call.
     */
    private User users;
    private TextView mTvModel;
    private TextView temp, power;
    private LinearLayout showTemp, showPower;
    private WifiManager wifiMgr;
    private TextView channelTv;
    /**
     * Request codes passed to startActivityForResult when the setting screens are opened.
     */
    private static int SELECT_Depth_REQUST = 0x65;
    private static int SELECT_Wifi_REQUST = 0x66;
    private static int SELECT_Work_REQUST = 0x67;
    private static int SELECT_Freeze_REQUST = 0x68;
    /**
     * Lets the firmware screen be started once per visit; onResume sets it back to true.
     */
    private boolean repeatFirware = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_device_detail);
        // The key matches the extra that DeviceListActivity puts on its item-click intent.
        wiFiInfo = (WiFiInfo) getIntent().getSerializableExtra("DeviceEntity");
        // Views must be bound before intiData runs in onResume, because it writes into them.
        initView();
        //设备接口监听
        BravolorDeviceManager.getInstance().registerDeviceInterface(this);
    }


    /**
     * Fills the screen from the entity, the preferences and the SDK. The SN is written twice:
     * first from the entity, then overwritten at the end with the SDK value.
     */
    private void intiData() {
        mTvSn.setText(wiFiInfo.getSn());
        mTvSSID.setText(wiFiInfo.getName());
        mTvMac.setText(wiFiInfo.getMac());

        initUpgradeUiState();
        checkDeviceMode();
        checkDevicePower();
        checkDepth();
        checkConnectState();
        mTvModel.setText(wiFiInfo.getMode());
        // With no saved value, the default 1 selects the model_pz label; any other stored value
        // selects model_lx.
        int key3d = SPUtil.getInt(this, wiFiInfo.getName() + "_device_work", 1);
        keySet3d.setText(key3d == 1 ? R.string.model_pz : R.string.model_lx);
        // The freeze time defaults to 3 when nothing is saved, so a new device shows "3min".
        freezeTime.setText(SPUtil.getInt(this, wiFiInfo.getName() + "_auto_freeze", 3) + "min");

        //Sn从SDK里面取,以SDK里面为准，而不是APP自己存储的
        mTvSn.setText(BravolorDeviceManager.getInstance().getDeviceSn());
    }

    /**
     * 当前是否有最新版本.
     */
    private void initUpgradeUiState() {
        // When an upgrade is pending, the hint icon appears and the version text is cleared.
        // onClick uses that icon's visibility to decide whether to open the update screen.
        if (BravolorFirmwareManager.getInstance().isNeedUpgrade()) {
            mIvUpdateHint.setVisibility(View.VISIBLE);
            mTvFirmareVersion.setText(null);
        } else {
            mIvUpdateHint.setVisibility(View.GONE);
            mTvFirmareVersion.setText(BravolorFirmwareManager.getInstance().getSimpleDeviceVersion());
        }
    }

    /**
     * 检测连接状态，更新界面.
     */
    private void checkConnectState() {
        // Checks by this entry's MAC, so the label shows whether this particular device is
        // connected, not just whether any device is.
        if (BravolorDeviceManager.getInstance().isConnected(wiFiInfo.getMac())) {
            conStatusTv.setTextColor(getResources().getColor(R.color.dark_pink));
            conStatusTv.setText(R.string.app_main_wifi_label);
        } else {
            conStatusTv.setTextColor(getResources().getColor(R.color.grey_text));
            conStatusTv.setText(R.string.app_main_wifi_label_no_connect);
        }
    }

    private void checkDepth() {
        // The stored user object must exist, because getBornTime is called on it directly.
        users = SPUtil.getObject(this, "user_personal_info", User.class);
        // With no birth time saved, week stays 1, and every depth index defaults to 3.
        int depth1Select = 3, depth2Select = 3, depth3Select = 3, week = 1;
        if (!TextUtils.isEmpty(users.getBornTime())) {
            // Buckets the pregnancy week into stages. Under 12 gives 1, 12 to 26 gives 2, and 27
            // or more gives 3; for example, week 20 becomes 2.
            week = TimeUtil.getPregnantWeek(users.getBornTime());
            if (week < 12) {
                week = 1;
            } else if (week >= 12 && week < 27) {
                week = 2;
            } else if (week >= 27) {
                week = 3;
            }
        }

        // Each case reads the stored index under the device name plus "_depth_1_select" (default
        // 3) and indexes ImageDepthActivity's tables with it. For example, index 3 on a Chinese
        // locale shows heights[3] followed by "cm".
        switch (week) {
            case 1:
                depth1Select = SPUtil.getInt(DeviceDetailActivity.this, wiFiInfo.getName() + "_depth_1_select", 3);
                // Chinese locales show centimetres; every other language shows inches.
                if ("zh".equals(getLanguage())) {
                    depth.setText(ImageDepthActivity.heights[depth1Select] + "cm");
                } else {
                    depth.setText(ImageDepthActivity.heightIns[depth1Select] + "in");
                }
                break;
            case 2:
                depth2Select = SPUtil.getInt(DeviceDetailActivity.this, wiFiInfo.getName() + "_depth_1_select", 3);
                if ("zh".equals(getLanguage())) {
                    depth.setText(ImageDepthActivity.heights[depth2Select] + "cm");
                } else {
                    depth.setText(ImageDepthActivity.heightIns[depth2Select] + "in");
                }
                break;
            case 3:
                depth3Select = SPUtil.getInt(DeviceDetailActivity.this, wiFiInfo.getName() + "_depth_1_select", 3);
                if ("zh".equals(getLanguage())) {
                    depth.setText(ImageDepthActivity.heights[depth3Select] + "cm");
                } else {
                    depth.setText(ImageDepthActivity.heightIns[depth3Select] + "in");
                }
                break;
        }
    }

    /**
     * 检测设备的电量，温度.
     */
    private void checkDevicePower() {
        // Power and temperature are read and shown only while this device is connected. Otherwise
        // both rows are hidden, so old readings never stay on screen.
        if (BravolorDeviceManager.getInstance().isConnected(wiFiInfo.getMac())) {
            showPower.setVisibility(View.VISIBLE);
            showTemp.setVisibility(View.VISIBLE);
            power.setText(BravolorDeviceManager.getInstance().getDevicePower().getElectric() + "%");
            temp.setText(BravolorDeviceManager.getInstance().getDevicePower().getTemp1() + " ℃");
        } else {
            showPower.setVisibility(View.GONE);
            showTemp.setVisibility(View.GONE);
        }
    }


    /**
     * 检测设备模式.
     */
    private void checkDeviceMode() {
        // The AP-mode flag is saved only while connected. When the device is offline, the last
        // known mode stays in preferences under the device name plus "_device_mode".
        if (BravolorDeviceManager.getInstance().isConnected(wiFiInfo.getMac())) {
            //保存当前设备模式
            SPUtil.saveBoolean(this, wiFiInfo.getName() + "_device_mode", BravolorDeviceManager.getInstance().isApMode());
        }
    }

    private void initView() {
        mTvSn = (TextView) findViewById(R.id.tv_sn);
        mTvSSID = (TextView) findViewById(R.id.tv_ssid);
        mTvMac = (TextView) findViewById(R.id.tv_mac);
        mIvUpdateHint = (ImageView) findViewById(R.id.iv_update_hint);

        ImageView back = (ImageView) findViewById(R.id.back_icon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon closes the screen.
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.DeviceDetail_Title));

        // Routes these rows to onClick. Only the firmware, work mode, auto sleep, depth and
        // channel ids have cases there.
        findViewById(R.id.ll_photo__format).setOnClickListener(this);
        findViewById(R.id.ll_video_format).setOnClickListener(this);
        findViewById(R.id.ll_reboot_mode).setOnClickListener(this);
        findViewById(R.id.ll_auto_sleep).setOnClickListener(this);
        findViewById(R.id.ll_photo_depth).setOnClickListener(this);
        findViewById(R.id.ll_fimware).setOnClickListener(this);
        findViewById(R.id.channel_set).setOnClickListener(this);
        conStatusTv = (TextView) findViewById(R.id.tv_connect_state);
        keySet3d = (TextView) findViewById(R.id.key_set_3d);
        freezeTime = (TextView) findViewById(R.id.freeze_time);
        depth = (TextView) findViewById(R.id.depth);
        mTvModel = (TextView) findViewById(R.id.tv_model);
        power = (TextView) findViewById(R.id.device_power);
        temp = (TextView) findViewById(R.id.device_temp);
        showPower = (LinearLayout) findViewById(R.id.show_power);
        showTemp = (LinearLayout) findViewById(R.id.show_temp);
        mTvFirmareVersion = (TextView) findViewById(R.id.tv_firmware);
        // Used only to read the frequency of the phone's current Wi-Fi connection.
        wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        channelTv = (TextView) findViewById(R.id.channel);
        // The frequency is in MHz. It is read once, when the views are created, and is not
        // refreshed on resume.
        int frequency = wifiMgr.getConnectionInfo().getFrequency(); // 获取当前设备连接热点WiFi的频率
        if (is5GHz(frequency)) {
            channelTv.setText("5G");
        } else {
            channelTv.setText("2.4G");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_fimware://固件升级
                // Starts the update screen only when the upgrade hint is visible and the flag is
                // still set. Clearing the flag stops repeated taps from stacking update screens
                // before the user returns. In every other case a toast says the firmware is
                // current.
                if (mIvUpdateHint.getVisibility() == View.VISIBLE && repeatFirware) {//可升级
                    repeatFirware = false;
                    startActivity(new Intent(DeviceDetailActivity.this, FirmwareUpdateActivity.class));
                } else {//无可升级
                    Toast.makeText(this, R.string.check_result_newest, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_reboot_mode://工作模式
                // Passes the device name as "MyName", so the sub-screen can use the same
                // name-prefixed preference keys that intiData reads.
                startActivityForResult(new Intent(this, WorkMethodActivity.class).putExtra("MyName", wiFiInfo.getName()), SELECT_Work_REQUST);
                break;
            case R.id.ll_auto_sleep://自动冻结时间
                startActivityForResult(new Intent(this, FreezeTimeActivity.class).putExtra("MyName", wiFiInfo.getName()), SELECT_Freeze_REQUST);
                break;
            case R.id.ll_photo_depth://照片深度
                startActivityForResult(new Intent(this, ImageDepthActivity.class).putExtra("MyName", wiFiInfo.getName()), SELECT_Depth_REQUST);
                break;
            case R.id.channel_set://信道设置
                // The channel screen gets no device name extra.
                startActivityForResult(new Intent(this, ChannelSettingActivity.class), SELECT_Freeze_REQUST);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the firmware launch guard after returning from any screen.
        repeatFirware = true;
        // Reloads everything, so values changed in the sub-screens show up on return.
        intiData();

        //onResume初始化UI时,有版本更新判断.
        BravolorFirmwareManager.getInstance().synOnlineVersionInfo(new RequestResultInterface() {
            @Override
            public void onSuccess(RespMsg respMsg) {
                // Redraws only on success; on failure the hint keeps the state set by intiData.
                initUpgradeUiState();
            }

            @Override
            public void onFailure(String errorResponse) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //设备收听取消
        BravolorDeviceManager.getInstance().unregisterDeviceInterface(this);
    }

    @Override
    public void onConnected(BravolorDeviceManager.DeviceInterface.ConnType connType) {
        // Only TCP events update the UI; other connection types are ignored.
        if (connType == BravolorDeviceManager.DeviceInterface.ConnType.TCP) {
            checkConnectState();
            checkDevicePower();
            Toast.makeText(this, R.string.dlg_cjsucess, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDisconnected(int i, String s, BravolorDeviceManager.DeviceInterface.ConnType connType) {
        if (connType == BravolorDeviceManager.DeviceInterface.ConnType.TCP) {
            checkConnectState();
            checkDevicePower();
        }
    }

    @Override
    public void onTcpMessage(DeviceTcpMsg deviceTcpMsg) {
        // Any TCP message refreshes the power and temperature rows, since readings may have
        // changed.
        checkDevicePower();
    }

    @Override
    public void onUdpMessage(DeviceUdpMsg deviceUdpMsg) {

    }


    /**
     * Returns the language code of the default locale, such as "zh", which checkDepth compares
     * against.
     */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private boolean is5GHz(int frequency) {
        // Uses strict bounds: for example, 5180 counts as 5G, while 2437 or any value outside the
        // range shows 2.4G.
        return frequency > 4900 && frequency < 5900;
    }

}
