/*
 * Answers two connectivity questions using system services. One is whether an active network is
 * connected. The other is whether the current Wi-Fi is a device hotspot, judged by DeviceUtil's
 * SSID prefix test.
 */
package zalribex.com.zk.kids.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态工具
 */
public class NetUtils {

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, as in airplane mode, gives false.
        return info != null && info.isConnected();
    }

    /**
     * 手机是否连在设备的热点上
     */
    public static boolean isConnectedToDeviceAPMode(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return false;
        }
        WifiInfo info = wm.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return false;
        }
        // Android wraps UTF-8 SSIDs in double quotes, so the quotes are removed before the prefix
        // test.
        return DeviceUtil.isBravolorDeviceSsid(info.getSSID().replace("\"", ""));
    }
}
