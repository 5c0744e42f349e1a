/*
 * Robolectric tests drive RealTimeNewVideoActivity through three cases: live 4D capture with a
 * connected probe, the failure path with no probe, and editor mode opened from a saved capture
 * file. setUp lists the activity as its own task, installs a video encoder, signs in and clears
 * CloudServer, so the image statistics read later come only from the current test. Each test opens
 * the screen through open(), which stores the controller so tearDown can drain the main looper and
 * close that same activity. Renderer start-up is released by advancing the main looper in
 * rendererStarts. Work on other threads is awaited by polling with ProbeTestSupport.waitFor.
 */
package zalribex.com.zk.kids.module.imagery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravolor.sdk.common.BravolorConstant;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.OdsAlgolManager;
import com.ondemandsoft.gles3jni.GLES3JNI;

import com.alibaba.fastjson.JSONObject;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.device.ProbeTestSupport;
import zalribex.com.zk.kids.module.home.ui.VideoPlaybackActivity;
import zalribex.com.zk.kids.module.imagery.ImagingTestSupport;
import zalribex.stubs.CloudServer;
import zalribex.stubs.ProbeServer;

/**
 * 4D imaging: the screen hands its view to the renderer, the probe's volume data goes through the
 * renderer (unlicensed, it draws nothing) and comes back as frames, which are recorded; the
 * settings reach the renderer; stopping plays the recording back. A saved capture opens in the
 * editor with the settings its name carries.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimeNewVideoActivityTest {

    /**
     * Null in tests that never call startProbe; tearDown hands it to stopProbe either way.
     */
    private ProbeServer probe;
    /**
     * Kept so tearDown can run pause, stop and destroy on the activity the test opened.
     */
    private ActivityController<RealTimeNewVideoActivity> controller;

    @Before
    public void setUp() {
        ProbeTestSupport.listOwnTask(RealTimeNewVideoActivity.class);
        ImagingTestSupport.installVideoEncoder();
        ImagingTestSupport.signIn("u-4d");
        CloudServer.shared().reset();
    }

    @After
    public void tearDown() {
        // Runs tasks still queued on the main looper while the activity is alive, before it is
        // torn down.
        shadowOf(Looper.getMainLooper()).idle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ProbeTestSupport.stopProbe(probe);
    }

    private RealTimeNewVideoActivity open(Intent intent) {
        // setup() runs create, start, resume and visible, so the views and the loading dialog
        // exist when this returns.
        controller = Robolectric.buildActivity(RealTimeNewVideoActivity.class, intent).setup();
        return controller.get();
    }

    /** The renderer takes 1.5 s to start before the screen sizes it. */
    private static void rendererStarts() {
        // Advances the paused main looper clock by 1500 ms and runs every task due by then,
        // including the delayed renderer start.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void volumeIsRenderedRecordedAndPlaysBack() throws Exception {
        // The probe is started and connected before the screen opens; the second test shows that
        // without a probe the settings buttons only raise a disconnected toast.
        probe = ProbeTestSupport.startProbe();
        ProbeTestSupport.connect();
        final RealTimeNewVideoActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), RealTimeNewVideoActivity.class));

        // The renderer view is the first child of gles_vg, added while the activity is set up.
        ViewGroup gles = (ViewGroup) activity.findViewById(R.id.gles_vg);
        assertTrue(gles.getChildAt(0) instanceof GLES3JNI);
        // The loading dialog stays up until the first frame comes back; its dismissal is checked
        // after the wait below.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        rendererStarts();

        // the probe's volume data (its stream service is not in this build: handed to the SDK here)
        BravolorDeviceManager.getInstance().receiveImageData(new byte[]{1, 2, 3, 4});
        final View recordFlag = activity.findViewById(R.id.tv_record_flag);
        // Polls until the record flag becomes visible, which marks the first frame returned from
        // the renderer.
        ProbeTestSupport.waitFor("first 4D frame", new Callable<Boolean>() {
            public Boolean call() {
                return recordFlag.getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(loading.isShowing());

        // threshold, light and view direction reach the renderer
        activity.findViewById(R.id.add).performClick();
        activity.findViewById(R.id.dtv_light).performClick();
        activity.findViewById(R.id.dtv_rotate).performClick();
        // The rotate button opens rl_rotate, whose turn buttons are only reachable once it is
        // shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_rotate).getVisibility());
        activity.findViewById(R.id.iv_right_rotate).performClick();
        // The settings reach OdsAlgolManager off the main thread, so they are polled: threshold 31
        // after the add click, light angle 8 after the light click, direction 2 after the right
        // turn.
        ProbeTestSupport.waitFor("settings at the renderer", new Callable<Boolean>() {
            public Boolean call() {
                OdsAlgolManager ods = OdsAlgolManager.getInstance();
                return ods.getThresholdValue() == 31 && ods.getLightAngleValue() == 8 && ods.getDirectionValue() == 2;
            }
        });
        // The label shows the same threshold that the renderer holds.
        assertEquals("Beautify: 31", ((TextView) activity.findViewById(R.id.tv_threshold)).getText().toString());

        // a 4D picture keeps the settings and the volume data under one name
        activity.findViewById(R.id.iv_screenshot).performClick();
        assertEquals("Picture saved", toast());
        String[] captures = new File(BravolorConstant.BRAVOLOR_PATH).list();
        boolean found = false;
        for (String name : captures) {
            // The expected name is digits, then threshold 31, light level 0 and direction 2
            // separated by '#', then ten values each ended by '%'. The light field holds the
            // level, not the renderer's angle of 8. The editor test reads the same layout back.
            found |= name.matches("\\d+_31#0#2#640%480%0%170%200%640%0%0%0%0%\\.png");
        }
        // The message lists every saved name, so a failed match shows what was written.
        assertTrue(java.util.Arrays.toString(captures), found);

        // stopping keeps the recording and plays it back (the recorder takes frames on its own thread)
        Thread.sleep(300);
        // After the sleep gives the recorder thread time to take frames, one second of main looper
        // time runs its posted work before recording stops.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Here the record button stops recording: the activity finishes and starts
        // VideoPlaybackActivity.
        activity.findViewById(R.id.iv_record).performClick();
        assertTrue(activity.isFinishing());
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlaybackActivity.class.getName(), played.getComponent().getClassName());
        // The "VideoPath" extra names the recorded file, which must exist and be non-empty.
        File video = new File(played.getStringExtra("VideoPath"));
        assertTrue(video.getPath(), video.isFile() && video.length() > 0);
        // The statistics reach CloudServer asynchronously. The first entry must describe this
        // recording, with type "4D" and a size equal to the file length.
        ProbeTestSupport.waitFor("recording reported", new Callable<Boolean>() {
            public Boolean call() {
                return !CloudServer.shared().imageStatistics().isEmpty();
            }
        });
        JSONObject report = CloudServer.shared().imageStatistics().get(0);
        assertEquals("4D", report.getString("videoType"));
        assertEquals(video.length(), report.getLongValue("videoSize"));
        // the probe is back in B mode
        ProbeTestSupport.waitFor("B mode", new Callable<Boolean>() {
            public Boolean call() {
                return probe.getTextCommands().contains("viewcontrol Volume_Key Trigger");
            }
        });

        // Registers a 2000 ms duration with no preparation delay for the file, so the shadow media
        // player can prepare this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ProbeTestSupport.listOwnTask(VideoPlaybackActivity.class);
        // Reuses the intent the activity started, so playback gets the same VideoPath.
        ActivityController<VideoPlaybackActivity> playback = Robolectric.buildActivity(VideoPlaybackActivity.class, played).setup();
        // Hands the activity a surface directly, because no real texture view surface becomes
        // available under Robolectric.
        playback.get().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 320, 240);
        // Runs the posted prepare and start work, after which the player reports that it is
        // playing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playback.get().isPlaying());
        playback.pause().stop().destroy();
    }

    @Test
    public void withoutProbeOrVolumeNothingIsRecordedAndTheRendererTimesOut() {
        // No probe is started here, so probe stays null and nothing is connected.
        RealTimeNewVideoActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), RealTimeNewVideoActivity.class));
        rendererStarts();
        // the renderer's licence is not written, and settings need the probe
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/android_sl_v2.xml").exists());
        activity.findViewById(R.id.dtv_light).performClick();
        assertEquals("The device is disconnected", toast());

        // Twenty seconds pass the renderer's wait for data. The screen then toasts the failure and
        // drops the loading dialog.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Image processing failed", toast());
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        // With nothing recorded, the record button neither finishes the screen nor starts
        // playback, and the record flag stays hidden.
        activity.findViewById(R.id.iv_record).performClick();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_record_flag).getVisibility());
    }

    @Test
    public void savedCaptureOpensInTheEditorWithItsSettings() throws Exception {
        // The capture's name carries threshold 40, light level 3, direction 4 and ten ROI values
        // from 600 to 5. Its three content bytes are not checked; the settings come from the name
        // alone.
        File dir = new File(BravolorConstant.BRAVOLOR_PATH);
        dir.mkdirs();
        File capture = new File(dir, "1700000000000_40#3#4#600%400%1%150%210%600%2%3%4%5%.png");
        FileOutputStream out = new FileOutputStream(capture);
        out.write(new byte[]{9, 8, 7});
        out.close();
        // IS_EDITOR_KEY set to true together with EDITOR_PATH_KEY opens the screen in editor mode
        // on that file.
        RealTimeNewVideoActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), RealTimeNewVideoActivity.class)
                .putExtra(RealTimeNewVideoActivity.IS_EDITOR_KEY, true)
                .putExtra(RealTimeNewVideoActivity.EDITOR_PATH_KEY, capture.getPath()));
        // Editor mode retitles the screen and hides the screenshot button.
        assertEquals("Edit", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_screenshot).getVisibility());
        // The ROI curve is parsed from the name during setup, before the renderer starts, in the
        // order the values appear.
        assertEquals("[600, 400, 1, 150, 210, 600, 2, 3, 4, 5]",
                java.util.Arrays.toString(OdsAlgolManager.getInstance().getRoi_curve()));

        rendererStarts();
        ProbeTestSupport.waitFor("settings at the renderer", new Callable<Boolean>() {
            public Boolean call() {
                OdsAlgolManager ods = OdsAlgolManager.getInstance();
                // light level 3 is the renderer's angle 2
                return ods.getThresholdValue() == 40 && ods.getLightAngleValue() == 2 && ods.getDirectionValue() == 4;
            }
        });
        // The threshold seek bar is moved to the threshold 40 read from the name.
        assertEquals(40, ((android.widget.SeekBar) activity.findViewById(R.id.sb_filter)).getProgress());

        // editing needs no probe; the record button saves the edited picture
        activity.findViewById(R.id.iv_left_rotate).performClick();
        // Turning left takes direction 4 down to 3 with no probe connected.
        ProbeTestSupport.waitFor("turned", new Callable<Boolean>() {
            public Boolean call() {
                return OdsAlgolManager.getInstance().getDirectionValue() == 3;
            }
        });
        // The count is taken before saving, so exactly one new file must appear.
        int before = dir.list().length;
        // In editor mode the record button saves the edited picture and keeps the screen open.
        activity.findViewById(R.id.iv_record).performClick();
        assertEquals("Picture saved", toast());
        assertEquals(before + 1, dir.list().length);
        assertFalse(activity.isFinishing());
    }
}
