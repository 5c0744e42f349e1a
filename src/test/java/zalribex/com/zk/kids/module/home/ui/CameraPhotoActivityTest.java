/*
 * Robolectric tests of CameraPhotoActivity, the older live screen, run against a probe stub and an
 * RTSP stream stub. setUp grants the permissions, starts both stubs and connects before the
 * activity is built, and then waits until a frame has arrived and the B-mode tip has been shown as
 * a toast. tearDown destroys the activity before stopping the stubs. shutter() presses the shutter
 * and returns the intent that the screen started for result. Each test then builds the next screen
 * from that intent by hand: BeautifyActivity for a still, VideoPlayingNewActivity for a recording,
 * then VideoActivity for playback.
 */
package zalribex.com.zk.kids.module.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.RotateDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.RtspManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.AddMoodActivity;
import zalribex.com.zk.kids.activity.BeautifyActivity;
import zalribex.com.zk.kids.activity.VideoActivity;
import zalribex.com.zk.kids.module.device.ProbeTestSupport;
import zalribex.com.zk.kids.module.imagery.ImagingTestSupport;
import zalribex.com.zk.kids.module.imagery.ui.VideoPlayingNewActivity;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.stubs.ProbeServer;
import zalribex.stubs.RtspServer;

/**
 * The older live screen: in photo mode the shutter takes a 3D still that opens for turning and
 * keeping; in video mode it goes to 4D, where the rendered frames are recorded and the kept
 * video plays back.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPhotoActivityTest {

    private ProbeServer probe;
    private RtspServer stream;
    private ActivityController<CameraPhotoActivity> controller;

    @Before
    public void setUp() throws Exception {
        ProbeTestSupport.listOwnTask(CameraPhotoActivity.class);
        // the permissions the screens ask for on opening
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE);
        // The probe and the stream are started, and the connection is made, before the activity is
        // built, so the screen finds a live link as it opens.
        probe = ProbeTestSupport.startProbe();
        stream = ImagingTestSupport.startStream();
        ProbeTestSupport.connect();
        controller = Robolectric.buildActivity(CameraPhotoActivity.class).setup();
        // the screen has had a frame and has brought the probe out of sleep into B mode
        final String bMode = controller.get().getString(R.string.b_mode_tip);
        // waitFor polls the callable until both hold: the RTSP manager has a decoded bitmap, and
        // the B-mode tip has been shown as a toast.
        ProbeTestSupport.waitFor("a frame from the probe in B mode", new Callable<Boolean>() {
            public Boolean call() {
                return RtspManager.getInstance().getBitmap() != null && ShadowToast.showedToast(bMode);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The activity is destroyed first, so it stops using the link before the stubs shut down.
        controller.pause().stop().destroy();
        ProbeTestSupport.stopProbe(probe);
        ImagingTestSupport.stopStream(stream);
    }

    private Intent shutter() {
        final CameraPhotoActivity activity = controller.get();
        activity.findViewById(R.id.iv_bottom_photo).performClick();
        // The next screen may be started after the click returns. Peeking does not consume the
        // started intent, and getNextStartedActivityForResult below then takes it.
        ProbeTestSupport.waitFor("the result screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void photoModeTakesA3DStillToTurnAndKeep() {
        CameraPhotoActivity activity = controller.get();
        // the first visit shows the guide once
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_guide).getVisibility());
        activity.findViewById(R.id.btn_guide).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_guide).getVisibility());
        assertEquals(activity.getString(R.string.Photograph_Mode), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        Intent still = shutter();
        assertEquals(BeautifyActivity.class.getName(), still.getComponent().getClassName());
        // After a photo shutter the probe reports para status 4, whereas the video test expects 2.
        assertEquals(4, probe.getParaStatus());

        ProbeTestSupport.listOwnTask(BeautifyActivity.class);
        // "1" is stored through Preferences before BeautifyActivity is built from the shutter's
        // intent.
        Preferences.saveValue("1");
        ActivityController<BeautifyActivity> beautify = Robolectric.buildActivity(BeautifyActivity.class, still).setup();
        BeautifyActivity screen = beautify.get();
        // The picture view holds a RotateDrawable wrapping a bitmap, and the rotation is read from
        // the drawable's level.
        RotateDrawable picture = (RotateDrawable) ((ImageView) screen.findViewById(R.id.image_center)).getDrawable();
        assertTrue(picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // quarter turns, wrapping round
        screen.findViewById(R.id.rotate_right).performClick();
        // RotateDrawable levels run from 0 to 10000 across its angle range, so one right turn
        // gives 2500, a quarter. Two left turns from there go 2500 → 0 → -2500, which is expected
        // to wrap round to 7500.
        assertEquals(2500, picture.getLevel());
        screen.findViewById(R.id.rotate_left).performClick();
        screen.findViewById(R.id.rotate_left).performClick();
        assertEquals(7500, picture.getLevel());

        // the still was kept as a picture, which goes into a diary entry
        screen.findViewById(R.id.add_log).performClick();
        Intent mood = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddMoodActivity.class.getName(), mood.getComponent().getClassName());
        // The photos extra carries the kept file's path, and its folder must equal
        // Constant.MYPATH.
        File kept = new File(mood.getStringExtra("photos"));
        assertEquals(Constant.MYPATH, kept.getParent());
        // (Constant's folder was fixed when the class loaded, maybe in an earlier test's storage)
        File written = new File(Environment.getExternalStorageDirectory(), "Bravolor/" + kept.getName());
        assertTrue(kept.getName().endsWith(".jpg") && written.length() > 0);
        beautify.pause().stop().destroy();
    }

    @Test
    public void videoModeRecords4DAndPlaysItBack() throws Exception {
        // The video encoder is installed before any recording is attempted.
        ImagingTestSupport.installVideoEncoder();
        CameraPhotoActivity activity = controller.get();
        // The switch button puts the screen into video mode, as the title then shows.
        activity.findViewById(R.id.iv_bottom_switch).performClick();
        assertEquals(activity.getString(R.string.Video_Mode), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        Intent video = shutter();
        assertEquals(VideoPlayingNewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(2, probe.getParaStatus());

        ProbeTestSupport.listOwnTask(VideoPlayingNewActivity.class);
        ActivityController<VideoPlayingNewActivity> playing = Robolectric.buildActivity(VideoPlayingNewActivity.class, video).setup();
        VideoPlayingNewActivity screen = playing.get();
        // Two seconds of main-looper time are run so that the playing screen's scheduled work
        // happens before data is fed in.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // the probe's volume data (its stream service is not in this build: handed to the SDK here)
        BravolorDeviceManager.getInstance().receiveImageData(new byte[]{1, 2, 3, 4});
        final View save = screen.findViewById(R.id.iv_save);
        // Starting a recording must enable the save button.
        screen.findViewById(R.id.iv_start_record).performClick();
        assertTrue(save.isEnabled());
        // Real sleeps, rather than looper idling, give time between the two data chunks so the
        // recording gets content before it is saved.
        Thread.sleep(400);
        BravolorDeviceManager.getInstance().receiveImageData(new byte[]{5, 6, 7, 8});
        Thread.sleep(400);
        save.performClick();
        // Saving starts VideoActivity with the recorded file's path in the "VideoPath" extra, and
        // that file must exist and be non-empty.
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), back.getComponent().getClassName());
        File recorded = new File(back.getStringExtra("VideoPath"));
        assertTrue(recorded.getPath(), recorded.isFile() && recorded.length() > 0);
        playing.pause().stop().destroy();

        // the kept video plays
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(recorded.getPath()), -1,
                android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888));
        ProbeTestSupport.listOwnTask(VideoActivity.class);
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, back).setup();
        VideoView videoView = (VideoView) player.get().findViewById(R.id.videoview);
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals(recorded.getPath(), shadow.getVideoPath());
        assertNotNull(((ImageView) player.get().findViewById(R.id.vd_bg)).getDrawable());
        // The shadow reports a 3000 ms duration, and firing onPrepared by hand lets the screen
        // read it. After the looper runs, the end-time label reads "00:03".
        shadow.setDuration(3000);
        shadow.getOnPreparedListener().onPrepared(null);
        ShadowLooper.idleMainLooper();
        assertEquals("00:03", ((TextView) player.get().findViewById(R.id.time2)).getText().toString());
        // Pressing play starts the video and hides the background image.
        player.get().findViewById(R.id.btn).performClick();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(View.GONE, player.get().findViewById(R.id.vd_bg).getVisibility());
        player.pause().stop().destroy();
    }
}
