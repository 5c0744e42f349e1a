package zalribex.com.zk.kids.module.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.entity.DeviceUdpMsg;
import com.bravolor.sdk.manager.BravolorDeviceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import zalribex.stubs.ProbeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the probe screens' tests share: the stand-in probe on loopback, the phone's Wi-Fi (Robolectric's
 * Wi-Fi shadows) and waiting for the link, whose answers arrive on other threads.
 */
public final class ProbeTestSupport {

    public static final String SSID = "bravolor_m1_0A1B";
    public static final String MAC = "AA:BB:CC:00:0A:1B";
    public static final String SN = "BRV0A1B";

    private ProbeTestSupport() {
    }

    /** A fresh stand-in probe with the identity above; the app is pointed at it. */
    public static ProbeServer startProbe() throws IOException {
        newAppProcess();
        ProbeServer probe = new ProbeServer();
        probe.start();
        probe.applySystemProperties();
        probe.setIdentity(SN, MAC, "M10000");
        return probe;
    }

    public static void stopProbe(ProbeServer probe) {
        newAppProcess();
        if (probe != null) {
            probe.close();
        }
    }

    /**
     * The SDK's link manager is a process-wide singleton; screens of a finished test stay
     * registered with it. A test starts as a fresh process would: the old link closed and a new
     * manager. The old link's thread reports its end (0.5 s after closing) to the main thread; it
     * is let through here, so it reaches this test's screens and not the next test's stream.
     */
    private static void newAppProcess() {
        BravolorDeviceManager old = BravolorDeviceManager.getInstance();
        old.destroy();
        try {
            Field link = BravolorDeviceManager.class.getDeclaredField("coreService");
            link.setAccessible(true);
            Thread thread = (Thread) link.get(old);
            if (thread != null) {
                thread.join(3000);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Field instance = BravolorDeviceManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the link from the SDK side and waits until the screens have been told (listeners are
     * called in turn on the main thread, so the last one registered hears it last).
     */
    public static void connect() {
        final AtomicBoolean told = new AtomicBoolean();
        BravolorDeviceManager.DeviceInterface listener = new BravolorDeviceManager.DeviceInterface() {
            @Override
            public void onConnected(ConnType type) {
                told.set(true);
            }

            @Override
            public void onDisconnected(int code, String message, ConnType type) {
            }

            @Override
            public void onTcpMessage(DeviceTcpMsg msg) {
            }

            @Override
            public void onUdpMessage(DeviceUdpMsg msg) {
            }
        };
        BravolorDeviceManager.getInstance().registerDeviceInterface(listener);
        try {
            BravolorDeviceManager.getInstance().connectDevice();
            waitFor("probe connected", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return told.get() && BravolorDeviceManager.getInstance().isConnected(MAC);
                }
            });
        } finally {
            BravolorDeviceManager.getInstance().unregisterDeviceInterface(listener);
        }
    }

    /** The phone is on the given Wi-Fi. */
    public static void joinWifi(String ssid, String bssid, int frequency) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setFrequency(frequency);
        shadowOf(wifiManager()).setConnectionInfo(info);
    }

    public static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** BaseActivity logs the top activity of the app's own task, which a phone always lists. */
    public static void listOwnTask(Class<? extends Activity> top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), top);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
