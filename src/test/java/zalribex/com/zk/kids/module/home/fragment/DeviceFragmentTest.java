/*
 * Robolectric tests for DeviceFragment, hosted in a minimal FragmentActivity and run against a
 * ProbeServer stub and the shared CloudServer stub. Most tests save the stub's probe, build a
 * Host, click the fragment's buttons and then poll its views with waitFor, because the link and
 * the probe's power reports arrive asynchronously. Failure dialogs, toasts and started screens are
 * read through Robolectric shadows, and Wi-Fi state is set with joinWifi and read through
 * wifiManager(). setUp clears the active network and stores an empty User before any fragment is
 * built.
 */
package zalribex.com.zk.kids.module.home.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravolor.sdk.entity.User;
import com.bravolor.sdk.manager.BravolorDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.entity.WiFiInfo;
import zalribex.com.zk.kids.module.device.ui.AddCameraActivity;
import zalribex.com.zk.kids.module.device.ui.DeviceDetailActivity;
import zalribex.com.zk.kids.module.device.ui.DeviceListActivity;
import zalribex.com.zk.kids.module.home.ui.CameraPhotoNewActivity;
import zalribex.com.zk.kids.utils.DeviceUtil;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.stubs.CloudServer;
import zalribex.stubs.ProbeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.MAC;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.SN;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.SSID;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.connect;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.joinWifi;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.startProbe;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.stopProbe;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.waitFor;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.wifiManager;

/** The device dashboard: the saved probe, its link, battery and notices, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {

    /** The home screen's part the dashboard relies on: it hosts the fragment and takes the menu call. */
    public static class Host extends FragmentActivity implements DeviceFragment.DeviceFragmentListerner {
        /**
         * The container gets a generated id because the fragment transaction needs a view id to
         * add into. commitNow makes the fragment's views exist when setup() returns, so tests can
         * find them through host.findViewById.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(View.generateViewId());
            setContentView(container);
            getSupportFragmentManager().beginTransaction().add(container.getId(), new DeviceFragment()).commitNow();
        }

        @Override
        public void setMenuHome() {
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ProbeServer probe;

    @Before
    public void setUp() throws Exception {
        CloudServer.shared();
        probe = startProbe();
        // An empty User is stored under "user_personal_info" so the fragment finds a user record
        // when it starts.
        SPUtil.savaObject(app, "user_personal_info", new User());
        // no network with a way out: the projection announcement (LAN multicast) stays quiet
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @After
    public void tearDown() {
        stopProbe(probe);
    }

    /**
     * Saves an entry with the stub's SSID, MAC and SN, so connecting to it reaches the stub.
     */
    private void saveProbe() {
        WiFiInfo saved = new WiFiInfo(SSID, "", MAC, -40, 0, null);
        saved.setSn(SN);
        saved.setMode("M1");
        DeviceUtil.addDevice(app, saved);
    }

    private static String text(Host host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void connectShowsTheProbesSnSsidAndBatteryAndDisconnectEndsIt() {
        // The probe is saved and the phone is on its Wi-Fi but not yet linked, so the fragment
        // shows the in-use panel with a connect button.
        saveProbe();
        joinWifi(SSID, MAC, 2437);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertEquals(View.VISIBLE, host.findViewById(R.id.rl_device_use).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.rl_device_add).getVisibility());
        assertEquals(host.getString(R.string.app_main_btn_connect), text(host, R.id.btn_connect));
        assertEquals(host.getString(R.string.app_main_wifi_label_no_connect), text(host, R.id.tv_wifi_connect_label));

        host.findViewById(R.id.btn_connect).performClick();
        waitFor("connected", () -> text(host, R.id.btn_connect).equals(host.getString(R.string.Connected_dis)));
        // the button of a connected probe offers to end the link
        assertEquals("Disconnect", text(host, R.id.btn_connect));
        // SN and SSID share one TextView, separated by a newline.
        assertEquals("SN " + SN + "\nSSID " + SSID, text(host, R.id.tv_wifi_info));
        assertEquals(host.getString(R.string.app_main_wifi_label), text(host, R.id.tv_wifi_connect_label));
        assertEquals(host.getString(R.string.dlg_cjsucess), ShadowToast.getTextOfLatestToast());
        // the probe's heartbeat answer carries its battery
        waitFor("battery", () -> text(host, R.id.tv_main_batter).equals("80%"));

        // The dialog count taken before the click lets the last assertion show that the requested
        // disconnect added no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        host.findViewById(R.id.btn_connect).performClick();
        waitFor("disconnected", () -> text(host, R.id.btn_connect).equals(host.getString(R.string.app_main_btn_connect)));
        // After a disconnect, the battery text is cleared to an empty string.
        assertEquals("", text(host, R.id.tv_main_batter));
        assertEquals(host.getString(R.string.app_main_wifi_label_no_connect), text(host, R.id.tv_wifi_connect_label));
        assertEquals("a disconnect asked for shows no failure", dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void lowBatteryErrorCodesAndBusyAreShown() {
        saveProbe();
        // The Host is built before connect(), so the fragment must pick up a link that was made
        // outside it.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        connect();

        // At a level of 15 the low-battery toast appears, and at 8 the serious one does.
        probe.setPower(15, 0, 0);
        waitFor("15%", () -> text(host, R.id.tv_main_batter).equals("15%"));
        assertEquals(host.getString(R.string.app_main_toast_electric), ShadowToast.getTextOfLatestToast());

        probe.setPower(8, 0, 0);
        waitFor("8%", () -> text(host, R.id.tv_main_batter).equals("8%"));
        assertEquals(host.getString(R.string.app_main_toast_electric_serious), ShadowToast.getTextOfLatestToast());

        // A second argument of 3 shows as "error 03" in place of the percentage, in the color
        // #f13451.
        probe.setPower(70, 3, 0);
        waitFor("error code", () -> text(host, R.id.tv_main_batter).equals("error 03"));
        assertEquals(Color.parseColor("#f13451"), ((TextView) host.findViewById(R.id.tv_main_batter)).getCurrentTextColor());

        // charging and nearly full reads as full
        probe.setPower(96, 1, 0);
        // Level 96 with a second argument of 1 shows as 100%.
        waitFor("full", () -> text(host, R.id.tv_main_batter).equals("100%"));

        // the probe tells that another phone holds it
        BravolorDeviceManager.getInstance().onMessage(17476, "", 0, BravolorDeviceManager.DeviceInterface.ConnType.TCP);
        // The busy toast is posted to the main looper, so it is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.app_main_device_busy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableProbeOffersTheWifiSettings() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed by try-with-resources
        // before kids.probe.port is set, so nothing listens there and the connect attempt fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("kids.probe.port", String.valueOf(socket.getLocalPort()));
        }
        saveProbe();
        joinWifi(SSID, MAC, 2437);
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        host.findViewById(R.id.btn_connect).performClick();
        waitFor("failure dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_manager_message) != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        // The fail dialog carries the connect-fail message, and the button goes back to the
        // connect text.
        assertEquals(host.getString(R.string.app_main_dialog_connect_fail_message),
                ((TextView) failed.findViewById(R.id.dialog_manager_message)).getText().toString());
        assertEquals(host.getString(R.string.app_main_btn_connect), text(host, R.id.btn_connect));

        // The dialog's right button opens the system Wi-Fi settings, started for a result.
        failed.findViewById(R.id.dialog_manager_right).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void onAnotherWifiThePhoneJoinsTheProbesHotspotFirst() {
        saveProbe();
        // The phone is on a different network with another MAC.
        joinWifi("HomeNet", "02:00:00:11:22:33", 2437);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The link is made and then ended, so the next click starts while the phone is not on the
        // probe's Wi-Fi.
        connect();
        host.findViewById(R.id.btn_connect).performClick();
        waitFor("disconnected", () -> text(host, R.id.btn_connect).equals(host.getString(R.string.app_main_btn_connect)));

        host.findViewById(R.id.btn_connect).performClick();
        // The probe's network is added with its SSID wrapped in quotes, as WifiConfiguration SSIDs
        // are.
        assertEquals("\"" + SSID + "\"", wifiManager().getConfiguredNetworks().get(0).SSID);
        // The enableNetwork call asked to disable the other networks.
        assertTrue(shadowOf(wifiManager()).getLastEnabledNetwork().second);
        joinWifi(SSID, MAC, 2437);
        // Advancing the main looper by ten seconds lets work the fragment posted with a delay run
        // once the phone is on the probe's Wi-Fi.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("connected", () -> text(host, R.id.btn_connect).equals(host.getString(R.string.Connected_dis)));
    }

    @Test
    public void theDashboardOpensTheProbeScreens() {
        // With no saved probe, the add panel is shown and its button opens AddCameraActivity.
        Host empty = Robolectric.buildActivity(Host.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.rl_device_add).getVisibility());
        empty.findViewById(R.id.btn_add_device_add).performClick();
        assertEquals(AddCameraActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        saveProbe();
        // A new Host is built because the first one was created while no probe was saved.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        connect();
        // Idling applies the connection updates posted to the main thread before the buttons are
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();

        host.findViewById(R.id.iv_add).performClick();
        // iv_add is refused while a probe is connected.
        assertEquals(host.getString(R.string.please_disconnect_device), ShadowToast.getTextOfLatestToast());

        host.findViewById(R.id.v_min_add).performClick();
        assertEquals(DeviceListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        host.findViewById(R.id.iv_fetus_bg).performClick();
        // The fetus image opens the detail screen with the saved WiFiInfo under "DeviceEntity".
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(MAC, ((WiFiInfo) details.getSerializableExtra("DeviceEntity")).getMac());

        host.findViewById(R.id.it_photo).performClick();
        // The photo button starts CameraPhotoNewActivity for a result, so it is read with
        // getNextStartedActivityForResult.
        assertEquals(CameraPhotoNewActivity.class.getName(), shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
