/*
 * Tracks open activities for exitApp, drives the system WifiManager to scan for, join and read the
 * phone's Wi-Fi, and sends commands to the camera. Camera commands open a TCP connection on a
 * worker thread and report back by sending a message code to the Handler set with HandlerRegister,
 * so that handler must be registered before WiFiReset or DeviceReboot for the result to be seen.
 * The connected flag holds only what callers store with ConnectDevice. Two private files hold app
 * data: server_data, removed by deleteServerData, and cache_data, appended to by saveCacheData.
 */
package zalribex.ultrasoundscanner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.entity.WiFiInfo;
import zalribex.com.zk.kids.utils.DeviceUtil;

/**
 * The application: keeps the open activities so exitApp can close them, and joins the phone to a
 * probe's Wi-Fi through the system WifiManager.
 */
public class FetusCameraApp extends Application {

    /**
     * Address the old device commands go to: 10.0.0.1 on the camera's own Wi-Fi (AP mode), the
     * camera's LAN address in STA mode. Setting kids.probe.host.
     */
    public static String TGT_IP = System.getProperty("kids.probe.host", "10.0.0.1");

    /** Wi-Fi networks of the last scan, refreshed by getDeviceList. */
    public List<ScanResult> scanResults;

    /**
     * Volatile so that a value written by ConnectDevice on one thread is seen by DeviceIsConnected
     * on another.
     */
    private volatile boolean deviceConnected = false;
    /**
     * Read by deviceCommand's worker thread, hence volatile; while it is null, command results are
     * dropped.
     */
    private volatile Handler deviceHandler;

    /** Activities registered through addActivity; destroyed ones drop out by themselves. */
    protected static final List<Activity> sActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                sActivities.remove(activity);
            }
        });
    }

    /**
     * 退出应用：关闭所有记录的界面
     */
    public void exitApp() {
        // The loop works on a snapshot and the shared list is cleared first, so removals made by
        // onActivityDestroyed never touch the list being iterated; activities already finishing
        // are skipped.
        List<Activity> activities = new ArrayList<>(sActivities);
        sActivities.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private WifiManager getWifiManager() {
        return (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 打开wifi并开始扫描，结果由系统广播 SCAN_RESULTS_AVAILABLE_ACTION 送出
     */
    public void startScanWifi() {
        WifiManager wifiManager = getWifiManager();
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        wifiManager.startScan();
    }

    /**
     * 连接指定的wifi (WPA)，已保存过的网络直接启用
     */
    public void connectWIFI(String ssid, String pwd) {
        WifiManager wifiManager = getWifiManager();
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // Saved configurations keep SSIDs inside double quotes, so the name is quoted before
        // comparing: Probe is matched as "Probe" with its quotes.
        String quoted = "\"" + ssid + "\"";
        // -1 means no network id, both for a name not found in the saved list and for a failed
        // addNetwork below.
        int netId = -1;
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        if (configured != null) {
            for (WifiConfiguration config : configured) {
                if (quoted.equals(config.SSID)) {
                    netId = config.networkId;
                    break;
                }
            }
        }
        if (netId == -1) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = quoted;
            // A quoted key is taken as a WPA passphrase. The password is used only when the
            // network has no saved entry, so for a saved SSID the stored key stays in use.
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            netId = wifiManager.addNetwork(config);
        }
        // enableNetwork with true disables the other saved networks so the phone moves to this
        // one; if no id was obtained nothing is changed.
        if (netId != -1) {
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();
        }
    }

    /**
     * 当前连接的wifi名称（不带引号），未连接时为空串
     */
    public String getWifiSsid() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        // getSSID reports names in double quotes, which are stripped here, so "Cam" becomes Cam.
        // The length check keeps a lone quote character from counting as both ends.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // The placeholder reported when the SSID is not known is turned into the empty string, the
        // same result as having no connection.
        if (WifiManager.UNKNOWN_SSID.equals(ssid) || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        return ssid;
    }

    /**
     * 当前连接的wifi信息
     */
    public WiFiInfo getWifiInfo() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        String bssid = info == null ? null : info.getBSSID();
        // Without connection info the BSSID is null and the level 0; the SSID comes from
        // getWifiSsid, so it is already unquoted.
        int level = info == null ? 0 : info.getRssi();
        return new WiFiInfo(getWifiSsid(), "", bssid, level, 1, null);
    }

    /**
     * 是否连在设备的热点上（此时手机没有外网）
     */
    public boolean inqueryWifi() {
        return DeviceUtil.isBravolorDeviceSsid(getWifiSsid());
    }

    /**
     * 手机是否连在设备的热点上
     */
    public boolean isConnectedToDeviceAPMode() {
        return zalribex.com.zk.kids.utils.NetUtils.isConnectedToDeviceAPMode(this);
    }

    /**
     * 记录相机连接状态（连接成功 true，断开或失败 false）
     */
    public void ConnectDevice(boolean connected) {
        deviceConnected = connected;
    }

    public boolean DeviceIsConnected() {
        return deviceConnected;
    }

    /**
     * 设备命令（WiFiReset、DeviceReboot）的结果发给这个 Handler（MsgCode），传 null 取消
     */
    public void HandlerRegister(Handler handler) {
        deviceHandler = handler;
    }

    /**
     * 取最近一次扫描到的 wifi 列表（相机的热点也在其中），存入 scanResults
     */
    public List<ScanResult> getDeviceList() {
        // getScanResults returns what the last scan found, so entries are only fresh after a scan
        // started by startScanWifi has finished.
        scanResults = getWifiManager().getScanResults();
        return scanResults;
    }

    /**
     * 当前连接的相机的 MAC：手机所连热点的 BSSID
     */
    public String getMyMac() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /**
     * 断开当前 wifi（AP 模式下即相机的热点）
     */
    public void disconnectWIFI() {
        getWifiManager().disconnect();
    }

    /**
     * 相机恢复为 AP 模式（清除 STA 的 wifi 配置），结果 RESET_WIFI_CONFIG_OK / RESET_WIFI_CONFIG_FAIL
     */
    public void WiFiReset(String ip) {
        deviceCommand(ip, "sysconfig WiFi Reset", MsgCode.RESET_WIFI_CONFIG_OK, MsgCode.RESET_WIFI_CONFIG_FAIL);
    }

    /**
     * 重启相机，结果 REBOOT_DEVICE_OK / REBOOT_DEVICE_FAIL
     */
    public void DeviceReboot(String ip) {
        deviceCommand(ip, "sysconfig Device Reboot", MsgCode.REBOOT_DEVICE_OK, MsgCode.REBOOT_DEVICE_FAIL);
    }

    /**
     * Sends one text command on the camera's command port (setting kids.probe.ultra.port, 2000) in
     * TcpClient's frame (FF FE 01 00, little-endian length, ASCII) on a worker thread, and posts
     * okCode when the one-line reply starts with "Success", failCode otherwise.
     */
    private void deviceCommand(final String ip, final String cmd, final int okCode, final int failCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                // A null ip falls back to TGT_IP; the port is read from the system property on
                // every call, with 2000 as the default.
                String host = ip != null ? ip : TGT_IP;
                int port = Integer.getInteger("kids.probe.ultra.port", 2000);
                try (java.net.Socket socket = new java.net.Socket()) {
                    // The connect and each read wait at most 5000 ms; a timeout is an IOException
                    // and ends as failCode.
                    socket.connect(new java.net.InetSocketAddress(host, port), 5000);
                    socket.setSoTimeout(5000);
                    byte[] body = cmd.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
                    // The frame is 8 header bytes plus the body: for sysconfig Device Reboot, 23
                    // ASCII bytes, it is 31 bytes, with the length field holding 23 in
                    // little-endian order.
                    java.nio.ByteBuffer frame = java.nio.ByteBuffer.allocate(8 + body.length)
                            .order(java.nio.ByteOrder.LITTLE_ENDIAN);
                    frame.put((byte) 0xFF).put((byte) 0xFE).put((byte) 1).put((byte) 0).putInt(body.length).put(body);
                    socket.getOutputStream().write(frame.array());
                    // Only the first line of the reply counts; a connection closed before any line
                    // gives null and so failure.
                    String reply = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream(),
                            java.nio.charset.StandardCharsets.US_ASCII)).readLine();
                    ok = reply != null && reply.startsWith("Success");
                } catch (java.io.IOException e) {
                    android.util.Log.w("FetusCameraApp", cmd + ": " + e);
                }
                // The handler is read once into a local, so a HandlerRegister(null) between the
                // check and the send cannot lead to a call on null.
                Handler handler = deviceHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(ok ? okCode : failCode);
                }
            }
        }).start();
    }

    /**
     * 退出登录时删除缓存的服务器数据（文件 server_data）
     */
    public void deleteServerData() {
        // The boolean from delete is ignored, so a missing file is not treated as an error.
        new java.io.File(getFilesDir(), "server_data").delete();
    }

    /**
     * Whether the server can be reached: a network is up and the phone is not on the probe's hotspot.
     */
    public boolean isLinkServer() {
        // Needs both a working network and no link to the camera's hotspot, because while on that
        // hotspot the phone cannot reach outside.
        return isNetwork(this) && !isConnectedToDeviceAPMode();
    }

    /**
     * 是否有可用的网络连接
     */
    public boolean isNetwork(Context context) {
        return zalribex.com.zk.kids.utils.NetUtils.isNetwork(context);
    }

    /**
     * 无外网时暂存一条待上传的日记（JSON），每条一行，追加到文件 cache_data
     */
    public void saveCacheData(String json) {
        // The true flag opens the file in append mode, so entries accumulate one per line, while a
        // JSON text holding a newline spans several lines. On an IOException the entry is logged
        // and lost.
        try (java.io.FileWriter out = new java.io.FileWriter(new java.io.File(getFilesDir(), "cache_data"), true)) {
            out.write(json + "\n");
        } catch (java.io.IOException e) {
            android.util.Log.w("FetusCameraApp", "cache not saved", e);
        }
    }
}
