/*
 * Filters Wi-Fi scans down to device hotspots and reports Wi-Fi on/off changes and scan results to
 * one listener. The constructor registers an inner receiver for state-change, network-change and
 * scan-result broadcasts. Each scan-result broadcast runs the same de-duplicate-then-prefix filter
 * that sortScaResult offers on demand. The static helpers read the system WifiManager directly and
 * hold no state, so they can be called without an instance.
 */
package zalribex.com.zk.kids.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import org.xutils.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.entity.WiFiInfo;

/**
 * wifi连接辅助类
 */
public class WifiSupportManager {

    /**
     * Held so unregister can remove the exact receiver that the constructor registered.
     */
    private WifiBroadcastReceiver wifiReceiver;

    /**
     * Receiver callbacks read this field when each event arrives, so a listener set after
     * construction still gets later events; while it is null, events are dropped.
     */
    public void setOnWifiSupportListerner(OnWifiSupportListerner mListerner) {
        this.mListerner = mListerner;
    }

    private OnWifiSupportListerner mListerner;


    /**
     * Registers the receiver in the constructor; the caller unregisters it when done.
     */
    public WifiSupportManager(Context mContext) {
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // These literals equal NETWORK_STATE_CHANGED_ACTION and SCAN_RESULTS_AVAILABLE_ACTION,
        // which onReceive compares against.
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.SCAN_RESULTS");
        mContext.registerReceiver(wifiReceiver, filter);
    }


    /**
     * Call once with a Context that can unregister what the constructor registered; a second call
     * makes the platform throw IllegalArgumentException.
     */
    public void unregister(Context mContext) {
        mContext.unregisterReceiver(wifiReceiver);
    }


    /**
     * Pulls the last scan results instead of waiting for the broadcast and removes unnamed and
     * repeated SSIDs. It then keeps only names that start with either capitalisation of the device
     * prefix, passing an empty second field and 0 as the fifth WiFiInfo argument.
     */
    public List<WiFiInfo> sortScaResult(Context context) {
        //得到扫描结果
        List<ScanResult> results = noSameName(getWifiScanResult(context));
        List<WiFiInfo> mWifiInfoList = new ArrayList<>();
        if (results != null && results.size() > 0) {
            for (ScanResult scanResult : results) {
                // The prefix match is case-sensitive, so only the two listed spellings pass and
                // other mixed cases are dropped.
                if (scanResult.SSID.startsWith("bravolor_m1_") || scanResult.SSID.startsWith("Bravolor_M1_")) {
                    //封装实体类
                    mWifiInfoList.add(new WiFiInfo(scanResult.SSID, "", scanResult.BSSID,
                            scanResult.level, 0, scanResult.capabilities));
                }
            }
        }
        return mWifiInfoList;
    }

    /**
     * 过滤掉重名的
     *
     * @param results
     * @return
     */
    public static List<ScanResult> noSameName(List<ScanResult> results) {
        // Keeps the first result for each SSID in scan order, not the strongest one: for A at -70,
        // A at -40 and B, the output is A at -70 followed by B.
        List<ScanResult> scanResults = new ArrayList<>();
        for (ScanResult scanResult : results) {
            // Results with an empty SSID are skipped here, so they never reach the prefix filter.
            if (TextUtils.isEmpty(scanResult.SSID)) {
                continue;
            }
            if (!containName(scanResults, scanResult.SSID)) {
                scanResults.add(scanResult);
            }
        }
        return scanResults;
    }

    /**
     * 判断集合中是否包含该wifi名称
     *
     * @param scanResults
     * @param ssid
     * @return
     */
    public static boolean containName(List<ScanResult> scanResults, String ssid) {
        // This is a linear search, so de-duplication takes quadratic time in the number of
        // results.
        for (ScanResult scanResult : scanResults) {
            if (TextUtils.isEmpty(scanResult.SSID)) {
                continue;
            }
            if (scanResult.SSID.equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 扫描结果
     *
     * @param context ;
     */

    public static List<ScanResult> getWifiScanResult(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns the last cached scan without starting a new one, so call startScan first to get
        // fresh data.
        List<ScanResult> mWifiList = mWifiManager.getScanResults();
        return mWifiList;
    }


    /**
     * 开始扫描
     *
     * @param mContext
     * @return
     */
    public static boolean startScan(Context mContext) {
        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Only requests a scan; the results arrive later through the scan-results broadcast that
        // the receiver handles.
        return mWifiManager.startScan();
    }


    /**
     * 判断wifi是否打开
     */
    public static boolean isOpenWifi(Context mContext) {
        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return mWifiManager.isWifiEnabled();
    }


    /**
     * openWifiing fires while Wi-Fi is turning on; openWifiResult carries the final on or off
     * state; wifiScanResult receives each filtered list, which may be empty.
     */
    public interface OnWifiSupportListerner {
        void openWifiing();

        void openWifiResult(boolean isOpen);

        void wifiScanResult(List<WiFiInfo> mWifiInfoList);
    }


    public class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("onReceive: " + intent.getAction());
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra defaults to 0, which is WIFI_STATE_DISABLING, so it falls into
                // the ignored branch.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                    case WifiManager.WIFI_STATE_DISABLED: {// WIFI网卡不可用
                        if (mListerner != null) {
                            mListerner.openWifiResult(false);
                        }
                        break;
                    }
                    // Turning off sends no callback; only the final disabled state reports false.
                    case WifiManager.WIFI_STATE_DISABLING: {// WIFI网卡正在关闭
                        break;
                    }
                    case WifiManager.WIFI_STATE_ENABLED: {// WIFI网卡可用
                        if (mListerner != null) {
                            mListerner.openWifiResult(true);
                        }
                        break;
                    }
                    case WifiManager.WIFI_STATE_ENABLING: {// WIFI网卡正在打开
                        if (mListerner != null) {
                            mListerner.openWifiing();
                        }
                        break;
                    }
                    case WifiManager.WIFI_STATE_UNKNOWN: {// 未知网卡状态
                        LogUtil.d("未知状态");
                        break;
                    }

                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Network state changes are only logged.
                LogUtil.d("00000000");
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                LogUtil.i("onReceive: ");
                List<ScanResult> results = noSameName(getWifiScanResult(context));
                List<WiFiInfo> mWifiInfoList = new ArrayList<>();
                if (results != null && results.size() > 0) {
                    for (ScanResult scanResult : results) {
                        if (scanResult.SSID.startsWith("bravolor_m1_") ||
                                scanResult.SSID.startsWith("Bravolor_M1_")) {
                            //封装实体类
                            mWifiInfoList.add(new WiFiInfo(scanResult.SSID, "", scanResult.BSSID,
                                    scanResult.level, 0, scanResult.capabilities));
                        }
                    }
                }
                // When nothing matches, the listener still receives an empty list.
                if (mListerner != null) {
                    mListerner.wifiScanResult(mWifiInfoList);
                }
            }

        }
    }
}
