package zalribex.com.zk.kids;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

import zalribex.com.zk.kids.entity.WiFiInfo;
import zalribex.com.zk.kids.utils.DeviceUtil;
import zalribex.com.zk.kids.utils.NetUtils;
import zalribex.ultrasoundscanner.FetusCameraApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    private WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private void joinWifi(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifiManager()).setConnectionInfo(info);
    }

    @Test
    public void theManifestApplicationIsTheOneTheScreensReach() {
        Object app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FetusCameraApp);
        assertSame(app, MyApplication.getInstance());
    }

    @Test
    public void exitAppFinishesTheRegisteredActivities() {
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        MyApplication.addActivity(first);
        MyApplication.addActivity(second);

        MyApplication.getInstance().exitApp();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void onTheProbesWifiTheAppKnowsItAndReportsTheHotspot() {
        FetusCameraApp app = MyApplication.getInstance();
        joinWifi("bravolor_m1_0A1B", "02:00:00:aa:bb:cc");

        assertEquals("bravolor_m1_0A1B", app.getWifiSsid());
        assertTrue(app.inqueryWifi());
        assertTrue(NetUtils.isConnectedToDeviceAPMode(app));
        WiFiInfo info = app.getWifiInfo();
        assertEquals("bravolor_m1_0A1B", info.getName());
        assertEquals("02:00:00:aa:bb:cc", info.getMac());

        joinWifi("HomeNet", "02:00:00:11:22:33");
        assertFalse(app.inqueryWifi());
        assertFalse(NetUtils.isConnectedToDeviceAPMode(app));
    }

    @Test
    public void connectWifiAddsTheProbesNetworkOnceAndEnablesIt() {
        FetusCameraApp app = MyApplication.getInstance();
        app.connectWIFI("bravolor_m1_0A1B", "12345678");
        app.connectWIFI("bravolor_m1_0A1B", "12345678");

        List<WifiConfiguration> configured = wifiManager().getConfiguredNetworks();
        assertEquals(1, configured.size());
        WifiConfiguration config = configured.get(0);
        assertEquals("\"bravolor_m1_0A1B\"", config.SSID);
        assertEquals("\"12345678\"", config.preSharedKey);
        Pair<Integer, Boolean> enabled = shadowOf(wifiManager()).getLastEnabledNetwork();
        assertEquals(config.networkId, (int) enabled.first);
        assertTrue(enabled.second);
    }

    @Test
    public void savedDevicesAreKeptOncePerMacAndFoundByMac() {
        Context context = RuntimeEnvironment.getApplication();
        WiFiInfo probe = new WiFiInfo("bravolor_m1_0A1B", "", "02:00:00:aa:bb:cc", -40, 0, null);
        probe.setSn("SN1");
        DeviceUtil.addDevice(context, probe);
        WiFiInfo renamed = new WiFiInfo("bravolor_m1_0A1C", "", "02:00:00:AA:BB:CC", -40, 0, null);
        DeviceUtil.addDevice(context, renamed);

        assertEquals(1, DeviceUtil.getDeviceList(context).size());
        assertEquals("bravolor_m1_0A1C", DeviceUtil.getDeviceSsidName(context, "02:00:00:aa:bb:cc"));
        assertNull(DeviceUtil.getDeviceSsidName(context, "02:00:00:00:00:01"));
    }
}
