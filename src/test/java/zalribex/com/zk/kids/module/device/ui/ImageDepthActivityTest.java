/*
 * Robolectric tests for ImageDepthActivity against a ProbeServer stub, checking that a chosen
 * depth index is sent to the probe and saved under the probe's SSID. setUp stores a User whose due
 * date lies 150 days ahead, which gives the screen its mid-pregnancy label. open() starts the
 * activity with the stub's SSID, and choose() sets the picker in the dialog that img_dph_select
 * opens, then confirms it. Whether the choice is sent, shown and saved depends on whether
 * connect() ran first.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bravolor.sdk.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.home.ui.CameraPhotoActivity;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.view.NumberPickerView;
import zalribex.stubs.ProbeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.SSID;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.connect;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.listOwnTask;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.startProbe;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.stopProbe;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.waitFor;

/** The imaging depth: the choice goes to the probe and is kept per probe, in inches here. */
@RunWith(RobolectricTestRunner.class)
public class ImageDepthActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ProbeServer probe;

    @Before
    public void setUp() throws Exception {
        probe = startProbe();
        listOwnTask(ImageDepthActivity.class);
        // due in about 150 days: week 20, mid pregnancy
        User user = new User();
        // The date is formatted as yyyy/MM/dd relative to the current time, so the same pregnancy
        // stage results on every run.
        user.setBornTime(new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(150))));
        // Stored under "user_personal_info", the key the screen's pregnancy label is checked
        // against here.
        SPUtil.savaObject(app, "user_personal_info", user);
    }

    @After
    public void tearDown() {
        stopProbe(probe);
    }

    private static ImageDepthActivity open() {
        // The "MyName" extra carries the SSID; the saved choice is then found under SSID +
        // "_depth_1_select".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDepthActivity.class).putExtra("MyName", SSID);
        return Robolectric.buildActivity(ImageDepthActivity.class, intent).setup().get();
    }

    /**
     * The value set is a picker index, not a depth. Index 7 shows as "7.3in" and sends 12 to the
     * probe, as the first test asserts.
     */
    private static void choose(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPickerView) dialog.findViewById(R.id.npv_choose)).setValue(index);
        dialog.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void theChosenDepthReachesTheProbeAndIsKept() {
        connect();
        // Reset the static flag so the later assertTrue proves that this depth change set it.
        CameraPhotoActivity.isDepthSettings = false;
        ImageDepthActivity activity = open();
        TextView depth = activity.findViewById(R.id.img_dph_num);
        assertEquals(activity.getString(R.string.yun_zhong), ((TextView) activity.findViewById(R.id.tv_pregnant)).getText().toString());
        // With nothing saved for this SSID, the screen shows 5.5in.
        assertEquals("5.5in", depth.getText().toString());

        activity.findViewById(R.id.img_dph_select).performClick();
        choose(7);
        waitFor("depth set", () -> depth.getText().toString().equals("7.3in"));

        // The stub starts at 10, as the second test shows, so 12 proves the choice was sent.
        assertEquals(12, probe.getDepth());
        // The saved value is the index 7, not the depth in inches.
        assertEquals(7, SPUtil.getInt(activity, SSID + "_depth_1_select", 3));
        assertTrue("the live screen re-reads the depth", CameraPhotoActivity.isDepthSettings);
        assertEquals(activity.getString(R.string.setting_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAProbeNothingIsSentOrKept() {
        // No connect() here, so the manager has no probe when the choice is confirmed.
        ImageDepthActivity activity = open();

        activity.findViewById(R.id.img_dph_select).performClick();
        choose(7);

        assertEquals(activity.getString(R.string.curcon_wei), ShadowToast.getTextOfLatestToast());
        assertEquals("5.5in", ((TextView) activity.findViewById(R.id.img_dph_num)).getText().toString());
        assertEquals(10, probe.getDepth());
        // Reading with default 3 returns 3, so index 7 was not saved.
        assertEquals(3, SPUtil.getInt(activity, SSID + "_depth_1_select", 3));
    }
}
