/*
 * Robolectric test of the camera connection screen for a camera in STA mode. It starts a probe
 * server, points the saved STA address at it and marks the camera connected. Then it confirms the
 * switch to AP mode through the popup and waits for the restart toast. Last it checks the text
 * commands and reboot count the probe recorded. The probe is stopped after the test whatever its
 * result.
 */
package zalribex.com.zk.kids.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.Callable;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.device.ProbeTestSupport;
import zalribex.stubs.ProbeServer;
import zalribex.ultrasoundscanner.FetusCameraApp;
import zalribex.ultrasoundscanner.device.DeviceState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old camera connection screen: restoring a camera in STA mode to AP mode over its text command port. */
@RunWith(RobolectricTestRunner.class)
public class ShowConnectedDeviceActivityTest {

    /**
     * Started inside the test and stopped in tearDown.
     */
    private ProbeServer probe;

    @After
    public void tearDown() {
        // Runs even when the test fails, so no probe outlives its test.
        ProbeTestSupport.stopProbe(probe);
    }

    @Test
    public void restoringApModeResetsTheCameraWifiAndRestartsIt() throws IOException {
        probe = ProbeTestSupport.startProbe();
        ProbeTestSupport.listOwnTask(ShowConnectedDeviceActivity.class);
        Context app = RuntimeEnvironment.getApplication();
        // a camera in STA mode at the stand-in's address, connected
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("STA_IP", "127.0.0.1").putString("WIFI_SSID", ProbeTestSupport.SSID).commit();
        ((FetusCameraApp) app).ConnectDevice(true);
        Intent intent = new Intent(app, ShowConnectedDeviceActivity.class)
                .putExtra("DeviceState", new DeviceState());
        ShowConnectedDeviceActivity activity = Robolectric.buildActivity(ShowConnectedDeviceActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.current_sta_model),
                ((TextView) activity.findViewById(R.id.current_model)).getText().toString());

        // The switch asks for confirmation in a popup before sending anything.
        activity.findViewById(R.id.connect_model).performClick();
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.stay).performClick();

        // The reset and restart happen asynchronously; the restart toast marks the end of the
        // sequence.
        ProbeTestSupport.waitFor("camera restarted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "设备重启成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The Wi-Fi reset is sent as a text command over the command port.
        assertTrue(probe.getTextCommands().contains("sysconfig WiFi Reset"));
        // Exactly one reboot follows the reset.
        assertEquals(1, probe.getRebootCount());
    }
}
