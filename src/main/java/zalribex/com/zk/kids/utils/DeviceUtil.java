/*
 * Keeps the known devices as a JSON array in SharedPreferences under AllDevice, using SPUtil and
 * fastjson. Every read parses the whole list, and addDevice rewrites it. Devices are identified by
 * MAC compared case-insensitively, and the lookups scan that list. It also recognises device
 * hotspots by SSID prefix and holds the depth value table.
 */
package zalribex.com.zk.kids.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.entity.WiFiInfo;

/**
 * 设备工具：设备热点名称判断，以及保存在 "AllDevice" 中的设备列表
 */
public class DeviceUtil {

    private static final String ALL_DEVICE = "AllDevice";

    /** 深度档位对应下发给设备的值，与深度标签按下标一一对应 */
    public static int[] setheigh = {5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};

    /**
     * 是否是设备的热点名称
     */
    public static boolean isBravolorDeviceSsid(String ssid) {
        // Only these two capitalisations of the prefix are accepted.
        return ssid != null && (ssid.startsWith("bravolor_m1_") || ssid.startsWith("Bravolor_M1_"));
    }

    /**
     * 已保存的设备列表，没有时为空列表
     */
    public static List<WiFiInfo> getDeviceList(Context context) {
        String saved = SPUtil.getString(context, ALL_DEVICE, null);
        if (saved == null) {
            return new ArrayList<>();
        }
        List<WiFiInfo> list = JSON.parseArray(saved, WiFiInfo.class);
        // A null parse result becomes an empty list, so callers need no null check.
        return list == null ? new ArrayList<WiFiInfo>() : list;
    }

    /**
     * 保存设备；同一 MAC 的设备只保存一次，已有的按新信息更新
     */
    public static void addDevice(Context context, WiFiInfo wiFiInfo) {
        List<WiFiInfo> list = getDeviceList(context);
        boolean updated = false;
        for (int i = 0; i < list.size(); i++) {
            String mac = list.get(i).getMac();
            // Saved entries with no MAC never match. Replacing an entry in place keeps the device
            // at its original position in the list.
            if (mac != null && mac.equalsIgnoreCase(wiFiInfo.getMac())) {
                list.set(i, wiFiInfo);
                updated = true;
                break;
            }
        }
        if (!updated) {
            list.add(wiFiInfo);
        }
        // SPUtil writes with apply, so a getDeviceList that follows in this process already sees
        // the new list.
        SPUtil.savaString(context, ALL_DEVICE, JSON.toJSONString(list));
    }

    /**
     * 按 MAC 查找已保存的设备，没有时返回 null
     */
    public static WiFiInfo getDeviceWifiInfoByMac(Context context, String mac) {
        if (mac == null) {
            return null;
        }
        for (WiFiInfo info : getDeviceList(context)) {
            // The argument is the receiver, so saved entries without a MAC are skipped instead of
            // throwing.
            if (mac.equalsIgnoreCase(info.getMac())) {
                return info;
            }
        }
        return null;
    }

    /**
     * 按 MAC 取设备的热点名称，没有保存时返回 null
     */
    public static String getDeviceSsidName(Context context, String mac) {
        WiFiInfo info = getDeviceWifiInfoByMac(context, mac);
        return info == null ? null : info.getName();
    }

    /**
     * 深度设置后调用：清除按旧深度保存的取样线位置，取样线按新的图像边框重新计算
     */
    public static void initDeviceStatus(Context context) {
        // Only the sampling-line key is dropped; the device list and other settings stay.
        SPUtil.removeKey(context, "samplineview");
    }
}
