/*
 * Robolectric tests of CameraPhotoNewActivity, the live B-mode screen, run against a probe stub
 * and an RTSP stream stub. setUp grants storage, sets the guide flag and starts the probe.
 * openLive then starts the stream, connects and builds the activity, waiting until the image view
 * holds a bitmap. The tests check settings sent to the probe, saving a frozen frame and a
 * recording, the switch to 4D, weak-link hints on two Wi-Fi bands, and a lost link. tearDown
 * resets the static CameraPhotoActivity.isDepthSettings, because that flag outlives each screen
 * and would carry into the next test.
 */
package zalribex.com.zk.kids.module.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravolor.sdk.common.BravolorConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.device.ProbeTestSupport;
import zalribex.com.zk.kids.module.device.ui.ChannelSettingActivity;
import zalribex.com.zk.kids.module.imagery.ImagingTestSupport;
import zalribex.com.zk.kids.module.imagery.ui.RealTimeNewVideoActivity;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.stubs.CloudServer;
import zalribex.stubs.ProbeServer;
import zalribex.stubs.RtspServer;

/**
 * Live B-mode imaging: the probe's frames show, the picture settings reach the probe, a frozen
 * frame is saved, a recording is kept, advanced mode goes on to 4D; a weak link points to the
 * channel settings, and a lost link stops the recording.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPhotoNewActivityTest {

    private ProbeServer probe;
    private RtspServer stream;
    private ActivityController<CameraPhotoNewActivity> controller;

    @Before
    public void setUp() throws Exception {
        ProbeTestSupport.listOwnTask(CameraPhotoNewActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The guide flag is stored as true under its key, spelled as it stands, before any screen
        // opens.
        SPUtil.saveBoolean(RuntimeEnvironment.getApplication(), "show_camera_new_guidfe", true);
        probe = ProbeTestSupport.startProbe();
    }

    @After
    public void tearDown() throws Exception {
        // The controller is null only when no test code built the screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ProbeTestSupport.stopProbe(probe);
        // The static depth flag is reset here because the first two tests set it to true.
        CameraPhotoActivity.isDepthSettings = false;
        ImagingTestSupport.stopStream(stream);
    }

    private CameraPhotoNewActivity openLive() throws Exception {
        // The stream must be running, and the connection made, before the activity is built, just
        // as in the older screen's tests.
        stream = ImagingTestSupport.startStream();
        ProbeTestSupport.connect();
        controller = Robolectric.buildActivity(CameraPhotoNewActivity.class).setup();
        final CameraPhotoNewActivity activity = controller.get();
        ProbeTestSupport.waitFor("a frame on screen", new Callable<Boolean>() {
            public Boolean call() {
                Drawable d = ((ImageView) activity.findViewById(R.id.image_view)).getDrawable();
                // The wait lasts until the image view holds a BitmapDrawable that actually has a
                // bitmap.
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
            }
        });
        return activity;
    }

    private static boolean toastShown(String text) {
        return ShadowToast.showedToast(text);
    }

    private static void waitForToast(final String text) {
        ProbeTestSupport.waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return toastShown(text);
            }
        });
    }

    private static List<String> saved(String suffix) {
        List<String> names = new ArrayList<>();
        // File.list returns null when the folder is missing or is not a directory, which is
        // treated here as no files.
        String[] all = new File(BravolorConstant.BRAVOLOR_PATH).list();
        for (String name : all == null ? new String[0] : all) {
            if (name.endsWith(suffix)) {
                names.add(name);
            }
        }
        return names;
    }

    @Test
    public void framesShowAndThePictureSettingsReachTheProbe() throws Exception {
        // the depth was just changed on the depth screen
        SPUtil.savaString(RuntimeEnvironment.getApplication(), "samplineview", "old");
        CameraPhotoActivity.isDepthSettings = true;
        final CameraPhotoNewActivity activity = openLive();

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        // The shown frame is expected to be 640x480, and the FPS label to end in " FPS".
        assertEquals(640, shown.getWidth());
        assertEquals(480, shown.getHeight());
        assertTrue(((TextView) activity.findViewById(R.id.tv_fps)).getText().toString().endsWith(" FPS"));
        waitForToast("B mode is on");
        assertFalse(probe.isSleeping());

        // the saved picture settings go to the probe once it is in B mode; the sampling box is read back
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ProbeTestSupport.waitFor("settings at the probe", new Callable<Boolean>() {
            public Boolean call() {
                return probe.getBrightness() == 45 && probe.getContrast() == 30 && !CameraPhotoActivity.isDepthSettings;
            }
        });
        assertNull(SPUtil.getString(activity, "samplineview", null));
        // The sampling box read back from the probe is saved as text containing "x0":100.
        assertTrue(SPUtil.getString(activity, zalribex.com.zk.kids.presenter.CameraNewPresenter.sBORD_POINT, "").contains("\"x0\":100"));

        activity.findViewById(R.id.tv_brightness).performClick();
        SeekBar brightness = (SeekBar) activity.findViewById(R.id.sb_brigness);
        assertEquals(View.VISIBLE, brightness.getVisibility());
        // setProgress alone does not end a touch, so onStopTrackingTouch is called by hand. The
        // new value 60 must then reach the probe and be saved under "brigness".
        brightness.setProgress(60);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        ProbeTestSupport.waitFor("brightness at the probe", new Callable<Boolean>() {
            public Boolean call() {
                return probe.getBrightness() == 60;
            }
        });
        waitForToast("Setting done");
        assertEquals(60, SPUtil.getInt(activity, "brigness", 0));
    }

    @Test
    public void nextVisitRestoresTheSavedSamplingBox() throws Exception {
        openLive();
        waitForToast("B mode is on");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ProbeTestSupport.waitFor("sampling box saved", new Callable<Boolean>() {
            public Boolean call() {
                return !SPUtil.getString(RuntimeEnvironment.getApplication(), zalribex.com.zk.kids.presenter.CameraNewPresenter.sBORD_POINT, "").isEmpty();
            }
        });
        // The first screen is destroyed and the toasts are reset, so the wait below can only be
        // met by the second screen's own B-mode toast.
        controller.pause().stop().destroy();
        ShadowToast.reset();

        // the probe reports the same four-corner box again, so the saved one is drawn
        CameraPhotoActivity.isDepthSettings = true;
        // The new controller replaces the old one, so tearDown destroys this second screen.
        controller = Robolectric.buildActivity(CameraPhotoNewActivity.class).setup();
        waitForToast("B mode is on");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ProbeTestSupport.waitFor("box answer handled", new Callable<Boolean>() {
            public Boolean call() {
                return !CameraPhotoActivity.isDepthSettings;
            }
        });
    }

    @Test
    public void frozenFrameIsSavedAndARecordingIsKept() throws Exception {
        ImagingTestSupport.installVideoEncoder();
        ImagingTestSupport.signIn("u-live");
        CloudServer.shared().reset();
        CameraPhotoNewActivity activity = openLive();
        // The count of saved "_b.png" pictures is taken before the screenshot, and exactly one
        // more must appear afterwards.
        int pictures = saved("_b.png").size();

        activity.findViewById(R.id.iv_screenshot).performClick();
        assertTrue(toastShown("Picture saved"));
        assertEquals(pictures + 1, saved("_b.png").size());

        List<String> videos = saved(".mp4");
        activity.findViewById(R.id.iv_record).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_record_flag).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.msv).getVisibility());
        // 600 ms of real time plus one second of looper time is expected to move the recording
        // clock to "00:00:01".
        Thread.sleep(600);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:00:01", ((TextView) activity.findViewById(R.id.tv_record_time)).getText().toString());
        activity.findViewById(R.id.iv_record).performClick();
        assertTrue(toastShown("Recording stopped"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msv).getVisibility());

        List<String> now = saved(".mp4");
        // Removing the names that were there before leaves only the new recording, which must be a
        // single non-empty file.
        now.removeAll(videos);
        assertEquals(1, now.size());
        assertTrue(new File(BravolorConstant.BRAVOLOR_PATH, now.get(0)).length() > 0);
        // The recording is reported to the cloud stub asynchronously, and the first record's
        // videoType must be "2B".
        ProbeTestSupport.waitFor("recording reported", new Callable<Boolean>() {
            public Boolean call() {
                return !CloudServer.shared().imageStatistics().isEmpty();
            }
        });
        assertEquals("2B", CloudServer.shared().imageStatistics().get(0).getString("videoType"));
    }

    @Test
    public void advancedModeGoesOnTo4D() throws Exception {
        CameraPhotoNewActivity activity = openLive();
        // the probe leaves standby (back to B) before the 4D switch is asked for
        waitForToast("B mode is on");
        assertEquals(View.GONE, activity.findViewById(R.id.iv_4d).getVisibility());

        ((zalribex.com.zk.kids.view.ModeSwitchView) activity.findViewById(R.id.msv)).setSelected(1);
        assertEquals("Advanced", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_record).getVisibility());
        activity.findViewById(R.id.iv_4d).performClick();
        ProbeTestSupport.waitFor("the 4D screen", new Callable<Boolean>() {
            public Boolean call() {
                // The intent is peeked so it stays queued for the getNextStartedActivity call
                // below.
                Intent next = shadowOf(controller.get()).peekNextStartedActivity();
                return next != null;
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RealTimeNewVideoActivity.class.getName(), next.getComponent().getClassName());
        // After the 4D click the probe reports para status 2, and the 4D button stays disabled.
        assertEquals(2, probe.getParaStatus());
        assertFalse(activity.findViewById(R.id.iv_4d).isEnabled());
    }

    @Test
    public void weakLinkOn24GHzPointsToTheChannelSettings() throws Exception {
        // the probe sends far more frames than arrive
        probe.setFrameRate(60);
        ProbeTestSupport.joinWifi(ProbeTestSupport.SSID, ProbeTestSupport.MAC, 2437);
        final CameraPhotoNewActivity activity = openLive();
        ProbeTestSupport.waitFor("weak network hint", new Callable<Boolean>() {
            public Boolean call() {
                return "The network is weak. Switch the device to another channel."
                        .equals(((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog opens ChannelSettingActivity.
        dialog.findViewById(R.id.dialog_manager_right).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void weakLinkOn5GHzOnlySaysTheSignalIsBlocked() throws Exception {
        probe.setFrameRate(60);
        // 5180 MHz is in the 5 GHz band, where only the blocked-signal hint is expected.
        ProbeTestSupport.joinWifi(ProbeTestSupport.SSID, ProbeTestSupport.MAC, 5180);
        final CameraPhotoNewActivity activity = openLive();
        // The latest dialog is recorded before the hint, so the final check can show that no new
        // dialog is left showing.
        final Dialog before = ShadowDialog.getLatestDialog();
        ProbeTestSupport.waitFor("blocked signal hint", new Callable<Boolean>() {
            public Boolean call() {
                return "The Wi-Fi signal is blocked. Move closer to the device."
                        .equals(((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
            }
        });
        assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lostLinkStopsTheRecording() throws Exception {
        final CameraPhotoNewActivity activity = openLive();
        activity.findViewById(R.id.iv_record).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_record_flag).getVisibility());

        // Closing the probe drops the link, so the screen must show the disconnect toast, end the
        // recording and bring back the mode switch.
        probe.close();
        waitForToast("Disconnect");
        assertEquals(View.GONE, activity.findViewById(R.id.tv_record_flag).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msv).getVisibility());
        assertEquals("No device connected", ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
        // with the link gone, the controls say so instead of acting
        activity.findViewById(R.id.iv_record).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_record_flag).getVisibility());
        assertEquals("The device is disconnected", ShadowToast.getTextOfLatestToast());
    }
}
