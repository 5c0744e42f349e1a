package zalribex.ultrasoundscanner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.entity.WiFiInfo;
import zalribex.com.zk.kids.utils.DeviceUtil;

/**
 * The application: keeps the open activities so exitApp can close them, and joins the phone to a
 * probe's Wi-Fi through the system WifiManager.
 */
public class FetusCameraApp extends Application {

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
        String quoted = "\"" + ssid + "\"";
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
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            netId = wifiManager.addNetwork(config);
        }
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
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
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
        int level = info == null ? 0 : info.getRssi();
        return new WiFiInfo(getWifiSsid(), "", bssid, level, 1, null);
    }

    /**
     * 是否连在设备的热点上（此时手机没有外网）
     */
    public boolean inqueryWifi() {
        return DeviceUtil.isBravolorDeviceSsid(getWifiSsid());
    }
}
