/*
 * Bound Android service that hands clients its own instance through a binder, keeps a list of
 * observers to notify, and sets up the RTSP and TCP clients for a video source reached over Wi-Fi.
 * Before connecting, it checks the current Wi-Fi SSID to choose the stream address. It then
 * creates both clients with one shared handler and starts only the RTSP client. The handler gets
 * string messages on the thread that created it and updates the connected flag and status texts. A
 * worker loop sends a counting progress string to every observer each second until the stop flag
 * is set, which unbinding does.
 */
package zalribex.com.zk.kids.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import zalribex.ultrasoundscanner.rtsp.RtspClient;
import zalribex.ultrasoundscanner.rtsp.TcpClient;

public class ConnectService extends Service implements Subject {
    /**
     * Static, so other components can reach the clients; both are replaced each time startconnect
     * passes the Wi-Fi check.
     */
    public static TcpClient tcpClient;
    public static RtspClient mRtspClient;

    /**
     * Observers are notified in the order they were attached, and attaching the same observer
     * twice makes it be notified twice.
     */
    private List<Observer> list = new ArrayList<>();
    /**
     * Progress counter for DownThread; it is never reset, so a restarted loop keeps counting from
     * the last value.
     */
    private int i = 0;
    /**
     * Read on each pass of the DownThread loop; onUnbind and setStop write it.
     */
    private boolean isStop;
    private CountBinder echoBinder;
    private static ConnectService downService;
    public Boolean isRuning;

    private Boolean connected = false;
    private Boolean recording = false;

    private MainHandler mMainHandler;

    /**
     * Default stream address; getWifiStatus overwrites it based on the SSID before any client is
     * built.
     */
    private String url = "rtsp://10.0.0.1/test.mgt";

    /**
     * Status texts that MainHandler rewrites as messages arrive; DISCONNECT returns all of them to
     * their idle values.
     */
    private String connected_string = " disconnected ";
    private String frozen_string = "  ";
    private String recording_string = "  ";
    private String image_mode_string = " ";

    /**
     * The binder is created once per service instance, so every onBind returns the same object.
     */
    public ConnectService(){
        this.echoBinder = new CountBinder();
        System.out.println("实例化downService");
    }

    @Override
    public void onCreate() {
        System.out.println("downService->onCreate");
        // Created in onCreate, so the Handler binds to the looper of the thread that runs
        // onCreate, and client messages are handled there.
        mMainHandler = new MainHandler();
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        System.out.println("downService->onUnbind");
        // The DownThread loop sees the flag only after its current one-second sleep, so one more
        // notification can still arrive.
        isStop = true; //停止进度下载
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("downService->onDestroy");
    }

    /**
     * If a CONNECT message has already arrived, only isRuning is cleared. Otherwise clients are
     * built only when the SSID check passes, and both get the same handler so their status
     * messages land in MainHandler.
     */
    private void startconnect() {
        if(connected)
            isRuning = false;
        else {
            if(getWifiStatus()) {
                // The url read here is the one getWifiStatus has just set, so the check must run
                // before the clients are built.
                mRtspClient = new RtspClient(url);
                tcpClient = new TcpClient(url);
                mRtspClient.setMainHandler(mMainHandler);
                tcpClient.setMainHandler(mMainHandler);
                mRtspClient.start();
            }
        }
    }


    public boolean isStop() {
        return isStop;
    }
    public void setStop(boolean stop) {
        this.isStop = stop;
    }

    @Override
    public void attach(Observer observer) {
        list.add(observer);
    }

    @Override
    public void detach(Observer observer) {
        list.remove(observer);
    }

    /**
     * Observers must not attach or detach from inside update, because changing the ArrayList while
     * the for-each iterator walks it throws ConcurrentModificationException.
     */
    @Override
    public void nodifyObservers(String state) {
        System.out.println("size:" + list.size());
        for (Observer observer : list) {
            observer.update(state);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("onBind");
        return echoBinder;
    }

    //内部类方式
    public class CountBinder extends Binder {
        /**
         * 获取Service对象
         * @return ConnectService
         */
        public ConnectService getService() {
            // Returns the enclosing service, so a bound caller in the same process calls its
            // methods directly.
            return ConnectService.this;
        }
    }

    public int getObserverSize() {
        return list.size();
    }

    /**
     * 线程
     */
    class DownThread implements Runnable {
        @Override
        public void run() {
            // The first pass sleeps one second, raises i to 1 and sends "下载1". An interrupt is
            // printed and the loop simply continues.
            while (!isStop) {
                i++;
                try {
                    Thread.sleep(1000);
                    nodifyObservers("下载" + i); //进度被通知
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true and sets url when the SSID contains one of two known names. For any other SSID,
     * including a null one, it shows a toast, leaves url unchanged and returns false.
     */
    private boolean getWifiStatus(){
        String wifiId = null;
        boolean is_source = true;

        WifiManager wifiMgr = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if(wifiInfo != null) {
            wifiId = wifiInfo.getSSID();
        }
        System.out.println("wifiId= "+wifiId);

        if(wifiId != null && (wifiId.contains("bravolor")||wifiId.contains("Maiago"))) {
            if(wifiId.contains("Maiago")) {
                url = "rtsp://192.168.1.64:8554/test.mgt";
            } else
                url = "rtsp://10.0.0.1/test.mgt";
            is_source = true;
        } else {
            Toast.makeText(getApplicationContext(), "Please select the correct WIFI", Toast.LENGTH_LONG).show();
            is_source = false;
        }
        return is_source;
    }

    class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Casting msg.obj to String throws ClassCastException for any other type of payload.
            String msgStr = (String) msg.obj;
            if (msgStr == "ModelToB") {
                image_mode_string = "  ";
            }
            else if (msgStr == "ModelTo3D") {
                image_mode_string = " 3D ";
            }
            else if (msgStr == "ModelTo4D") {
                image_mode_string = " 4D ";
            }
            else if (msgStr == "StatusToFreeze") {
                frozen_string = " image frozen ";
            }
            else if (msgStr == "StatusToUnfreeze") {
                frozen_string = " image living ";
            }
            else if(msgStr == "CONNECT"){
                connected = true;
                connected = true;
                connected_string = " connected ";
            } else if(msgStr == "DISCONNECT"){
                connected = false;
                connected_string = " disconnected ";
                frozen_string = "  ";
                recording_string = "  ";
                image_mode_string = "  ";
            }
        }
    }
}
