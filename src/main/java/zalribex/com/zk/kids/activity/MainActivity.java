/*
 * Hosts a three-tab bottom menu and drives the connection to a camera device. startWifi or
 * startWifiOnly builds an RTSP URL from stored settings and creates a TcpClient and an RtspClient,
 * and both report back through MainHandler. MainHandler handles the connect timeout, the delayed
 * wifi check, periodic status polling and string statuses such as CONNECT, DISCONNECT and
 * ACCIDENT, and it passes each string status on to the registered OnStatusListener. A receiver
 * registered in onCreate turns app-wide broadcast actions into connection steps, depth changes and
 * device-state parsing, and parseResponse feeds freeze and model messages back into the same
 * handler. State is shared with other classes through statics: mainactivity, Mode,
 * CameraFragment.m/isAbnormal/curpager and TcpClient.currentModel/isFreeze.
 */
package zalribex.com.zk.kids.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import zalribex.com.zk.kids.entity.ConnectSucceed;
import zalribex.com.zk.kids.fragment.BabyFragment;
import zalribex.com.zk.kids.fragment.CameraFragment;
import zalribex.com.zk.kids.fragment.HomeFragment;
import zalribex.com.zk.kids.fragment.OperatorFragment;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.com.zk.kids.view.SlideView.ResideMenu;
import zalribex.com.zk.kids.view.SlideView.ResideMenuItem;
import zalribex.permission.MPermission;
import zalribex.permission.annotation.OnMPermissionDenied;
import zalribex.permission.annotation.OnMPermissionGranted;
import zalribex.ultrasoundscanner.FetusCameraApp;
import zalribex.ultrasoundscanner.rtsp.RtspClient;
import zalribex.ultrasoundscanner.rtsp.TcpClient;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description:主页
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set to the newest instance in onCreate and returned by getInstance; it stays null until the
     * first onCreate runs.
     */
    private static MainActivity mainactivity;
    /**
     * The application object, cast in onCreate; connection state, wifi queries and the connected
     * flag all go through it.
     */
    public FetusCameraApp fetusCamera;
    //底部菜单
    private FragmentTabHost mTabHost;
    /**
     * Assigned at the start of initView, before the loop that calls getTabItemView, which inflates
     * each tab with it.
     */
    private LayoutInflater layoutInflater;
    //fragment不同id的布局
    private Class fragmentArray[] = {HomeFragment.class, CameraFragment.class, BabyFragment.class};
    /**
     * Used instead of fragmentArray when Mode is not "1". It is indexed by the same loop as
     * fragmentArray, mImageViewArray and mTextviewArray, so all four arrays must keep the same
     * length and tab order.
     */
    private Class fragmentArray2[] = {OperatorFragment.class,CameraFragment.class, BabyFragment.class};
    //底部菜单资源
    private int mImageViewArray[] = {R.drawable.tab_home,R.drawable.tab_camera,  R.drawable.tab_baby};
    //底部菜单文字
    private String mTextviewArray[] = {"home","camera","baby"};
    //sp连接rtsp
    public SharedPreferences settshared;
    /**
     * Null whenever no stream is running. Every shutdown path sets it back to null, so later null
     * checks skip it.
     */
    public RtspClient RtspClient;
    /**
     * The "DeviceList" preferences, read after CONNECT to find the stored work mode for the
     * current SSID.
     */
    private SharedPreferences sharedPreferences;
    //远程、游客标识位
    public static String Mode = "1";

    /**
     * Replaced with a new instance on each startWifiOnly call and null before the first one, which
     * is why callers check it for null.
     */
    public TcpClient tcpClient ;
    /**
     * Passed to both clients so their results arrive as messages. Created in onCreate, it runs on
     * the UI thread, so dialogs and toasts can be shown from handleMessage.
     */
    public MainHandler mMainHandler;
    /**
     * Default stream address, replaced in startWifiOnly when an STA_IP is stored or the phone is
     * on the device access point.
     */
    private String url = "rtsp://10.0.0.1/test.mgt";
    /**
     * Polling period in milliseconds for message 101, so status is queried every 30 s.
     */
    private int interval = 30000;
    /**
     * One-shot flag set by the EnterPrepare broadcast and cleared in onResume after switching to
     * tab 1.
     */
    private boolean isCamera = false;

    public OnVideoListener onvideolistener;
    private OnStatusListener statusListener;
    private MainReceiver mainReceiver;
    /**
     * progressDialog covers a device connect attempt started by startWifi; pg covers joining the
     * device wifi after AutoConnetWifi.
     */
    private ProgressDialog progressDialog, pg;

    public static MainActivity getInstance() {
        return mainactivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Log.i("onCreate", "onCreate");
        // Published before initView so that fragments created by the tab host can already reach it
        // through getInstance.
        mainactivity = this;
        fetusCamera= (FetusCameraApp) getApplication();
        if (Preferences.getValue()!=null){
            Mode = Preferences.getValue();

        }else {
            Mode = "2";
        }
        // The "setting" preferences hold STA_IP, WIFI_SSID and WIFI_MAC, written and read by
        // startWifiOnly and the CONNECT handling.
        settshared = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
        sharedPreferences = this.getSharedPreferences("DeviceList", Context.MODE_PRIVATE);
        // The handler must exist before the receiver is registered, because several broadcast
        // actions post to it at once.
        mMainHandler = new MainHandler();
        mContext = this;
        initView();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("StartConnet");//重新连接
        intentfilter.addAction("ConnetStop");//关闭连接
        intentfilter.addAction("AutoConnetWifi");//自动连接wifi
        intentfilter.addAction("ConnectOnly");//重连热点（非设备管理）
        intentfilter.addAction("EnterPrepare");//进入视频链接（非跟随管理）
        intentfilter.addAction("SetDepthModel") ;
        intentfilter.addAction("device_state_change");
        intentfilter.addAction("device_model_change");
        mainReceiver = new MainReceiver();
        // Stays registered until onDestroy, so broadcasts are handled even while the activity is
        // stopped.
        registerReceiver(mainReceiver, intentfilter);
        CameraFragment.curpager = false;
    }

    public  void autoQuery(){
    }

    public  void stopQueryAllState(){
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("onStart", "onStart");
        // When the device is already connected, message -2 only dismisses a connect dialog that
        // may still be showing.
        if (fetusCamera.DeviceIsConnected()) {//如果连接正常
            mMainHandler.sendEmptyMessage(-2);//mainHandler界面刷新


        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isCamera) {
            isCamera = false;
            // Tab index 1 holds CameraFragment in both fragment sets.
            setSelectItem(1);
        }

    }

    public void startWifi() {//手动连接

        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage(getString(R.string.toast_shebei));
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog can be dismissed with back but not by touching outside it. Cancelling it does
        // not stop the attempt or the pending timeout.
        progressDialog.setCancelable(true);
        progressDialog.show(); //显示弹出框
        // Connect timeout. Unless CONNECT or ACCIDENT removes message -1 first, case -1 runs after
        // 60 s. For example, CONNECT arriving after 5 s cancels it, while silence for 60 s closes
        // the dialog and shuts the RTSP client.
        mMainHandler.sendEmptyMessageDelayed(-1, 60 * 1000);

        startWifiOnly();
    }

    public void startWifiOnly() {
        String sta_ip = settshared.getString("STA_IP", null);
        if (sta_ip != null) {
            url = "rtsp://" + sta_ip + "/test.mgt";
            FetusCameraApp.TGT_IP = sta_ip;
        } else {
            // Without STA_IP the URL is reset only when the phone is on the device access point;
            // otherwise url keeps whatever value it had from before.
            if (fetusCamera.isConnectedToDeviceAPMode()) {
                url = "rtsp://10.0.0.1/test.mgt";
                FetusCameraApp.TGT_IP = "10.0.0.1";
                // Each edit commits on its own: the SSID and MAC are recorded and STA_IP is stored
                // as null.
                settshared.edit().putString("WIFI_SSID", fetusCamera.getWifiSsid()).commit();
                settshared.edit().putString("STA_IP", null).commit();
                settshared.edit().putString("WIFI_MAC", fetusCamera.getWifiMac()).commit();

            }
        }

        CameraFragment.isAbnormal = false;
        // The previous stream is shut down before a new one is created. The previous tcpClient is
        // simply replaced.
        if (RtspClient != null) {
            RtspClient.shutdown();
            RtspClient = null;
        }
        // Both clients use the same URL and report to the same handler; this method only calls
        // start on the RtspClient.
        tcpClient = new TcpClient(url);
        tcpClient.setMainHandler(mMainHandler);
        RtspClient = new RtspClient(url);
        RtspClient.setMainHandler(mMainHandler);
        RtspClient.start();
    }

    private MainActivity mContext;

    @SuppressLint("HandlerLeak")
    class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String str = null;
            switch (msg.what) {

                // Connect timeout posted by startWifi.
                case -1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (RtspClient != null) {
                        RtspClient.shutdown();
                        RtspClient = null;
                    }


                    Toast.makeText(MainActivity.this, "设备连接失败，请重启设备后连接", Toast
                            .LENGTH_LONG).show();
                    break;
                // Sent after a successful CONNECT and from onStart when already connected; it only
                // closes the connect dialog.
                case -2://设备状态刷新
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;

                // Posted 10 s after AutoConnetWifi. If wifi is up, startWifi opens its own dialog
                // and starts a new 60 s timeout.
                case -3:
                    if (pg != null && pg.isShowing()) {
                        pg.dismiss();
                    }
                    if (fetusCamera.inqueryWifi()) {//单纯检测网络链接
                        Toast.makeText(MainActivity.this, "wifi连接成功", Toast.LENGTH_LONG).show();
                        startWifi();//连接DVS摄像头
                    } else {

                        Toast.makeText(MainActivity.this, "wifi连接失败，请检查设备wifi后重试", Toast
                                .LENGTH_LONG).show();
                    }

                    break;
                // Once posted, this tick reposts itself every interval even while disconnected;
                // only removeCallbacksAndMessages in onDestroy stops the loop.
                case 101:

                    if (fetusCamera.DeviceIsConnected() && tcpClient != null) {
                        tcpClient.queryAllStatus();
                    }
                    mMainHandler.sendEmptyMessageDelayed(101, interval);
                    break;
                default:
                    // msg.obj must be a String or null. The equals calls are made on the
                    // constants, so a null status falls through to the listener.
                    str = (String) msg.obj;
                    if ("CONNECT".equals(str)) {//TCP连接成功
                        Log.i("TcpConnet", "CONNECT");
                        // Cancels the pending 60 s timeout so case -1 does not tear down the new
                        // connection.
                        mMainHandler.removeMessages(-1);
                        fetusCamera.ConnectDevice(true);
                        Toast.makeText(MainActivity.this, getString(R.string.dlg_cjsucess), Toast.LENGTH_LONG).show();
                        sendBroadcast(new Intent("DeviceConnectState").putExtra("MyState", getString
                                (R.string.device_connect)));
                        EventBus.getDefault().post(new ConnectSucceed(true));
                        mMainHandler.sendEmptyMessage(-2);// TCP链接成功后进入-2
                        // The key is the stored SSID with quotes removed plus "_work". For
                        // example, "\"Cam01\"" looks up "Cam01_work"; a missing key gives 1 and
                        // image mode, and any other value selects video mode.
                        int mode = sharedPreferences.getInt(settshared.getString("WIFI_SSID", "").replaceAll("\"", "") + "_work", 1);//连接成功后，调成自己的工作模式
                        if (mode == 1) {
                            tcpClient.imageMode();
                        } else {
                            tcpClient.vedioMode();
                        }
                        CameraFragment.m = mode;
                    }else if ("DISCONNECT".equals(str)) {
                        fetusCamera.ConnectDevice(false);
                        if (RtspClient != null) {
                            RtspClient.shutdown();
                            RtspClient = null;
                        }
                        sendBroadcast(new Intent("DeviceConnectState").putExtra("MyState", "相机未连接"));
                        EventBus.getDefault().post(new ConnectSucceed(false));
                        TcpClient.currentModel = 0;
                    }
                    else if ("ACCIDENT".equals(str)) {
                        mMainHandler.removeMessages(-1);
                        CameraFragment.isAbnormal = false;
                        fetusCamera.ConnectDevice(false);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            Toast.makeText(MainActivity.this, "设备连接失败，请重启设备后连接", Toast
                                    .LENGTH_LONG).show();
                        }
                        if (RtspClient != null) {
                            RtspClient.shutdown();
                            RtspClient = null;
                        }
                        sendBroadcast(new Intent("DeviceConnectState").putExtra("MyState", "相机未连接"));
                        EventBus.getDefault().post(new ConnectSucceed(false));
                        TcpClient.currentModel = 0;

                    } else if ("StatusToFreeze".equals(str)) {
                        tcpClient.freeze();
                    }
                    // Runs after the branches above, so the single registered listener sees every
                    // string status, including ones this handler does not act on itself.
                    if (statusListener != null) {
                        statusListener.onStatus(str);
                    }
                    break;
            }

        }


    }

    public  void  showTab(){//显示底部菜单
        tabHost_gone(false);
    }

    public void hidTab(){//隐藏底部菜单
        tabHost_gone(true);
    }

    //首页view，home或operator，camera,baby页面的初始化，底部菜单的展示view
    private void initView() {

        // Tabs are added in array order, so index 0 is the home or operator page, 1 the camera and
        // 2 the baby page.
        layoutInflater = LayoutInflater.from(this);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.contentPanel);
        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            //为每一个Tab按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            //将Tab按钮添加进Tab选项卡中
            if (Mode.equals("1")){
                // Both branches of the registration_id check add the same fragment, so Mode "1"
                // always uses fragmentArray.
                SharedPreferences read = this.getSharedPreferences("user", MODE_PRIVATE);
                String u_phone = read.getString("registration_id", "");
                if (u_phone.equals("333")){
                    mTabHost.addTab(tabSpec, fragmentArray[i], null);
                }
                else {
                    mTabHost.addTab(tabSpec, fragmentArray[i], null);
                }
            }else {
                //游客模式显示
                mTabHost.addTab(tabSpec, fragmentArray2[i], null);
            }
            //一处Tab选项的间隔线
            mTabHost.getTabWidget().setDividerDrawable(null);
        }
        // Starts on the first tab once all three are added.
        setSelectItem(0);
    }

    /**
     * true hides the whole tab host and false shows it again; showTab and hidTab wrap this.
     */
    public void tabHost_gone(boolean aa) {
        if (aa)
            mTabHost.setVisibility(View.GONE);
        else
            mTabHost.setVisibility(View.VISIBLE);
    }

    public void setSelectItem(int id) {

        // id is a tab index from 0 to 2 in the order used by initView.
        mTabHost.setCurrentTab(id);
    }

    //给每个Tab按钮设置图标和文字
    private View getTabItemView(int index) {
        //根据布局文件xml/home_tab.xml生成视图对象
        View view = layoutInflater.inflate(R.layout.home_tab, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageResource(mImageViewArray[index]);
        TextView textView = (TextView) view.findViewById(R.id.title);
        // Only the icon is shown on each tab; the title text is inflated but hidden.
        textView.setVisibility(View.GONE);//去掉底部菜单文字


        return view;
    }

    public ResideMenu resideMenu;

    private ResideMenuItem itemHome;
    private ResideMenuItem itemProfile;
    private ResideMenuItem itemCalendar;
    private ResideMenuItem itemSettings;

    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    @Override
    public void onClick(View view) {
        if (view == itemHome) {

        } else if (view == itemProfile) {

        } else if (view == itemCalendar) {

        } else if (view == itemSettings) {

        }

        resideMenu.closeMenu();
    }

    /**
     * Time of the last back press that showed the exit toast; 0 until the first one.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Double-back exit. A press more than 2000 ms after the last recorded one shows the toast
        // and records the time; a press within 2000 ms shuts the stream and finishes. For example,
        // presses at t and t+1500 exit, while t and t+2500 only show the toast twice. Both cases
        // consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {

                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                if (RtspClient != null) {
                    RtspClient.shutdown();
                    RtspClient = null;
                }
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public boolean first = true;

    /**
     * Maps broadcast actions onto connection steps. It runs on the main thread, so it can touch
     * dialogs and post to mMainHandler directly.
     */
    private class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("StartConnet")) {
                startWifi();
            } else if (action.equals("ConnetStop")) {
                if (RtspClient != null) {
                    RtspClient.shutdown();
                    RtspClient = null;
                }
            } else if (action.equals("AutoConnetWifi")) {
                String sid = intent.getStringExtra("WIFI_SSID");
                // Joins the SSID from the extra, then checks the result after 10 s through message
                // -3 instead of waiting for a callback.
                fetusCamera.connectWIFI(sid, "12345678"); //连接原始wifi
                pg = new ProgressDialog(MainActivity.this);
                pg.setMessage("正在连接至网络" + sid);
                pg.setCanceledOnTouchOutside(false);
                pg.setCancelable(true);
                pg.show();
                mMainHandler.sendEmptyMessageDelayed(-3, 10 * 1000);
            } else if (action.equals("DeviceFreeze")) {
                if (tcpClient != null)
                    tcpClient.freezeOnly();
            } else if (action.equals("ConnectOnly")) {
                startWifiOnly();
            } else if (action.equals("EnterPrepare")) {
                isCamera = true;
            } else if (action.equals("SetDepthModel")) {
                // Defaults to depth 0 when the extra is missing; the value is ignored while no
                // tcpClient exists.
                int i = intent.getIntExtra("depth", 0);
                if (tcpClient != null) {
                    tcpClient.setDepth(i);
                }

            } else if (action.equals("device_state_change")) {
                // The value must be non-null, because parseResponse calls contains on it.
                String value = intent.getStringExtra("Value");
                parseResponse(value);
            } else if (action.equals("device_model_change")) {
                Log.i("device_model_change", intent.getStringExtra("Value"));
                // Only the exact string "Value=0" sets m to 1; any other value, including null,
                // sets 0. The listener then receives "MODELCHANGE" to read the new m.
                if("Value=0".equals(intent.getStringExtra("Value"))){
                    CameraFragment.m = 1;
                }else{
                    CameraFragment.m = 0;
                }
                if (statusListener != null) {//不准的状态信息，都读模式里面的值
                    statusListener.onStatus("MODELCHANGE");
                }


            }

        }
    }

    /**
     * Maps device state codes Value=0 to Value=5 onto a freeze flag and a model. Even codes
     * unfreeze and odd codes freeze; 0 and 1 give model B (2), 2 and 3 give 4D (4), and 4 and 5
     * give 3D (3). For example, "Value=3" sets isFreeze true and currentModel 4, then posts
     * StatusToFreeze and ModelTo4D. The static fields change at once, while the messages run later
     * through the default branch. Only Value=0 also sends the MyChangModelToB broadcast.
     */
    private void parseResponse(String str) {
        if (str.contains("Value=0")) {
            // obtainMessage leaves what at 0, so the message goes to the default branch and on to
            // the status listener.
            Message msgq = mMainHandler.obtainMessage();
            msgq.obj = "StatusToUnfreeze";
            TcpClient.isFreeze = false;
            mMainHandler.sendMessage(msgq);

            Message msg = mMainHandler.obtainMessage();
            msg.obj = "ModelToB";
            TcpClient.currentModel = 2;
            mMainHandler.sendMessage(msg);
            sendBroadcast(new Intent("MyChangModelToB"));
        } else if (str.contains("Value=1")) {
            Message msgq = mMainHandler.obtainMessage();
            msgq.obj = "StatusToFreeze";
            TcpClient.isFreeze = true;
            mMainHandler.sendMessage(msgq);

            Message msg = mMainHandler.obtainMessage();
            msg.obj = "ModelToB";
            TcpClient.currentModel = 2;
            mMainHandler.sendMessage(msg);
        } else if (str.contains("Value=2")) {
            Message msgq = mMainHandler.obtainMessage();
            msgq.obj = "StatusToUnfreeze";
            TcpClient.isFreeze = false;
            mMainHandler.sendMessage(msgq);

            Message msg = mMainHandler.obtainMessage();
            msg.obj = "ModelTo4D";
            TcpClient.currentModel = 4;
            mMainHandler.sendMessage(msg);
        } else if (str.contains("Value=3")) {
            Message msgq = mMainHandler.obtainMessage();
            msgq.obj = "StatusToFreeze";
            TcpClient.isFreeze = true;
            mMainHandler.sendMessage(msgq);

            Message msg = mMainHandler.obtainMessage();
            msg.obj = "ModelTo4D";
            TcpClient.currentModel = 4;
            mMainHandler.sendMessage(msg);

        } else if (str.contains("Value=4")) {
            Message msgq = mMainHandler.obtainMessage();
            msgq.obj = "StatusToUnfreeze";
            TcpClient.isFreeze = false;
            mMainHandler.sendMessage(msgq);

            Message msg = mMainHandler.obtainMessage();
            msg.obj = "ModelTo3D";
            TcpClient.currentModel = 3;
            mMainHandler.sendMessage(msg);
        } else if (str.contains("Value=5")) {
            Message msgq = mMainHandler.obtainMessage();
            msgq.obj = "StatusToFreeze";
            TcpClient.isFreeze = true;
            mMainHandler.sendMessage(msgq);

            Message msg = mMainHandler.obtainMessage();
            msg.obj = "ModelTo3D";
            TcpClient.currentModel = 3;
            mMainHandler.sendMessage(msg);
        }
    }

    /**
     * Chooses the ActiveDevice flag. A null name deactivates the device, and being on the device
     * access point activates it. Off the access point the flag follows the current device's online
     * status. The == and != tests against "__AP__" compare references, not string contents.
     */
    private void initDevice() {
        //跳转至 HOME页获取当前设备名称后进行操作
        if (fetusCamera.CurrentDeviceName() == null) {
            fetusCamera.ActiveDevice(false);
        } else if (fetusCamera.CurrentDeviceName() == "__AP__" && fetusCamera.isConnectedToDeviceAPMode()) {
            fetusCamera.ActiveDevice(true);
        } else if (fetusCamera.CurrentDeviceName() != "__AP__" && fetusCamera.isConnectedToDeviceAPMode()) {
            fetusCamera.ActiveDevice(true);
        } else if (fetusCamera.CurrentDeviceName() != "__AP__" && !fetusCamera.isConnectedToDeviceAPMode()) {
            if (fetusCamera.CurrentDevice().OnlineStatus()) {
                fetusCamera.ActiveDevice(true);
            } else {
                fetusCamera.ActiveDevice(false);
            }
        } else {
            fetusCamera.ActiveDevice(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed as well, which ends the 101 polling loop and any pending
        // timeout or wifi check.
        unregisterReceiver(mainReceiver);
        mMainHandler.removeCallbacksAndMessages(null);
        if (RtspClient != null) {
            RtspClient.shutdown();
            RtspClient = null;
        }
    }

    /**
     * Kept in the public onvideolistener field; this class only stores it.
     */
    public interface OnVideoListener {
        public void rBitmap(Bitmap bitmap);
    }

    public void setVideoListener(OnVideoListener onvideolistener) {
        this.onvideolistener = onvideolistener;
    }

    /**
     * This class calls only onStatus; onAutoStatus is declared for other users of the interface.
     */
    public interface OnStatusListener {
        public void onStatus(String status);
        public void onAutoStatus(String status);
    }

    /**
     * Holds a single listener, and each call replaces the previous one.
     */
    public void setStatusLintener(OnStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    //Android6.0 申请权限的方式
    private final int BASIC_PERMISSION_REQUEST_CODE = 100;
    /**
     * Request code 100 ties the result to the two annotated methods below.
     */
    private void requestBasicPermission() {
        MPermission.with(MainActivity.this)
                .addRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                .permissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,

                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system result to MPermission, which calls the method annotated with the
        // matching request code for granted or denied.
        MPermission.onRequestPermissionsResult(MainActivity.this, requestCode, permissions, grantResults);
    }

    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
    }

    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
    }
}
