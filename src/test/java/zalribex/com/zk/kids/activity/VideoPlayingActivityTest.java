/*
 * Drives the bundled-video path across three screens. VideoPlayingActivity is started with type 1.
 * Its quanping button starts FullVideoPlayActivity with the same type, and that screen's
 * fvp_baocunshiping button starts VideoActivity while both earlier screens finish. Each intent is
 * captured with getNextStartedActivity and then built as a real activity, so the URI checks follow
 * the video from one screen to the next. ProbeTestSupport.listOwnTask is called with each screen's
 * class before that screen is built.
 */
package zalribex.com.zk.kids.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.device.ProbeTestSupport;

/**
 * The bundled video without a probe: it plays on the video screen, goes full screen, and "keep"
 * opens it on the video player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayingActivityTest {

    /**
     * Resource URI the bundled video is expected to play from; its last segment is parsed as a
     * resource id below, and the id must resolve to the entry named red.
     */
    private static final String BUNDLED = "android.resource://zalribex.com.zk.kids/2131230722";

    @Before
    public void setUp() {
        // Runs for the first screen only; the test repeats this call with each later screen's
        // class just before building it.
        ProbeTestSupport.listOwnTask(VideoPlayingActivity.class);
    }

    @Test
    public void bundledVideoGoesFullScreenAndToThePlayer() {
        // Type 1 selects the bundled video here, and the full-screen intent must carry the same
        // value on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayingActivity.class).putExtra("type", 1);
        // setup drives the activity through create, start and resume, so its views exist and
        // onCreate has set the video before the assertions.
        ActivityController<VideoPlayingActivity> controller = Robolectric.buildActivity(VideoPlayingActivity.class, intent).setup();
        VideoPlayingActivity activity = controller.get();
        VideoView video = (VideoView) activity.findViewById(R.id.videoview);
        assertEquals(View.VISIBLE, video.getVisibility());
        // With the bundled video the VideoView is used and the surfaceview stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.surfaceview).getVisibility());
        assertEquals(BUNDLED, shadowOf(video).getVideoURIString());
        assertEquals("red", activity.getResources().getResourceEntryName(
                Integer.parseInt(Uri.parse(BUNDLED).getLastPathSegment())));

        activity.findViewById(R.id.quanping).performClick();
        // getNextStartedActivity removes the recorded intent it returns, so each later call sees
        // only starts made after it.
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullVideoPlayActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("type", 0));

        ProbeTestSupport.listOwnTask(FullVideoPlayActivity.class);
        ActivityController<FullVideoPlayActivity> fullController = Robolectric.buildActivity(FullVideoPlayActivity.class, full).setup();
        FullVideoPlayActivity fullScreen = fullController.get();
        VideoView fullVideo = (VideoView) fullScreen.findViewById(R.id.fvp_video);
        assertEquals(View.VISIBLE, fullVideo.getVisibility());
        assertEquals(BUNDLED, shadowOf(fullVideo).getVideoURIString());
        // START means the shadow recorded a start call, so the full screen begins playing without
        // a tap.
        assertEquals(ShadowVideoView.START, shadowOf(fullVideo).getCurrentVideoState());

        // keep: both screens close and the player opens the bundled video
        fullScreen.findViewById(R.id.fvp_baocunshiping).performClick();
        Intent player = shadowOf(fullScreen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        // Both screens must be finishing after the one click, the first screen as well as the
        // full-screen one.
        assertTrue(fullScreen.isFinishing());
        assertTrue(activity.isFinishing());

        ProbeTestSupport.listOwnTask(VideoActivity.class);
        VideoActivity videoActivity = Robolectric.buildActivity(VideoActivity.class, player).setup().get();
        assertEquals("Video", ((TextView) videoActivity.findViewById(R.id.title)).getText().toString());
        // The expected URI puts the running package name in place of the one written in BUNDLED,
        // so the check still holds if the two differ.
        assertEquals(BUNDLED.replace("zalribex.com.zk.kids", videoActivity.getPackageName()),
                shadowOf((VideoView) videoActivity.findViewById(R.id.videoview)).getVideoURIString());
        // Both screens are torn down, newest first, before checking that the first screen is no
        // longer registered on the default EventBus.
        fullController.pause().stop().destroy();
        controller.pause().stop().destroy();
        assertFalse("a closed screen takes no more events", EventBus.getDefault().isRegistered(activity));
    }
}
