package com.bravolor.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.xutils.x;

/**
 * Network state checks used before talking to the cloud or the probe.
 */
public class NetUtil {

    /** Gateway the probe hands out on its own Wi-Fi access point (the probe itself). */
    private static final String DEVICE_AP_GATEWAY = "10.0.0.1";

    /**
     * Whether the application context has any connected network.
     */
    public static boolean isNetworkAvailable() {
        return isNetworks(x.app());
    }

    /**
     * Whether the given context sees an active, connected network.
     */
    public static boolean isNetworks(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the phone is joined to the probe's own access point, i.e. Wi-Fi is up and its
     * gateway is the probe.
     */
    public static boolean isConnectedToDeviceAPMode(Context context) {
        if (context == null) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return false;
        }
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return false;
        }
        int g = dhcpInfo.gateway;
        // DhcpInfo holds the address with its first octet in the lowest byte
        String gateway = (g & 0xFF) + "." + ((g >> 8) & 0xFF) + "." + ((g >> 16) & 0xFF) + "." + ((g >> 24) & 0xFF);
        return DEVICE_AP_GATEWAY.equals(gateway);
    }
}
