/*
 * Exercises DeviceDetailActivity for a saved probe while an SDK link to the loopback ProbeServer
 * is open. The screen gets a WiFiInfo extra under DeviceEntity and fills its labels from that
 * entry and from the probe's replies. Its setting rows start screens that the test builds from the
 * started intents. After those screens change the freeze time and key mode, a pause and resume
 * makes the detail screen show the new values. Destroying the SDK manager at the end checks that
 * the screen falls back to its unconnected state.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.FreezeTimeActivity;
import zalribex.com.zk.kids.activity.WorkMethodActivity;
import zalribex.com.zk.kids.entity.WiFiInfo;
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
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.listOwnTask;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.startProbe;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.stopProbe;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.waitFor;

/** One probe's details, and its settings screens (3D/4D key, auto freeze, depth, channel). */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ProbeServer probe;

    @Before
    public void setUp() throws Exception {
        CloudServer.shared();
        probe = startProbe();
        listOwnTask(DeviceDetailActivity.class);
        SPUtil.savaObject(app, "user_personal_info", new User());
        // 5180 MHz lies in the 5 GHz band, which the channel label is expected to show as 5G.
        joinWifi(SSID, MAC, 5180);
    }

    @After
    public void tearDown() {
        stopProbe(probe);
    }

    private static ActivityController<DeviceDetailActivity> open() {
        // The saved entry carries SSID, MAC, SN and mode M1, and the detail labels are checked
        // against these same values.
        WiFiInfo saved = new WiFiInfo(SSID, "", MAC, -40, 0, null);
        saved.setSn(SN);
        saved.setMode("M1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class).putExtra("DeviceEntity", saved);
        return Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row, runs the screen it starts, and returns that screen. */
    private static <T extends android.app.Activity> T follow(android.app.Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        // Setting screens are started for a result, with the probe's SSID as MyName. Building the
        // screen from that same intent gives it exactly what the detail screen passed.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(SSID, started.getStringExtra("MyName"));
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void theConnectedProbesDetailsAndSettingsAreShownAndChanged() {
        connect();
        ActivityController<DeviceDetailActivity> controller = open();
        DeviceDetailActivity activity = controller.get();

        assertEquals(SN, text(activity, R.id.tv_sn));
        assertEquals(SSID, text(activity, R.id.tv_ssid));
        assertEquals(MAC, text(activity, R.id.tv_mac));
        assertEquals("M1", text(activity, R.id.tv_model));
        assertEquals("5G", text(activity, R.id.channel));
        assertEquals(activity.getString(R.string.app_main_wifi_label), text(activity, R.id.tv_connect_state));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_power).getVisibility());
        // Power arrives from the probe after the screen opens, so it is polled. Temperature,
        // depth, key mode and freeze time are checked once power has shown.
        waitFor("power", () -> text(activity, R.id.device_power).equals("80%"));
        assertEquals("36.5 ℃", text(activity, R.id.device_temp));
        assertEquals("5.5in", text(activity, R.id.depth));
        assertEquals(activity.getString(R.string.model_pz), text(activity, R.id.key_set_3d));
        assertEquals("3min", text(activity, R.id.freeze_time));

        // Freeze time starts at 3min on radio3. Picking radio4 sets it and finishes that screen,
        // and the detail screen later shows 5min.
        FreezeTimeActivity freeze = follow(activity, R.id.ll_auto_sleep, FreezeTimeActivity.class);
        assertTrue(((RadioButton) freeze.findViewById(R.id.radio3)).isChecked());
        freeze.findViewById(R.id.radio4).performClick();
        assertTrue(freeze.isFinishing());

        // The key mode starts on radio1. Picking radio2 changes it and finishes, after which the
        // detail label shows the model_lx text instead of model_pz.
        WorkMethodActivity work = follow(activity, R.id.ll_reboot_mode, WorkMethodActivity.class);
        assertTrue(((RadioButton) work.findViewById(R.id.radio1)).isChecked());
        work.findViewById(R.id.radio2).performClick();
        assertTrue(work.isFinishing());

        // No result is passed back from the setting screens; only this pause and resume brings the
        // new values into the detail screen.
        controller.pause().resume();
        assertEquals("5min", text(activity, R.id.freeze_time));
        assertEquals(activity.getString(R.string.model_lx), text(activity, R.id.key_set_3d));

        activity.findViewById(R.id.ll_photo_depth).performClick();
        assertEquals(ImageDepthActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        activity.findViewById(R.id.channel_set).performClick();
        assertEquals(ChannelSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The firmware row only toasts the newest-version text and starts nothing.
        activity.findViewById(R.id.ll_fimware).performClick();
        assertEquals(activity.getString(R.string.check_result_newest), ShadowToast.getTextOfLatestToast());

        // Destroying the manager closes the link. The state label is polled until it shows the
        // unconnected text, and the power row is hidden after that.
        BravolorDeviceManager.getInstance().destroy();
        waitFor("link state", () -> text(activity, R.id.tv_connect_state).equals(activity.getString(R.string.app_main_wifi_label_no_connect)));
        assertEquals(View.GONE, activity.findViewById(R.id.show_power).getVisibility());
    }
}
