/*
 * Walks AddCameraActivity through adding a probe against a loopback ProbeServer. Step 1's submit
 * leads to step 2. Step 2's search checks location permission, location services and Wi-Fi before
 * scanning, and lists only the probe's hotspot. Choosing that hotspot and submitting joins its
 * Wi-Fi if needed, links to the probe, saves it through DeviceUtil and shows step 3. Scan results,
 * the current network and location state are all set through Robolectric shadows. A finished scan
 * is delivered by broadcasting SCAN_RESULTS_AVAILABLE_ACTION.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravolor.sdk.manager.BravolorDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.entity.WiFiInfo;
import zalribex.com.zk.kids.manager.WifiSupportManager;
import zalribex.com.zk.kids.module.home.ui.CameraPhotoNewActivity;
import zalribex.com.zk.kids.utils.DeviceUtil;
import zalribex.stubs.ProbeServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.MAC;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.SN;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.SSID;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.joinWifi;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.startProbe;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.stopProbe;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.waitFor;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.wifiManager;

/** Adding a probe: find its Wi-Fi, join it, connect, and go on to live imaging. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ProbeServer probe;

    @Before
    public void setUp() throws Exception {
        probe = startProbe();
        // The phone starts on an ordinary home network. 2437 MHz lies in the 2.4 GHz band.
        joinWifi("HomeNet", "02:00:00:11:22:33", 2437);
        // a phone that has scanned nothing yet reports an empty list
        shadowOf(wifiManager()).setScanResults(new ArrayList<ScanResult>());
        // Permissions and location services are granted up front, so search passes those checks
        // unless a test takes them away.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    @After
    public void tearDown() {
        stopProbe(probe);
    }

    /** What the phone's Wi-Fi scan found: SSID, BSSID pairs. */
    private static void scanFinds(String... ssidAndBssid) {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < ssidAndBssid.length; i += 2) {
            ScanResult result = new ScanResult();
            result.SSID = ssidAndBssid[i];
            result.BSSID = ssidAndBssid[i + 1];
            result.capabilities = "[WPA2-PSK-CCMP][ESS]";
            result.level = -40;
            results.add(result);
        }
        shadowOf(wifiManager()).setScanResults(results);
    }

    /**
     * Building the screen turns Wi-Fi on as its scan starts, which the first assertion checks.
     * Submit then moves step 1 to step 2, and the search button being found proves the switch.
     */
    private AddCameraActivity openStep2() {
        AddCameraActivity activity = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
        assertTrue("the scan starts with the screen", wifiManager().isWifiEnabled());
        activity.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.btn_search));
        return activity;
    }

    /**
     * A search tap alone delivers no results. The test broadcasts the scan-complete action itself
     * and idles, so the screen's receiver reads the shadow's scan list.
     */
    private void searchAndScan(AddCameraActivity activity) {
        activity.findViewById(R.id.btn_search).performClick();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theProbeFoundByTheScanIsJoinedConnectedAndSaved() {
        AddCameraActivity activity = openStep2();
        // Three results come back: the home network and the probe's hotspot twice. The list must
        // drop both the home network and the duplicate.
        scanFinds("HomeNet", "02:00:00:11:22:33", SSID, MAC, SSID, MAC);
        searchAndScan(activity);

        ListView list = activity.findViewById(R.id.add_decive_list);
        assertEquals("only the probe's hotspot, once", 1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.submit2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_search).getVisibility());

        // Selects the only row, then submits the choice.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        activity.findViewById(R.id.submit2).performClick();

        // the phone joins the probe's hotspot with the probes' password ...
        List<WifiConfiguration> configured = wifiManager().getConfiguredNetworks();
        // WifiConfiguration keeps the SSID and the key in double quotes, hence the quotes added to
        // both expected values.
        assertEquals("\"" + SSID + "\"", configured.get(0).SSID);
        assertEquals("\"12345678\"", configured.get(0).preSharedKey);
        // Moves the shadow's current network to the probe's hotspot, as a real join would.
        joinWifi(SSID, MAC, 2437);
        // ... and connects to the probe once the Wi-Fi had time to switch
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("step 3", () -> activity.findViewById(R.id.btn_photo) != null);
        // Checks every receiver that is still registered, so a Wi-Fi listener left over from step
        // 2 after the move to step 3 fails the test.
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            assertFalse("step 2 stopped listening to Wi-Fi", registered.broadcastReceiver instanceof WifiSupportManager.WifiBroadcastReceiver);
        }

        // The saved entry's SN and MAC match the identity the probe was given at start, and its
        // mode reads back as M1.
        List<WiFiInfo> saved = DeviceUtil.getDeviceList(activity);
        assertEquals(1, saved.size());
        assertEquals(SSID, saved.get(0).getName());
        assertEquals(MAC, saved.get(0).getMac());
        assertEquals(SN, saved.get(0).getSn());
        assertEquals("M1", saved.get(0).getMode());
        assertEquals("\nSN: " + SN, ((TextView) activity.findViewById(R.id.tv_sn)).getText().toString());
        assertEquals("\nSSID: " + SSID, ((TextView) activity.findViewById(R.id.tv_ssid)).getText().toString());

        // Going on to live imaging starts CameraPhotoNewActivity and finishes this screen.
        activity.findViewById(R.id.btn_photo).performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraPhotoNewActivity.class.getName(), live.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnreachableProbeShowsTheFailureAndDropsTheAttempt() throws Exception {
        // Binding port 0 takes a free port. Closing the socket at once leaves nothing listening
        // there, so pointing kids.probe.port at it makes the link attempt fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("kids.probe.port", String.valueOf(socket.getLocalPort()));
        }
        // The phone is already on the probe's hotspot, and a scan result exists before the screen
        // opens.
        joinWifi(SSID, MAC, 2437);
        scanFinds(SSID, MAC);
        AddCameraActivity activity = openStep2();
        ListView list = activity.findViewById(R.id.add_decive_list);
        assertEquals("results the phone already has are listed at once", 1, list.getAdapter().getCount());

        // Submitting with no row chosen only toasts the select-device text.
        activity.findViewById(R.id.submit2).performClick();
        assertEquals(activity.getString(R.string.selection_device), ShadowToast.getTextOfLatestToast());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        activity.findViewById(R.id.submit2).performClick();
        // The phone is already on the chosen SSID, so no network configuration is added.
        assertTrue("already on the probe's Wi-Fi: nothing to join", wifiManager().getConfiguredNetworks().isEmpty());
        // Polls until the attempt has ended unconnected with step 2 still on screen. Then 5 s of
        // main-looper time are run before the failure dialog is read.
        waitFor("link attempt ends", () -> !BravolorDeviceManager.getInstance().isConnected()
                && activity.findViewById(R.id.submit2) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.app_device_dialog_connect_fail_message),
                ((TextView) failed.findViewById(R.id.dialog_manager_message)).getText().toString());
        // A failed attempt saves nothing. The dialog's right button opens Wi-Fi settings for a
        // result.
        assertTrue(DeviceUtil.getDeviceList(activity).isEmpty());
        failed.findViewById(R.id.dialog_manager_right).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void searchingNeedsLocationPermissionLocationAndWifi() {
        AddCameraActivity activity = openStep2();

        // The checks are tried one at a time. Without coarse location, search requests both
        // location permissions together.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.findViewById(R.id.btn_search).performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With permission granted but location off, search shows the GPS dialog, whose right
        // button opens location settings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        activity.findViewById(R.id.btn_search).performClick();
        Dialog gps = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.app_device_list_gps_title),
                ((TextView) gps.findViewById(R.id.dialog_manager_message)).getText().toString());
        gps.findViewById(R.id.dialog_manager_right).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // With Wi-Fi off, search shows the Wi-Fi dialog, whose right button turns Wi-Fi back on.
        wifiManager().setWifiEnabled(false);
        activity.findViewById(R.id.btn_search).performClick();
        Dialog wifi = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.app_device_list_wifi_title),
                ((TextView) wifi.findViewById(R.id.dialog_manager_message)).getText().toString());
        wifi.findViewById(R.id.dialog_manager_right).performClick();
        assertTrue(wifiManager().isWifiEnabled());

        // A scan holding only the home network lists nothing and toasts the no-search text. It
        // keeps the search button visible, and nothing is connected or saved.
        scanFinds("HomeNet", "02:00:00:11:22:33");
        searchAndScan(activity);
        assertEquals(activity.getString(R.string.app_device_list_no_search), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_search).getVisibility());
        assertFalse(BravolorDeviceManager.getInstance().isConnected());
        assertEquals(Arrays.asList(), DeviceUtil.getDeviceList(activity));
    }
}
