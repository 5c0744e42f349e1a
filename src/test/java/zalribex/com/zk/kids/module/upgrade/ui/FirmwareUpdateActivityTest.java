/*
 * Robolectric tests run the probe firmware upgrade screen end to end against CloudServer and a
 * ProbeServer. setUp fills a 20000-byte image, resets the cloud, restarts the shared
 * BravolorDeviceManager against a fresh probe, empties the firmware directory and saves
 * DEVICE_DESC as the version the app knows. Each test first publishes a firmware version, then
 * connects the probe, then opens the screen; that order lets the screen find both the offer and
 * the probe's identity. Result dialogs are MaterialDialogs, identified by their content text
 * through dialogShows and says, and background steps are awaited with waitFor.
 */
package zalribex.com.zk.kids.module.upgrade.ui;

import static zalribex.com.zk.kids.module.device.ProbeTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.bravolor.sdk.SdkManager;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.BravolorFirmwareManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import zalribex.com.zk.kids.R;
import zalribex.stubs.CloudServer;
import zalribex.stubs.ProbeServer;

/**
 * The probe firmware upgrade through its screens: the cloud stand-in offers the firmware and
 * serves the file, the probe stand-in takes it over FTP and reports the install.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateActivityTest {

    /**
     * MODE is the model set on the probe and used to publish firmware; NAME is the identification
     * the app must report for that model.
     */
    private static final String MODE = "M10000";
    private static final String NAME = "bravolor-q1";
    /**
     * DEVICE_DESC is the version the app saved for the probe. ONLINE_DESC is the published
     * description, which becomes the saved one after an install.
     */
    private static final String DEVICE_DESC = "{\"software-main-version\":\"1.0.0\"}";
    private static final String ONLINE_DESC = "{\"software-main-version\":\"2.0.0\"}";

    private CloudServer cloud;
    private ProbeServer probe;
    /**
     * Process-wide singleton, destroyed in both setUp and tearDown so no link carries over between
     * tests.
     */
    private final BravolorDeviceManager device = BravolorDeviceManager.getInstance();
    private ActivityController<FirmwareUpdateActivity> controller;
    private FirmwareUpdateActivity activity;
    /**
     * The firmware bytes that are published, downloaded and sent over FTP; every copy is compared
     * against them.
     */
    private final byte[] image = new byte[20000];

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < image.length; i++) {
            // Fills a varied pattern so that truncated or shifted copies fail the comparisons: i=0
            // gives 7, i=1 gives 38, and i=9 gives 286, which casts to 30.
            image[i] = (byte) (i * 31 + 7);
        }
        cloud = CloudServer.shared();
        cloud.reset();
        device.destroy();
        probe = new ProbeServer();
        probe.start();
        // Publishes the probe's address as system properties; kids.probe.host is read on the next
        // line.
        probe.applySystemProperties();
        device.setDeviceIp(System.getProperty("kids.probe.host"));

        BravolorFirmwareManager firmware = BravolorFirmwareManager.getInstance();
        // Old downloads are deleted, so each test starts with no local firmware copy.
        firmware.initDirectory();
        File directory = new File(SdkManager.firmwareDirectoryBasePath);
        directory.mkdirs();
        File[] old = directory.listFiles();
        // listFiles returns null if the directory cannot be listed, so an empty array is used
        // instead.
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        // what the app kept of the probe's firmware after its last update
        firmware.saveDeviceFirmwareDesc(DEVICE_DESC);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        device.destroy();
        probe.close();
    }

    @Test
    public void newerFirmwareIsDownloadedSentToTheProbeAndInstalled() throws IOException {
        // publish returns the local path, where no file exists yet.
        File local = publish("2.0.0");
        connectProbe();
        open();

        // the check page: the probe's version, the offered one, and no local copy yet
        waitFor("version page", () -> activity.findViewById(R.id.new_version) != null);
        // The current version comes from DEVICE_DESC and the new one from the published
        // description.
        assertEquals("Current version: 1.0.0", text(R.id.cur_version));
        assertEquals("New version: 2.0.0", text(R.id.new_version));
        assertEquals("Sharper images", text(R.id.log_content));
        // With no local copy, the button offers download-and-upgrade.
        assertEquals(activity.getString(R.string.start_down_upgrade), text(R.id.fua2_shengji));

        activity.findViewById(R.id.fua2_shengji).performClick();
        // The download completes before the confirmation dialog, and the local file must then
        // equal the published bytes.
        waitFor("confirmation after the download", () -> dialogShows(R.string.firmware_upgrade_condition_tip));
        assertArrayEquals(image, Files.readAllBytes(local.toPath()));

        // Confirming uploads over FTP. The probe clears its FTP area once, receives an identical
        // file, installs it by name, and the saved description becomes ONLINE_DESC.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the probe's end of update", () -> dialogShows(R.string.check_result_ok));
        assertEquals(1, probe.getFtpCleanCount());
        assertArrayEquals(image, Files.readAllBytes(probe.getFtpFile(local.getName()).toPath()));
        assertEquals(local.getName(), probe.getUpgradeFile());
        assertEquals(ONLINE_DESC, BravolorFirmwareManager.getInstance().getDeviceFirmwareDesc());

        // Acknowledging success closes the screen and drops the probe link.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(device.isConnected());

        // after its restart the probe reports the installed version, so nothing newer is offered
        controller.pause().stop().destroy();
        // The probe comes back under a new serial, and the reopened screen reports that it is
        // already up to date.
        probe.setIdentity("SN-FW2", "AA:BB:CC:00:00:08", MODE);
        device.connectDevice();
        waitFor("probe back", () -> device.isConnected() && "SN-FW2".equals(device.getDeviceSn()));
        open();
        waitFor("newest notice", () -> dialogShows(R.string.check_result_newest));
    }

    @Test
    public void probeWithTheLatestFirmwareIsToldSo() {
        // The published version equals DEVICE_DESC's 1.0.0, so no upgrade button is built.
        publish("1.0.0");
        connectProbe();
        open();

        waitFor("newest notice", () -> dialogShows(R.string.check_result_newest));
        assertNull(activity.findViewById(R.id.fua2_shengji));

        // the user leaves; a later check's answer does not reach the closed screen
        controller.pause().stop().destroy();
        // Cleared so tearDown does not destroy the activity a second time.
        controller = null;
        Dialog last = ShadowDialog.getLatestDialog();
        // A new check after the screen is gone leaves the latest dialog unchanged.
        BravolorFirmwareManager.getInstance().checkFirmwareInfo(null);
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aTwoDigitMinorVersionCountsAsNewer() {
        // "1.10" against "1.9" compares 10 with 9 and counts as newer, whereas a plain string
        // comparison would rank "1.10" lower.
        publish("1.10");
        probe.setFirmwareVersion("1.9");
        connectProbe();
        open();

        waitFor("upgrade offered", () -> activity.findViewById(R.id.fua2_shengji) != null);
        assertEquals("New version: 1.10", text(R.id.new_version));
    }

    @Test
    public void localFileWithTheWrongHashIsDownloadedAgain() throws IOException {
        File local = publish("2.0.0");
        // Wrong contents fail the hash check, so the button still offers a download, which
        // replaces the file with the published bytes.
        Files.write(local.toPath(), "an older, broken download".getBytes("UTF-8"));
        connectProbe();
        open();

        waitFor("version page", () -> activity.findViewById(R.id.fua2_shengji) != null);
        assertEquals(activity.getString(R.string.start_down_upgrade), text(R.id.fua2_shengji));
        activity.findViewById(R.id.fua2_shengji).performClick();
        waitFor("confirmation after the download", () -> dialogShows(R.string.firmware_upgrade_condition_tip));
        assertArrayEquals(image, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void downloadedFirmwareNeedsAConnectedProbe() throws IOException {
        File local = publish("2.0.0");
        // Correct contents mean no download is needed; the probe is then dropped before the screen
        // opens.
        Files.write(local.toPath(), image);
        connectProbe();
        device.destroy();
        probe.close();
        open();

        // the file's hash matches, so the page offers the upgrade itself
        waitFor("version page", () -> activity.findViewById(R.id.fua2_shengji) != null);
        // A matching local file makes the button offer the upgrade directly.
        assertEquals(activity.getString(R.string.start_upgrade), text(R.id.fua2_shengji));
        activity.findViewById(R.id.fua2_shengji).performClick();
        waitFor("not connected notice", () -> dialogShows(R.string.check_result_disconnect));
    }

    @Test
    public void refusedUploadEndsInAFailureNotice() throws IOException {
        File local = publish("2.0.0");
        Files.write(local.toPath(), image);
        // Takes a free port and closes it again, so FTP connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("kids.probe.ftp.port", String.valueOf(socket.getLocalPort()));
        }
        connectProbe();
        // A battery level of 80 is reported and awaited before the screen opens.
        probe.setPower(80, 0, 0);
        waitFor("power", () -> device.getDevicePower().getElectric() == 80);
        open();

        waitFor("version page", () -> activity.findViewById(R.id.fua2_shengji) != null);
        activity.findViewById(R.id.fua2_shengji).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("failure notice", () -> dialogShows(R.string.check_update_result_fail));
        // The probe is cleared once but never asked to install anything.
        assertEquals(1, probe.getFtpCleanCount());
        assertNull(probe.getUpgradeFile());
        // the failed connect ends the upload: one notice, not a second one for an upload tried anyway
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int notices = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (says(dialog, R.string.check_update_result_fail)) {
                notices++;
            }
        }
        assertEquals(1, notices);
    }

    // ------------------------------------------------------------------ helpers

    /** Publishes the firmware on the cloud stand-in; returns where the app keeps its download. */
    private File publish(String version) {
        // The published description carries the given version; "1.10", for example, yields
        // {"software-main-version":"1.10"}.
        JSONObject firmware = cloud.setFirmware(MODE, NAME, version, ONLINE_DESC.replace("2.0.0", version), "Sharper images", image);
        String url = firmware.getString("url");
        // The local file is named after the last path segment of the download URL.
        return new File(SdkManager.firmwareDirectoryBasePath, url.substring(url.lastIndexOf('/') + 1));
    }

    /** The probe link is up and the app knows the probe's model and name. */
    private void connectProbe() {
        probe.setIdentity("SN-FW", "AA:BB:CC:00:00:08", MODE);
        device.connectDevice();
        waitFor("probe identity", () -> device.isConnected() && "SN-FW".equals(device.getDeviceSn()));
        // The app resolves the probe's MODE to NAME.
        assertEquals(NAME, device.getDeviceIdentification());
    }

    private void open() {
        // the screen has the window's focus, which its result dialogs ask for
        controller = Robolectric.buildActivity(FirmwareUpdateActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MaterialDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is a MaterialDialog that is still showing.
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    private boolean dialogShows(int content) {
        return says(latestDialog(), content);
    }

    /** Whether the dialog is a MaterialDialog with that content. */
    private boolean says(Dialog dialog, int content) {
        // False for null, non-Material dialogs, or dialogs without a content view; otherwise
        // compares the content text with the resource string.
        return dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getContentView() != null
                && activity.getString(content).equals(((MaterialDialog) dialog).getContentView().getText().toString());
    }

}
