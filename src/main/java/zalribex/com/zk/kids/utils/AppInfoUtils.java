/*
 * Static, stateless helpers that read app and phone facts from Android system services and the
 * package manager. Failed lookups fall back to the package name, 0 or an empty string rather than
 * throwing. One helper also uses reflection on the platform's activity thread to stop the
 * hidden-API warning dialog from appearing.
 */
package zalribex.com.zk.kids.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 应用与手机信息
 */
public class AppInfoUtils {

    /**
     * 当前进程名（主进程即包名）
     */
    public static String getAppProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        // Reached when the service or process list is unavailable or no entry has our pid. The
        // package name is also the default name of the main process.
        return context.getPackageName();
    }

    /**
     * Shared by both version getters. Flags 0 requests no extra package data, and null means the
     * lookup of our own package failed.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 本地版本号 versionCode
     */
    public static int getLocalVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 本地版本名 versionName
     */
    public static String getLocalVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 本机 wifi MAC 地址
     */
    public static String getMac(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return "";
        }
        WifiInfo info = wm.getConnectionInfo();
        // Recent Android versions hide the real address and report a fixed placeholder, so the
        // result may not identify the phone.
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /**
     * 关闭 Android P 上 "Detected problems with API compatibility" 的提示框
     */
    public static void closeAndroidPDialog() {
        try {
            // Looks up the ActivityThread singleton and sets its private warning-shown flag. The
            // platform then treats the dialog as already displayed and skips it.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method current = activityThread.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            Object thread = current.invoke(null);
            Field shown = activityThread.getDeclaredField("mHiddenApiWarningShown");
            shown.setAccessible(true);
            shown.setBoolean(thread, true);
        } catch (Exception e) {
            // not present on this system: nothing to close
        }
    }
}
