/*
 * Tests ChannelSettingActivity against the loopback ProbeServer, with the phone already on the
 * probe's hotspot. With a link opened through connect(), choosing the other band asks for
 * confirmation. Confirming sets the probe's channel and reboots it, finishes the screen, and the
 * link then drops. Cancelling leaves the probe untouched. Without a link, neither band button can
 * be used.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.app.Dialog;
import android.widget.RadioButton;

import com.bravolor.sdk.manager.BravolorDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zalribex.com.zk.kids.R;
import zalribex.stubs.ProbeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.MAC;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.SSID;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.connect;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.joinWifi;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.startProbe;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.stopProbe;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.waitFor;

/** The probe's Wi-Fi band: switching it on the probe, then the reboot that follows. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSettingActivityTest {

    private ProbeServer probe;

    @Before
    public void setUp() throws Exception {
        probe = startProbe();
        // 2437 MHz lies in the 2.4 GHz band, which is why radio1 starts checked.
        joinWifi(SSID, MAC, 2437);
    }

    @After
    public void tearDown() {
        stopProbe(probe);
    }

    @Test
    public void switchingTo5GChangesTheProbesChannelAndTheRebootDropsTheLink() {
        // The link is opened before the screen is built. The last test skips this step and gets
        // the disabled state instead.
        connect();
        ChannelSettingActivity activity = Robolectric.buildActivity(ChannelSettingActivity.class).setup().get();
        RadioButton band24 = activity.findViewById(R.id.radio1);
        assertTrue("the phone is on 2.4 GHz", band24.isChecked());

        activity.findViewById(R.id.radio2).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_manager_right).performClick();

        // The screen finishing marks the probe's answer to the reboot. By then the probe holds the
        // 5G channel and counts exactly one reboot.
        waitFor("reboot answered", activity::isFinishing);
        assertEquals("5G", probe.getChannel());
        assertEquals(1, probe.getRebootCount());
        assertEquals(activity.getString(R.string.equipment_restart_success), ShadowToast.getTextOfLatestToast());
        // The link drop is polled for, because the SDK changes its connection state off the main
        // thread.
        waitFor("link dropped", () -> !BravolorDeviceManager.getInstance().isConnected());
    }

    @Test
    public void cancellingKeepsTheBandAndSendsNothing() {
        connect();
        ChannelSettingActivity activity = Robolectric.buildActivity(ChannelSettingActivity.class).setup().get();

        activity.findViewById(R.id.radio2).performClick();
        // The dialog's left button cancels: radio1 stays checked, the probe keeps 2G with no
        // reboot, and the screen stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_manager_left).performClick();

        assertTrue(((RadioButton) activity.findViewById(R.id.radio1)).isChecked());
        assertEquals("2G", probe.getChannel());
        assertEquals(0, probe.getRebootCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutAProbeTheBandCannotBeChosen() {
        // No connect() call here, so the screen finds no linked probe.
        ChannelSettingActivity activity = Robolectric.buildActivity(ChannelSettingActivity.class).setup().get();

        assertFalse(activity.findViewById(R.id.radio1).isEnabled());
        assertFalse(activity.findViewById(R.id.radio2).isEnabled());
        assertFalse(((RadioButton) activity.findViewById(R.id.radio1)).isChecked());
    }
}
