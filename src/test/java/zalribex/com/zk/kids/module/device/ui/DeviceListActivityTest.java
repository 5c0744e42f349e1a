/*
 * Robolectric tests that drive DeviceListActivity against a ProbeServer stub that is started
 * before each test and stopped after it. setUp puts the phone on the stub's Wi-Fi and saves two
 * probes through DeviceUtil: first the stub's own identity, then a second probe. Rows are read by
 * binding fresh views from the list's adapter, so every check and every waitFor poll sees the
 * adapter's current data. Deletion goes through two dialogs found with ShadowDialog, and the
 * connection state is checked through the BravolorDeviceManager singleton.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.app.Application;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.entity.WiFiInfo;
import zalribex.com.zk.kids.utils.DeviceUtil;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.stubs.ProbeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

/** The saved probes: connect and disconnect one, open its details, delete them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /**
     * MAC of the second saved probe; the detail-screen check compares the opened WiFiInfo against
     * it to prove that a click on row 1 passes that row's entry.
     */
    private static final String OTHER_MAC = "AA:BB:CC:00:0C:0D";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned in setUp and stopped in tearDown, so each test gets its own stub.
     */
    private ProbeServer probe;

    @Before
    public void setUp() throws Exception {
        probe = startProbe();
        listOwnTask(DeviceListActivity.class);
        joinWifi(SSID, MAC, 2437);
        // The stub's probe is saved first; the tests expect this order to place it at row 0 and
        // the other probe at row 1.
        save(SSID, MAC, SN);
        save("bravolor_m1_0C0D", OTHER_MAC, "BRV0C0D");
    }

    @After
    public void tearDown() {
        stopProbe(probe);
    }

    /**
     * Builds a saved entry with signal -40 and mode "M1", the same shape
     * DeviceFragmentTest.saveProbe uses, and persists it with DeviceUtil.addDevice.
     */
    private void save(String ssid, String mac, String sn) {
        WiFiInfo info = new WiFiInfo(ssid, "", mac, -40, 0, null);
        info.setSn(sn);
        info.setMode("M1");
        DeviceUtil.addDevice(app, info);
    }

    /** A freshly bound row, as the list would show it now. */
    private static View row(ListView list, int position) {
        // Passing a null convertView makes the adapter inflate and bind a new row on each call, so
        // no recycled view can hold stale text.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Calls the long-click listener directly with a null view, using the position as the id too.
     * Each dialog is looked up only after the previous click, because the confirmation dialog is
     * opened by the rl_btn click.
     */
    private static void delete(DeviceListActivity activity, ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_manager_right).performClick();
    }

    @Test
    public void aSavedProbeIsConnectedAndDisconnectedFromItsRow() {
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.device_list);
        // Both saved probes are listed before anything is connected.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("SN " + SN, text(row(list, 0), R.id.tv_sn));
        assertEquals("SSID " + SSID, text(row(list, 0), R.id.tv_ssid));
        assertEquals(activity.getString(R.string.Disconnected), text(row(list, 0), R.id.tv_connect_flag));

        // Connecting is asynchronous, so the next line polls the freshly bound row instead of
        // asserting at once.
        row(list, 0).findViewById(R.id.btn_connect).performClick();
        waitFor("connected row", () -> text(row(list, 0), R.id.tv_connect_flag).equals(activity.getString(R.string.Connected)));
        assertEquals(activity.getString(R.string.dlg_cjsucess), ShadowToast.getTextOfLatestToast());
        // A connected row's button switches to the app_device_list_connect_no text.
        assertEquals(activity.getString(R.string.app_device_list_connect_no), text(row(list, 0), R.id.btn_connect));
        assertEquals(activity.getString(R.string.Disconnected), text(row(list, 1), R.id.tv_connect_flag));

        // the probe's power updates reach the connected row
        probe.setPower(64, 0, 0);
        // With level 64 passed to setPower, the connected row reads "64%".
        waitFor("battery", () -> text(row(list, 0), R.id.tv_batter).equals("64%"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_batter).getVisibility());

        // one probe at a time
        row(list, 1).findViewById(R.id.btn_connect).performClick();
        assertEquals(activity.getString(R.string.please_disconnect_device), ShadowToast.getTextOfLatestToast());

        // Position 1 and id 1 select the second probe, so the detail intent must carry OTHER_MAC.
        list.performItemClick(row(list, 1), 1, 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(OTHER_MAC, ((WiFiInfo) details.getSerializableExtra("DeviceEntity")).getMac());

        // The same button on the connected row now ends the link.
        row(list, 0).findViewById(R.id.btn_connect).performClick();
        waitFor("disconnected row", () -> text(row(list, 0), R.id.tv_connect_flag).equals(activity.getString(R.string.Disconnected)));
        assertFalse(BravolorDeviceManager.getInstance().isConnected());
        assertEquals(activity.getString(R.string.Connected_dis), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingKeepsTheConnectedProbeAndClosesWhenTheListIsEmpty() {
        // The probe is connected before the activity is built, so row 0 starts as the connected
        // one.
        connect();
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.device_list);

        // Deleting the connected probe only shows a toast; both entries stay saved.
        delete(activity, list, 0);
        assertEquals(activity.getString(R.string.app_device_list_toast_delete_message), ShadowToast.getTextOfLatestToast());
        assertEquals(2, DeviceUtil.getDeviceList(activity).size());

        // Row 1 is the other probe, so after this deletion only the stub's MAC remains, both in
        // storage and in the adapter.
        delete(activity, list, 1);
        List<WiFiInfo> saved = DeviceUtil.getDeviceList(activity);
        assertEquals(1, saved.size());
        assertEquals(MAC, saved.get(0).getMac());
        assertEquals(1, list.getAdapter().getCount());

        // Tearing the link down first lets the final deletion go through; it then clears the
        // AllDevice key entirely and finishes the activity.
        BravolorDeviceManager.getInstance().destroy();
        delete(activity, list, 0);
        assertNull(SPUtil.getString(activity, "AllDevice", null));
        assertNull("the deleted probe was the last one connected", BravolorDeviceManager.getInstance().getDeviceMac());
        assertTrue(activity.isFinishing());
    }
}
