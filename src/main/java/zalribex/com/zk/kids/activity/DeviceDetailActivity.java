/*
 * Shows one saved ultrasound device and lets the user connect to it, disconnect from it, open its
 * settings screens or delete it from the saved list. The device arrives as a serialized WiFi_Info
 * extra, and its ip field decides whether the screen treats it as AP or STA mode. Connection
 * results come back in three ways: EventBus events (CurrentModel, ConnectSucceed), a
 * "send_device_temps" broadcast that carries battery state, and a Handler that runs the connect
 * check and the overall timeout. checkState is the single place that moves the label, the button
 * and wiFi_info's type between connected and not connected. Settings chosen in child screens are
 * read back in onActivityResult and onResume from the "DeviceList" preferences, keyed by the
 * device name.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import zalribex.com.zk.kids.view.PercentLinearLayout;
import zalribex.ultrasoundscanner.FetusCameraApp;
import zalribex.ultrasoundscanner.device.DeviceState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The device's connection is tracked in wiFi_info.getType(): 0 means not connected and 1 means
 * connected. Several click branches refuse to open settings while the type is 0.
 */
public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener {
    private FetusCameraApp fetusCameraApp;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static int SELECT_PICTURE_REQUST = 100;
    private static int SELECT_Depth_REQUST = 101;
    private static int SELECT_Work_REQUST = 103;
    private static int SELECT_Freeze_REQUST = 104;
    private TextView device_delete;
    private TextView btn_disconnect;
    private PercentLinearLayout lin1;
    private PercentLinearLayout lin2;
    private PercentLinearLayout lin3;
    private PercentLinearLayout lin4;
    private PercentLinearLayout lin5;
    private PercentLinearLayout lin6;
    private PercentLinearLayout lin7;
    private WiFi_Info wiFi_info;
    private TextView tv_c;
    private TextView name;
    private TextView picture_type;
    private TextView freeze_time;
    private TextView device_model;
    private TextView video_type;
    private TextView key_set_3d;
    private TextView depth;
    private LinearLayout us;
    /**
     * True when the device is reached in STA mode (it has an IP address). False means AP mode,
     * where the phone must join the device's own WiFi network before connecting.
     */
    private boolean isSTA;
    private PopupWindow window;
    private SharedPreferences sharedPreferences;
    private SharedPreferences settshared;
    private ProgressDialog progressDialog;
    private TextView device_num;
    private LinearLayout show_power;
    private TextView power;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives battery updates only
     * while this screen exists.
     */
    private DetailReceiver detailReceiver;


    /**
     * Scanning starts here, early, so that checkWifi can later find the device's SSID in
     * fetusCameraApp.scanResults. InitView must run before any of the text views below are used.
     * An ip of null selects AP mode; any non-null ip selects STA mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        fetusCameraApp = (FetusCameraApp) getApplication();
        fetusCameraApp.startScanWifi();
        sharedPreferences = getSharedPreferences("DeviceList", 0);
        settshared=getSharedPreferences("setting", 0);
        InitView();
        wiFi_info = (WiFi_Info) getIntent().getSerializableExtra("DeviceEntity");
        if(wiFi_info.ip==null){
            device_model.setText(gs(R.string.current_ap_model));
            isSTA=false;
        } else{
            device_model.setText(gs(R.string.current_sta_model));
            isSTA=true;
        }
        name.setText(wiFi_info.getName());
        if (wiFi_info.getType() == 0) {
            tv_c.setText(gs(R.string.curcon_wei));
            btn_disconnect.setText(gs(R.string.Connected_right));
            btn_disconnect.setBackgroundResource(R.drawable.yuanjiao_btn_null);
            btn_disconnect.setTextColor(getResources().getColor(R.color.pink));
        } else {
            tv_c.setText(gs(R.string.curcon_yi));
            btn_disconnect.setText(gs(R.string.Connected_dis));
            btn_disconnect.setBackgroundResource(R.drawable.yuanjiao_btn);
            btn_disconnect.setTextColor(getResources().getColor(R.color.colorWhite));
        }

        // Both the EventBus registration and the receiver registration are paired with unregister
        // calls in onDestroy.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("send_device_temps");
        detailReceiver=new DetailReceiver();
        // From API 33 the RECEIVER_NOT_EXPORTED flag limits this dynamically registered receiver
        // to broadcasts from this app. Older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(detailReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(detailReceiver,intentFilter);
        }



        // A battery reading stored with the device is shown after a fixed label prefix is stripped
        // from it. With no reading, the row stays hidden until DetailReceiver gets one.
        if(wiFi_info.electric!=null){
            show_power.setVisibility(View.VISIBLE);
            power.setText(wiFi_info.electric.replace("剩余电量",""));
        }else{
            show_power.setVisibility(View.GONE);
        }

    }


    /**
     * Switches the displayed work mode when a CurrentModel event arrives: model 1 means AP and
     * model 2 means STA. Any other value leaves both the label and isSTA unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeviceModel(CurrentModel event){
        if(event.model==1){
            device_model.setText(gs(R.string.current_ap_model));
            isSTA=false;
        }else if(event.model==2){
            device_model.setText(gs(R.string.current_sta_model));
            isSTA=true;
        }
    }

    /**
     * A connection attempt has finished. Removing message -1 cancels the 60-second timeout so it
     * can't later report a failure. The progress dialog is dismissed and set to null so the
     * timeout and failure paths won't dismiss it a second time. The battery row is hidden until a
     * new DetailReceiver broadcast reports a level for this device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectSucceed event){
        handler.removeMessages(-1);
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
        checkState(event.isConnect);
        show_power.setVisibility(View.GONE);
    }
    /**
     * Binds the views and wires the click handlers. Only lin3 to lin7, the disconnect button and
     * the delete link get this activity as listener, so onClick only ever sees those ids.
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
        title.setText(getResources().getString(R.string.DeviceDetail_Title));
        device_delete = (TextView) findViewById(R.id.device_delete);
        device_delete.setText(Html.fromHtml("<u>" + getResources().getString(R.string.Delete_This_Device) + "</u>"));
        device_delete.setOnClickListener(this);
        btn_disconnect = (TextView) findViewById(R.id.btn_disconnect);
        btn_disconnect.setOnClickListener(this);
        lin1 = (PercentLinearLayout) findViewById(R.id.lin1);
        lin2 = (PercentLinearLayout) findViewById(R.id.lin2);
        lin3 = (PercentLinearLayout) findViewById(R.id.lin3);
        lin4 = (PercentLinearLayout) findViewById(R.id.lin4);
        lin5 = (PercentLinearLayout) findViewById(R.id.lin5);
        lin6 = (PercentLinearLayout) findViewById(R.id.lin6);
        lin7 = (PercentLinearLayout) findViewById(R.id.lin7);
        tv_c = (TextView) findViewById(R.id.Connected_tv);
        picture_type = (TextView) findViewById(R.id.picture_type);
        video_type = (TextView) findViewById(R.id.video_type);
        key_set_3d = (TextView) findViewById(R.id.key_set_3d);
        freeze_time = (TextView) findViewById(R.id.freeze_time);
        depth = (TextView) findViewById(R.id.depth);
        us=(LinearLayout)findViewById(R.id.deviceDetil_layout);
        lin3.setOnClickListener(this);
        lin4.setOnClickListener(this);
        lin5.setOnClickListener(this);
        lin6.setOnClickListener(this);
        lin7.setOnClickListener(this);
        name = (TextView) findViewById(R.id.device_name);
        power = (TextView) findViewById(R.id.device_power);
        show_power= (LinearLayout) findViewById(R.id.show_power);
        device_model = (TextView) findViewById(R.id.work_model);
        device_num = (TextView) findViewById(R.id.device_num);
    }

    /**
     * Each settings row except lin3 is blocked with a toast while wiFi_info's type is 0. The
     * connect button acts on its current label, not on a separate state flag, so checkState's
     * label choices decide which branch runs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin1:
                Intent intent = new Intent(DeviceDetailActivity.this, SelectPictureActivity.class);
                intent.putExtra("type", picture_type.getText().toString());
                startActivityForResult(intent, SELECT_PICTURE_REQUST);
                break;
            case R.id.lin3:
                startActivityForResult(new Intent(this, WorkMethodActivity.class).putExtra("MyName",wiFi_info.getName()), SELECT_Work_REQUST);
                break;
            case R.id.lin4:
                if (wiFi_info.getType() == 0) {
                    Toast.makeText(this, gs(R.string.curcon_wei), Toast.LENGTH_LONG).show();
                } else {
                    startActivityForResult(new Intent(this, FreezeTimeActivity.class).putExtra("time", freeze_time.getText()), SELECT_Freeze_REQUST);
                }
                break;
            case R.id.lin5:
                if (wiFi_info.getType() == 0) {
                    Toast.makeText(this, gs(R.string.curcon_wei), Toast.LENGTH_LONG).show();
                } else {
                    startActivityForResult(new Intent(this, ImageDepthActivity.class).putExtra("MyName",wiFi_info.getName()), SELECT_Depth_REQUST);
                }
                break;
            case R.id.lin6:
                if (wiFi_info.getType() == 0) {
                    Toast.makeText(this, gs(R.string.curcon_wei), Toast.LENGTH_LONG).show();
                } else {
                    if(!isSTA){
                        startActivity(new Intent(this,WifiWorkActivity.class).putExtra("my_name",wiFi_info.getName()));
                    }else{
                        startActivity(new Intent(this, ShowConnectedDeviceActivity.class)
                                .putExtra("my_name",wiFi_info.wifi)
                                .putExtra("show_activity_type",1));

                    }
                }
                break;
            case R.id.lin7:
                if (wiFi_info.getType() == 0) {
                    Toast.makeText(this, gs(R.string.curcon_wei), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_disconnect:
                String txt = btn_disconnect.getText().toString();
                // The disconnect path tells the app to stop, broadcasts "ConnetStop" and, in AP
                // mode only, also leaves the device's WiFi. In STA mode the phone stays on its
                // normal network. checkState(false) then refreshes the UI either way.
                if (gs(R.string.Device_DisConnect).equals(txt)) {
                    if(fetusCameraApp.DeviceIsConnected()) {
                        fetusCameraApp.ConnectDevice(false);
                        sendBroadcast(new Intent("ConnetStop"));
                        if (!isSTA) {
                            fetusCameraApp.disconnectWIFI();
                        }
                        Toast.makeText(this, getString(R.string.dlg_cjfail), Toast.LENGTH_LONG).show();
                    }
                    checkState(false);
                } else if (gs(R.string.Connected_right).equals(txt)) {
                    // Only one device may be connected at once, so the user must disconnect the
                    // other device first.
                    if(fetusCameraApp.DeviceIsConnected()){
                        Toast.makeText(this,getString(R.string.dlg_qingduankai),Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The SSID is wrapped in quotes because checkWifi compares it with scan
                    // results formatted as "\"" + SSID + "\"".
                    String wifiSsid="\""+wiFi_info.getName()+"\"";
                    if(wifiSsid!=null){
                        progressDialog = new ProgressDialog(DeviceDetailActivity.this);
                        progressDialog.setMessage(getString(R.string.toast_shebei));
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(true);
                        progressDialog.show();

                        // Starts a 60-second overall timeout. Message -1 in the handler reports
                        // failure unless ConnectSucceed or a failure path removes it first.
                        handler.sendEmptyMessageDelayed(-1,60000);

                        if(!isSTA){
                            checkWifi(wifiSsid);
                        }else{
                            // STA mode needs no WiFi switch. The target's SSID (with quotes
                            // removed), IP and MAC are stored in the "setting" preferences for the
                            // connecting code to read. myState is set so the next checkState marks
                            // this device connected even if the current SSID doesn't match its
                            // name.
                            settshared.edit().putString("WIFI_SSID", wiFi_info.getName().replaceAll("\"","")).commit();
                            settshared.edit().putString("STA_IP", wiFi_info.ip).commit();
                            settshared.edit().putString("WIFI_MAC", wiFi_info.getMac()).commit();
                            myState=true;
                             sendBroadcast(new Intent("ConnectOnly"));
                        }

                    }
                }
                break;
            case R.id.device_delete:
                // A connected device can't be deleted. The label check stops it before the
                // confirmation popup opens.
                String txt1 = btn_disconnect.getText().toString();
                if (gs(R.string.Device_DisConnect).equals(txt1)) {
                    Toast.makeText(this, getString(R.string.dlg_qingduankai), Toast.LENGTH_SHORT).show();
                    return;
                }
                showpop(us);
                break;
        }
    }

    /**
     * Refreshes the device list, then looks for a scan result whose quoted SSID equals the quoted
     * name. The first match wins and supplies the unquoted SSID. When a match is found, the phone
     * joins that network with a fixed password and a connection check is scheduled 10 seconds
     * later as message 1. With no match, or an empty or null result list, the timeout is
     * cancelled, the dialog is closed and a toast is shown right away.
     */
    private void checkWifi(String wifiSsid) {
        List<ScanResult> results;
        String ssid=null;
        if(wifiSsid!=null){

            fetusCameraApp.getDeviceList();
            results=fetusCameraApp.scanResults;
            if(results!=null&&results.size()>0){
                for(ScanResult scanResult:results){
                    if(wifiSsid.equals("\""+scanResult.SSID+"\"")){
                        ssid=scanResult.SSID;
                        break;
                    }
                }

            }

        }

        if(ssid!=null){

            fetusCameraApp.connectWIFI(ssid, "12345678");
            handler.sendEmptyMessageDelayed(1, 10000);
        }else{
            handler.removeMessages(-1);
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
            Toast.makeText(this,"没有检测到设备的wifi",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Runs on the main thread, so it can touch the views and the dialog directly. Message 1 is the
     * post-join check from checkWifi. Message -1 is the 60-second timeout set by the connect
     * button.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Joining the WiFi only opens the way to the device. On success "ConnectOnly"
                    // asks for the device connection, and the dialog stays open until
                    // ConnectSucceed arrives or the timeout fires. On failure the timeout is
                    // cancelled so that only one error toast appears.
                    if(fetusCameraApp.inqueryWifi()){
                        Toast.makeText(DeviceDetailActivity.this,"wifi连接成功",Toast.LENGTH_LONG).show();
                        sendBroadcast(new Intent("ConnectOnly"));
                    }else{
                        handler.removeMessages(-1);
                        if (progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        Toast.makeText(DeviceDetailActivity.this,"wifi连接失败，请重启设备后连接",Toast.LENGTH_LONG).show();
                    }
                    break;
                case -1:
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Broadcasting "ConnetStop" on timeout stops a connection attempt that may
                    // still be running.
                    sendBroadcast(new Intent("ConnetStop"));
                    Toast.makeText(DeviceDetailActivity.this,"设备连接失败，请重新连接",Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set only by the STA connect path. checkState clears it when it marks the device connected,
     * so it covers a single connection result.
     */
    private boolean myState=false;
    /**
     * The device counts as connected only if the app reports a connection and one of these holds:
     * an STA connect is pending (myState), the current WiFi SSID with quotes removed equals this
     * device's name, or the caller passes b as true. For example, when connected to "Scan1" while
     * viewing "Scan2" with myState false and b false, the screen shows not connected. In that case
     * the type is left as it was. When the app reports no connection at all, the type is reset to
     * 0.
     */
    private void checkState(boolean b) {
        if(fetusCameraApp.DeviceIsConnected()){
            if(myState||name.getText().toString().equals(fetusCameraApp.getWifiSsid().replaceAll("\"",""))||b ){
                wiFi_info.setType(1);
                myState=false;
                tv_c.setText(gs(R.string.curcon_yi));
                btn_disconnect.setText(gs(R.string.Connected_dis));
                btn_disconnect.setBackgroundResource(R.drawable.yuanjiao_btn);
                btn_disconnect.setTextColor(getResources().getColor(R.color.colorWhite));
            }else{
                tv_c.setText(gs(R.string.curcon_wei));
                btn_disconnect.setText(gs(R.string.Connected_right));
                btn_disconnect.setBackgroundResource(R.drawable.yuanjiao_btn_null);
                btn_disconnect.setTextColor(getResources().getColor(R.color.pink));
            }

        }else{
            wiFi_info.setType(0);
            tv_c.setText(gs(R.string.curcon_wei));
            btn_disconnect.setText(gs(R.string.Connected_right));
            btn_disconnect.setBackgroundResource(R.drawable.yuanjiao_btn_null);
            btn_disconnect.setTextColor(getResources().getColor(R.color.pink));
        }
    }

    /**
     * Results are applied only when the child screen returns an intent. The depth result needs no
     * work here because onResume runs after this method and reads the depth again from
     * preferences.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == SELECT_PICTURE_REQUST) {
                picture_type.setText(data.getStringExtra("type"));
            } else if (requestCode == SELECT_Depth_REQUST) {

            } else if (requestCode == SELECT_Freeze_REQUST) {
                freeze_time.setText(data.getStringExtra("time"));
            } else if (requestCode == SELECT_Work_REQUST) {
                key_set_3d.setText(data.getStringExtra("method"));
            }
        }
    }

    /**
     * Rereads the per-device settings each time the screen returns to the foreground, so changes
     * saved by the child screens appear. The key "<name>_select" picks the stage (default 1). Each
     * stage has its own depth index key with defaults 7, 6 and 5, which index
     * ImageDepthActivity.heights. For example, stage 2 with no saved index shows the stage-2 label
     * followed by heights[6] and "cm". A stage outside 1 to 3 leaves the depth text unchanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int s = sharedPreferences.getInt(wiFi_info.getName()+"_select", 1);
        switch (s) {
            case 1:
                int i = sharedPreferences.getInt(wiFi_info.getName()+"_depth_1", 7);
                depth.setText(gs(R.string.yun_zao) + ImageDepthActivity.heights[i] + "cm");
                break;
            case 2:
                int ii = sharedPreferences.getInt(wiFi_info.getName()+"_depth_2", 6);
                depth.setText(gs(R.string.yun_zhong) + ImageDepthActivity.heights[ii] + "cm");
                break;
            case 3:
                int iii = sharedPreferences.getInt(wiFi_info.getName()+"_depth_3", 5);
                depth.setText(gs(R.string.yun_wan) + ImageDepthActivity.heights[iii] + "cm");
                break;
        }

        // A work mode of 1 (the default) shows one mode label, and any other value shows the
        // other.
        int m = sharedPreferences.getInt(wiFi_info.getName()+"_work", 1);

        if (m == 1) {
            key_set_3d.setText(gs(R.string.model_pz));
        } else {
            key_set_3d.setText(gs(R.string.model_lx));
        }
    }

    /**
     * Builds a confirm-only popup (the stay button is hidden) over the given view and dims the
     * activity window to 40% alpha while it is open.
     */
    private void showpop(View v) {

        View exit_view = LayoutInflater.from(this).inflate(R.layout.popwindow_exit, null);
        TextView leave = (TextView) exit_view.findViewById(R.id.leave);
        leave.setText(getResources().getString(R.string.DeviceDetail_delete_confrim));
        TextView stay = (TextView) exit_view.findViewById(R.id.stay);
        stay.setVisibility(View.GONE);
        TextView content = (TextView) exit_view.findViewById(R.id.content);
        content.setText(getResources().getString(R.string.DeviceDetail_delete));
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();

                // Removes the first saved device with the same name. The break right after remove
                // ends the loop before the iterator is used again. If that device's MAC equals the
                // stored WIFI_MAC, the stored STA SSID, IP and MAC are cleared too, so no
                // connection targets a deleted device.
                for(WiFi_Info info : DeviceListActivity.list){
                    if(info.getName().equals(wiFi_info.getName())){
                        DeviceListActivity.list.remove(info);
                        String mac=settshared.getString("WIFI_MAC","");
                        if(info.getMac().equals(mac)){
                            settshared.edit().putString("WIFI_SSID", null).commit();
                            settshared.edit().putString("STA_IP", null).commit();
                            settshared.edit().putString("WIFI_MAC", null).commit();
                        }
                        break;
                    }
                }


                // Persists the updated list as JSON under "AllDevice" in the "DeviceList"
                // preferences, then closes this screen.
                sharedPreferences.edit().putString("AllDevice", JSON.toJSONString(DeviceListActivity.list)).commit();
                finish();
            }
        });

        window = new PopupWindow(exit_view
                , ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable cd = new ColorDrawable(0);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = .4f;
        getWindow().setAttributes(lp);

        window.setFocusable(true);
        window.setOutsideTouchable(false);

        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        // This empty dismiss listener is replaced by the one set below. A PopupWindow keeps only
        // one dismiss listener, so only the later listener runs.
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
        // Restores full window opacity however the popup closes, undoing the 0.4 dimming set
        // above.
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
     * Pending handler messages are removed so a delayed check or timeout can't show toasts or send
     * broadcasts after this activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(detailReceiver);
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * Shorthand for looking up a string resource, used for every label and for the label
     * comparisons in onClick.
     */
    private String gs(int ress) {
        return getResources().getString(ress);
    }
    /**
     * Returns 1 only when the default locale's language is "zh" and its country is "CN", and 0 for
     * any other locale.
     */
    private int localLanguge() {
        int result = 0;
        String language = Locale.getDefault().getLanguage();
        if ("zh".equals(language)) {
            String country = Locale.getDefault().getCountry();
            if ("CN".equals(country)) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Updates the battery row from "send_device_temps" broadcasts. The reading is shown only when
     * the app reports a connection and the broadcast's MAC matches this device, so reports from
     * other devices are ignored.
     */
    private class DetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if("send_device_temps".equals(action)){
                DeviceState deviceState= (DeviceState) intent.getSerializableExtra("DeviceState");
                if(deviceState!=null){
                    if(fetusCameraApp.DeviceIsConnected()&&deviceState.mac.equals(wiFi_info.getMac()))
                    {
                        show_power.setVisibility(View.VISIBLE);
                        power.setText(deviceState.battery);
                    }
                }
            }
        }
    }
}
