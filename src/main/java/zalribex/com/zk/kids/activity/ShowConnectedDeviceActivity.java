/*
 * Drives a camera connection screen in one of two layouts, chosen by the "show_activity_type"
 * extra: 1 gives a work-mode page with reset buttons, and any other value gives a connection page
 * with connect/disconnect, mode switch and help. Both layouts read the saved WIFI_SSID and STA_IP
 * settings, and treat a non-null STA_IP as station mode and a null one as the camera's own hotspot
 * mode. A connect either joins the hotspot through checkWifi and a delayed -2 check, or broadcasts
 * "ConnectOnly" directly; the result comes back as a ConnectSucceed EventBus event. A reset to
 * hotspot mode is a chain of handler messages (201, 3, 6, 204, 203) that ends by rejoining the
 * hotspot, and the isHand flag guards it.
 */
package zalribex.com.zk.kids.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Locale;

import zalribex.com.zk.kids.entity.ConnectSucceed;
import zalribex.com.zk.kids.entity.CurrentModel;
import zalribex.com.zk.kids.entity.WiFi_Info;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.device.ui.AddCameraActivity;
import zalribex.ultrasoundscanner.FetusCameraApp;
import zalribex.ultrasoundscanner.device.DeviceState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShowConnectedDeviceActivity extends BaseActivity implements View.OnClickListener {


    private TextView btn;
    private TextView tv;
    private TextView cut_model;
    private TextView cnt_model;
    private ConnectReceiver connectReceiver;
    private ImageView connect_img;
    private PopupWindow window;
    private FetusCameraApp fetusCamera;
    /**
     * Set when the user starts a station-mode connect, so that a failed ConnectSucceed event then
     * shows a failure toast. Cleared by that failure or by any successful event.
     */
    private boolean isClick = false;
    /**
     * Progress dialog for the reset/reboot chain started from showAP. It is kept apart from
     * progressDialog, which covers a plain connect attempt and its 60-second timeout.
     */
    private ProgressDialog pg;
    /**
     * True while the hotspot-reset chain runs. onEventMainThread ignores every ConnectSucceed
     * event until a failure, a timeout or the successful rejoin in the -2 message clears it.
     */
    private boolean isHand = false;
    /**
     * Set by the -2 message once the phone has joined the camera hotspot. It lets the next
     * ConnectSucceed event show a failure toast or post CurrentModel(1).
     */
    private boolean isFinish = false;
    private SharedPreferences settshared;
    /**
     * 1 selects the work-mode layout. Several handler cases test it because the model and state
     * views exist only in the other layout.
     */
    private int type;
    private ProgressDialog progressDialog;
    /**
     * Cached copies of WIFI_SSID and STA_IP. Every mode decision in onClick and showAP tests ip
     * against null, and checkModel and initPage reload both.
     */
    private String wifiSsid;
    private String ip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("show_activity_type", 0);
        if (type == 1) {
            setContentView(R.layout.activity_wifi_work);
            settshared = getSharedPreferences("setting", MODE_PRIVATE);
            initPage();
            EventBus.getDefault().register(this);
        } else {
            setContentView(R.layout.activity_connected_device);
            settshared = getSharedPreferences("setting", MODE_PRIVATE);
            InitView();
            initData();
            // Only the connection layout listens for battery broadcasts. connectReceiver therefore
            // stays null on the work-mode page, and onDestroy checks for that.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("send_device_temps");
            connectReceiver = new ConnectReceiver();
            registerReceiver(connectReceiver, intentFilter);
            EventBus.getDefault().register(this);
        }

    }


    /**
     * Builds the work-mode layout. The reset-to-station button is enabled only if a device is
     * connected when the page opens. It is not refreshed later, because onEventMainThread skips
     * view updates when type is 1.
     */
    private void initPage() {
        ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(gs(R.string.wfwk_model));
        ImageView imageView = (ImageView) findViewById(R.id.work_img);
        imageView.setImageResource(R.mipmap.wifi_src2);
        TextView my_ssid = (TextView) findViewById(R.id.my_ssid);
        my_ssid.setText(getIntent().getStringExtra("my_name"));
        TextView cur_wk_mode = (TextView) findViewById(R.id.cur_wk_md);
        cur_wk_mode.setText(gs(R.string.wfwk_sta));
        Button config_sta = (Button) findViewById(R.id.config_sta);
        config_sta.setText(gs(R.string.wfwk_chongzhi));
        Button config_ap = (Button) findViewById(R.id.config_ap);
        config_ap.setVisibility(View.VISIBLE);
        config_sta.setOnClickListener(this);
        config_ap.setOnClickListener(this);
        fetusCamera = (FetusCameraApp) getApplication();
        wifiSsid = settshared.getString("WIFI_SSID", null);
        ip = settshared.getString("STA_IP", null);
        // Scanning starts here so that scan results can be ready when a later checkWifi in the
        // reset chain looks for the hotspot.
        fetusCamera.startScanWifi();
        if (fetusCamera.DeviceIsConnected()) {
            config_sta.setEnabled(true);
            config_sta.setBackgroundResource(R.drawable.yuanjiao_btn);
        } else {
            config_sta.setEnabled(false);
            config_sta.setBackgroundResource(R.drawable.yuanjiao_btn_grey);
        }
    }

    /**
     * Handles the connection result on the main thread. It first cancels the 60-second -1 timeout
     * and closes the connect dialog. It refreshes views only on the connection layout, whose view
     * fields stay null on the work-mode page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectSucceed event) {
        if (!this.isHand) {
            this.handler.removeMessages(-1);
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            if (this.type != 1) {
                checkState();
                checkModel();
            }

            // && binds tighter than ||, so a failure toast appears only when the event failed and
            // the connect was started by the user (isClick) or followed a hotspot join (isFinish).
            // Failures from any other source pass without a message.
            if (!event.isConnect && isClick || !event.isConnect && isFinish) {
                isFinish = false;
                isClick = false;
                Toast.makeText(ShowConnectedDeviceActivity.this, "设备连接失败", Toast.LENGTH_SHORT).show();
            }

            if (pg != null && pg.isShowing())
                pg.dismiss();
            // Must run before the flags are cleared just below, since it reads isFinish. pg is
            // already dismissed at this point.
            if (event.isConnect && isFinish) {
                EventBus.getDefault().post(new CurrentModel(1));
            }
            if (event.isConnect) {
                isFinish = false;
                isClick = false;
            }
        }
    }


    /**
     * checkState runs before the battery text is set. When connected, the generic status from
     * checkState is replaced by the status plus the battery level from the DeviceState extra, and
     * only when that battery string is non-empty.
     */
    private void initData() {

        fetusCamera = (FetusCameraApp) getApplication();
        fetusCamera.startScanWifi();
        checkModel();
        checkState();

        DeviceState deviceState = (DeviceState) getIntent().getSerializableExtra("DeviceState");
        if (!TextUtils.isEmpty(deviceState.battery)) {
            if (fetusCamera.DeviceIsConnected())
                if (localLanguge() == 1) {
                    tv.setText("连接成功，剩余电量 " + deviceState.battery);
                } else {
                    tv.setText("Connected,Power " + deviceState.battery);
                }
        }
    }

    /**
     * Reloads both settings on every call. A stored station IP labels the current mode as station
     * and offers the switch to hotspot; no IP gives the reverse.
     */
    private void checkModel() {
        wifiSsid = settshared.getString("WIFI_SSID", null);
        ip = settshared.getString("STA_IP", null);
        if (ip != null) {
            cut_model.setText(gs(R.string.current_sta_model));
            cnt_model.setText(gs(R.string.set_ap_model));
        } else {
            cut_model.setText(gs(R.string.current_ap_model));
            cnt_model.setText(gs(R.string.set_sta_model));
        }
    }

    /**
     * The button label set here is the state that onClick reads back. onClick compares btn's text
     * with the Connected_dis and Connected_right strings to choose between disconnect and connect,
     * so these strings and those comparisons must change together. The mode button is disabled
     * while disconnected.
     */
    private void checkState() {
        if (fetusCamera.DeviceIsConnected()) {
            connect_img.setImageResource(R.mipmap.wifi_connected_success);
            tv.setText(getResources().getString(R.string.Connected));
            tv.setTextColor(getResources().getColor(R.color.pink));
            btn.setText(getResources().getString(R.string.Connected_dis));
            btn.setBackgroundResource(R.drawable.yuanjiao_btn);
            btn.setTextColor(getResources().getColor(R.color.colorWhite));
            cnt_model.setEnabled(true);
            cnt_model.setBackgroundResource(R.mipmap.cmr_next);
            cnt_model.setTextColor(getResources().getColor(R.color.pink));
        } else {
            connect_img.setImageResource(R.mipmap.wifr_connect_fiar);
            tv.setText(getResources().getString(R.string.Disconnected));
            tv.setTextColor(getResources().getColor(R.color.grey));
            btn.setText(getResources().getString(R.string.Connected_right));
            btn.setBackgroundResource(R.drawable.yuanjiao_btn_null);
            btn.setTextColor(getResources().getColor(R.color.pink));
            cnt_model.setEnabled(false);
            cnt_model.setBackgroundResource(R.drawable.yuanjiao_btn_grey);
            cnt_model.setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * Binds the connection layout. onClick dispatches on the ids of the help text, the connect
     * button and the mode button registered here.
     */
    private void InitView() {
        ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.Show_Device_Title));
        TextView title_right = (TextView) findViewById(R.id.title_right);
        title_right.setText(getResources().getString(R.string.Help));
        btn = (TextView) findViewById(R.id.connect_btn);
        tv = (TextView) findViewById(R.id.connect_txt);
        connect_img = (ImageView) findViewById(R.id.connect_img);
        title_right.setOnClickListener(this);
        btn.setOnClickListener(this);
        cut_model = (TextView) findViewById(R.id.current_model);
        cnt_model = (TextView) findViewById(R.id.connect_model);
        cnt_model.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right:
                showpop_help(view);
                break;

            case R.id.connect_btn:
                // The action follows from the label checkState last wrote, not from a fresh
                // connection query. A label matching neither string does nothing.
                String txt = btn.getText().toString();
                if (gs(R.string.Connected_dis).equals(txt)) {

                    if (fetusCamera.DeviceIsConnected()) {

                        // Disconnects the device and broadcasts "ConnetStop". In hotspot mode (ip
                        // null) the phone also leaves the camera's Wi-Fi, while in station mode it
                        // keeps the network.
                        fetusCamera.ConnectDevice(false);
                        sendBroadcast(new Intent("ConnetStop"));
                        if (ip == null) {
                            fetusCamera.disconnectWIFI();
                        }
                        Toast.makeText(ShowConnectedDeviceActivity.this, getString(R.string.dlg_cjfail), Toast.LENGTH_LONG).show();
                    }
                    checkState();
                } else if (gs(R.string.Connected_right).equals(txt)) {

                    // A connect needs a saved hotspot SSID or a saved station IP. With neither, a
                    // toast appears and no dialog or timeout is started.
                    if (wifiSsid == null && ip == null) {
                        Toast.makeText(this, "您还没有选择连接的相机", Toast.LENGTH_LONG).show();
                        return;
                    }
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.dlg_zhengzailianje));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    // The -1 message is the overall 60-second timeout. onEventMainThread removes
                    // it, and so do the failure paths in checkWifi and in the -2 handler.
                    handler.sendEmptyMessageDelayed(-1, 60000);
                    // Hotspot mode must first join the camera's Wi-Fi, and the -2 check then sends
                    // ConnectOnly. Station mode sends ConnectOnly at once and marks the attempt as
                    // user-started.
                    if (ip == null) {

                        checkWifi(wifiSsid);
                    } else {
                        isClick = true;
                        sendBroadcast(new Intent("ConnectOnly"));
                    }
                }
                break;

            case R.id.connect_model:
                if (wifiSsid == null && ip == null) {
                    Toast.makeText(this, "您还没有选择连接的相机", Toast.LENGTH_LONG).show();
                    return;
                }

                // In station mode the switch goes through the reset popup. In hotspot mode it
                // opens AddCameraActivity on page 3 to configure station mode.
                if (fetusCamera.DeviceIsConnected()) {
                    if (ip != null) {
                        showAP(view);
                    } else {
                        startActivity(new Intent(this, AddCameraActivity.class).putExtra("show_model_page", 3));
                    }
                } else {
                    Toast.makeText(this, "请先连接相机", Toast.LENGTH_LONG).show();
                }


                break;

            case R.id.config_sta:
                if (fetusCamera.DeviceIsConnected()) {
                    // Same page 3 as the mode button, with work_model_in set to 1 to mark entry
                    // from the work-mode page.
                    startActivity(new Intent(this, AddCameraActivity.class).putExtra("show_model_page", 3)
                            .putExtra("work_model_in", 1));
                } else {
                    Toast.makeText(this, "请先连接相机", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.config_ap:
                if (fetusCamera.DeviceIsConnected()) {
                    showAP(view);
                } else {
                    Toast.makeText(this, "请先连接相机", Toast.LENGTH_LONG).show();
                }
            default:
                break;
        }
    }


    /**
     * Looks for the saved SSID among fetusCamera.scanResults, comparing both sides with double
     * quotes removed, so a stored name wrapped in quotes matches the same name scanned without
     * them. The SSID exactly as scanned is what connectWIFI receives.
     */
    private void checkWifi(String wifiSsid) {
        boolean hasWifi = false;
        String wifi = null;
        if (wifiSsid != null) {
            wifiSsid = wifiSsid.replaceAll("\"", "");
            fetusCamera.getDeviceList();
            if (fetusCamera.scanResults != null && fetusCamera.scanResults.size() > 0) {
                for (ScanResult scanResult : fetusCamera.scanResults) {
                    String SSID = scanResult.SSID.replaceAll("\"", "");
                    if (wifiSsid.equals(SSID)) {
                        wifi = scanResult.SSID;
                        hasWifi = true;
                        break;
                    }
                }
            }
        } else {
            hasWifi = false;
        }

        // On a match it joins that network and schedules the -2 check 20 seconds later. Nothing
        // here waits for the join itself.
        if (hasWifi) {
            fetusCamera.connectWIFI(wifi, "12345678");
            handler.sendEmptyMessageDelayed(-2, 20000);
        } else {
            // No match ends both the plain connect and the reset chain. isHand is cleared, the
            // 60-second timeout and both dialogs are removed, and the device is told to
            // disconnect.
            this.isHand = false;
            handler.removeMessages(-1);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (pg != null && pg.isShowing())
                pg.dismiss();
            Toast.makeText(this, "没有检测到相机的wifi", Toast.LENGTH_LONG).show();
            fetusCamera.ConnectDevice(false);
            if (this.type != 1) {
                checkModel();
                checkState();
            }
        }
    }

    /**
     * Asks for confirmation before returning the camera to hotspot mode. Confirming starts the
     * reset chain: isHand is set, handler is registered with fetusCamera, WiFiReset gets the
     * station IP, and pg is shown with a 5-second 201 timeout that message 3 or 4 removes.
     */
    private void showAP(View v) {
        View exit_view = LayoutInflater.from(this).inflate(R.layout.popwindow_exit, null);
        TextView content = (TextView) exit_view.findViewById(R.id.content);
        TextView leave = (TextView) exit_view.findViewById(R.id.leave);
        TextView stay = (TextView) exit_view.findViewById(R.id.stay);
        content.setText(getString(R.string.dlg_huifuap));
        leave.setText(getString(R.string.cancel1));
        stay.setText(getString(R.string.dlg_huifuchongqi));
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();

            }
        });

        stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                // isHand is set before WiFiReset, so any ConnectSucceed event during the reset is
                // ignored rather than closing dialogs or refreshing views.
                isHand = true;
                fetusCamera.HandlerRegister(handler);
                fetusCamera.WiFiReset(ip);
                pg = new ProgressDialog(ShowConnectedDeviceActivity.this);
                pg.setMessage(getString(R.string.dlg_xiangjichongqi));
                pg.setCanceledOnTouchOutside(false);
                pg.setCancelable(true);
                pg.show();
                handler.sendEmptyMessageDelayed(201, 5000);

            }
        });

        // window is shared by all popups. Its close buttons dismiss whichever popup was created
        // last.
        window = new PopupWindow(exit_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
        // Dims the activity to 40% opacity while the popup is up. The dismiss listener set below
        // restores it.
        WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        window.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Replaces the empty listener set just above, so only this one takes effect. It restores
        // full opacity however the popup closes.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Same popup setup and dimming as showAP, with a help title and text and a single close icon.
     */
    private void showpop_help(View v) {
        View exit_view = LayoutInflater.from(this).inflate(R.layout.popwindow_beautify_help, null);
        ImageView pop_cancle = (ImageView) exit_view.findViewById(R.id.pop_cancle);
        pop_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();

            }
        });
        TextView title = (TextView) exit_view.findViewById(R.id.pop_titles);
        title.setText(getString(R.string.tip_redian_title));
        TextView content = (TextView) exit_view.findViewById(R.id.pop_contents);
        content.setText(getString(R.string.tip_redian));
        window = new PopupWindow(exit_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        window.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Variant with a plain help layout that closes when its content view is tapped anywhere.
     */
    private void showpop(View v) {

        View exit_view = LayoutInflater.from(this).inflate(R.layout.popwindow_help, null);
        exit_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();

            }
        });
        window = new PopupWindow(exit_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        window.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }


    /**
     * Unregisters handler from fetusCamera so no more reset callbacks arrive. It then removes each
     * delayed message code this class schedules itself: -1, -2 and 201 to 204.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        fetusCamera.HandlerRegister(null);
        if (connectReceiver != null) {
            unregisterReceiver(connectReceiver);
        }
        EventBus.getDefault().unregister(this);
        handler.removeMessages(-1);
        handler.removeMessages(-2);
        handler.removeMessages(201);
        handler.removeMessages(202);
        handler.removeMessages(203);
        handler.removeMessages(204);
    }

    /**
     * Shows the battery level from "send_device_temps" broadcasts, but only while connected and
     * only for the device whose mac equals fetusCamera.getMyMac(). States from any other device
     * are ignored.
     */
    private class ConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("send_device_temps".equals(action)) {
                DeviceState deviceState = (DeviceState) intent.getSerializableExtra("DeviceState");
                if (deviceState != null && fetusCamera.DeviceIsConnected()) {
                    if (deviceState.mac.equals(fetusCamera.getMyMac())) {

                        if (localLanguge() == 1) {
                            tv.setText("连接成功，剩余电量" + deviceState.battery);

                        } else {
                            tv.setText("Connected successfully,Power" + deviceState.battery);
                        }
                    }

                }
            }
        }
    }

    /**
     * Runs the timeouts and the reset chain. Codes 3, 4, 6 and 7 are never sent by this class;
     * they reach it through the registration in showAP. The rest are delayed self-messages: -1
     * connect timeout (60 s), -2 hotspot check (20 s), 201 reset timeout (5 s), 202 reboot timeout
     * (5 s), 204 rescan (40 s after reboot) and 203 rejoin (10 s after 204).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reboot succeeded. It cancels the 202 timeout and waits 40 seconds before
                // rescanning (204), then 10 more before 203 rejoins. pg stays shown and isHand
                // stays true the whole time, so the rest of the reset takes at least 50 seconds
                // plus the 20-second -2 check.
                case 6:
                    handler.removeMessages(202);
                    handler.removeMessages(6);
                    Toast.makeText(ShowConnectedDeviceActivity.this, "设备重启成功", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessageDelayed(204, 40000);
                    break;
                // Reboot failed, which ends the chain: pg is closed and isHand cleared. Only the
                // mode label is refreshed, on the connection layout.
                case 7:
                    handler.removeMessages(202);
                    handler.removeMessages(6);
                    if (pg != null && pg.isShowing())
                        pg.dismiss();
                    isHand = false;
                    // the work-mode page (type 1) has no model views
                    if (type != 1) {
                        checkModel();
                    }
                    Toast.makeText(ShowConnectedDeviceActivity.this, "设备重启失败", Toast.LENGTH_SHORT).show();
                    break;

                // Wi-Fi reset accepted. It swaps the 201 timeout for a reboot request with its own
                // 5-second 202 timeout.
                case 3:
                    handler.removeMessages(201);
                    Toast.makeText(ShowConnectedDeviceActivity.this, "WIFI设置成功", Toast.LENGTH_SHORT).show();
                    fetusCamera.DeviceReboot(ip);
                    handler.sendEmptyMessageDelayed(202, 5000);


                    break;
                // Wi-Fi reset refused, which ends the chain the same way as a reboot failure.
                case 4:
                    handler.removeMessages(201);
                    if (pg != null && pg.isShowing())
                        pg.dismiss();
                    isHand = false;
                    Toast.makeText(ShowConnectedDeviceActivity.this, "WIFI设置失败", Toast.LENGTH_SHORT).show();
                    if (type != 1) {
                        checkModel();
                    }
                    break;
                // No ConnectSucceed arrived within 60 seconds. It closes the connect dialog and
                // broadcasts "ConnetStop" to end the attempt.
                case -1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    sendBroadcast(new Intent("ConnetStop"));
                    Toast.makeText(ShowConnectedDeviceActivity.this, "设备连接失败，请重新连接", Toast.LENGTH_LONG).show();
                    break;
                // inqueryWifi decides whether the hotspot join worked. On success isFinish is set
                // before ConnectOnly is broadcast, so the resulting ConnectSucceed event counts as
                // a follow-up. The -1 timeout stays armed until that event arrives. On failure,
                // cleanup matches checkWifi's no-match branch.
                case -2:
                    if (fetusCamera.inqueryWifi()) {
                        Toast.makeText(ShowConnectedDeviceActivity.this, "wifi连接成功", Toast.LENGTH_LONG).show();
                        isHand = false;
                        isFinish = true;
                        sendBroadcast(new Intent("ConnectOnly"));
                    } else {
                        handler.removeMessages(-1);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        Toast.makeText(ShowConnectedDeviceActivity.this, "wifi连接失败，请重启设备后连接", Toast.LENGTH_LONG).show();
                        fetusCamera.ConnectDevice(false);
                        if (pg != null && pg.isShowing())
                            pg.dismiss();
                        isHand = false;
                        if (type != 1) {
                            checkState();
                            checkModel();
                        }
                    }
                    break;

                // Neither 3 nor 4 arrived within 5 seconds of WiFiReset. It ends the chain without
                // refreshing any views.
                case 201:
                    if (pg != null && pg.isShowing())
                        pg.dismiss();
                    isHand = false;
                    Toast.makeText(ShowConnectedDeviceActivity.this, "WIFI配置超时", Toast.LENGTH_SHORT).show();
                    break;
                case 202:

                    if (pg != null && pg.isShowing())
                        pg.dismiss();
                    isHand = false;
                    Toast.makeText(ShowConnectedDeviceActivity.this, "设备重启超时", Toast.LENGTH_SHORT).show();

                    break;
                // Switches the saved state to hotspot mode before rejoining: it stores wifiSsid,
                // resets FetusCameraApp.TGT_IP and removes STA_IP. The ip field keeps its old
                // value until checkModel or initPage reloads it.
                case 203:
                    settshared.edit().putString("WIFI_SSID", wifiSsid).commit();
                    FetusCameraApp.TGT_IP = "10.0.0.1";
                    settshared.edit().putString("STA_IP", null).commit();
                    // The stored device list is a JSON array of WiFi_Info. The first entry whose
                    // quote-stripped name equals wifiSsid has its ip cleared, and the whole list
                    // is written back. A missing list or a null parse result leaves storage
                    // untouched.
                    String deviceString = getSharedPreferences("DeviceList", MODE_PRIVATE).getString("AllDevice", null);
                    List<WiFi_Info> mac_list;
                    if (deviceString != null) {
                        mac_list = JSON.parseArray(deviceString, WiFi_Info.class);
                        if (mac_list != null) {
                            for (int i = 0; i < mac_list.size(); i++) {
                                String dbName = mac_list.get(i).getName().replaceAll("\"", "");
                                if (wifiSsid.equals(dbName)) {
                                    mac_list.get(i).ip = null;
                                    getSharedPreferences("DeviceList", MODE_PRIVATE).edit().putString("AllDevice", JSON.toJSONString(mac_list)).commit();
                                    break;
                                }
                            }
                        }
                    }
                    // Rejoins the camera hotspot. checkWifi either schedules the -2 check or ends
                    // the chain when the SSID is not in the scan results.
                    checkWifi(wifiSsid);
                    break;

                // Fresh scan after the reboot wait, so that 203's checkWifi sees the hotspot the
                // camera now broadcasts.
                case 204:
                    fetusCamera.startScanWifi();
                    handler.sendEmptyMessageDelayed(203, 10000);

                    break;
            }
        }
    };

    /**
     * Shorthand for a string resource. onClick relies on it returning the same text that
     * checkState wrote into btn.
     */
    private String gs(int id) {
        return getResources().getString(id);
    }


    /**
     * Returns 1 only when the default locale is Chinese with country CN. For example, zh_CN gives
     * 1, while zh_TW or en_US give 0. Callers use it to pick Chinese or English battery text.
     */
    private int localLanguge() {
        // 基本语言设置为英语
        int type = 0;
        String language = Locale.getDefault().getLanguage();
        if ("zh".equals(language)) {
            language = Locale.getDefault().getCountry();
            if ("CN".equals(language)) {
                type = 1;
            }
        }
        return type;
    }

}
