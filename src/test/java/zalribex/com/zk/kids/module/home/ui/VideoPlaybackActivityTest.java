/*
 * Plays a small file from the SDK's recording directory in VideoPlaybackActivity, with
 * ShadowMediaPlayer told that the path is a 65000 ms clip. Setup lists the playback screen as the
 * top of the task and writes the file. open() launches with the path in the VideoPath extra,
 * reports a surface as available and idles the main looper so that playback is running. The tests
 * check play and pause, keeping the file on save, the keep prompt with deletion on discard, and a
 * screenshot that adds exactly one file to the directory.
 */
package zalribex.com.zk.kids.module.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bravolor.sdk.common.BravolorConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import zalribex.com.zk.kids.R;

/**
 * Playing back a recording: the screen plays the file it is given, keeps it when asked and
 * deletes it when the user discards it on leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackActivityTest {

    private File video;

    @Before
    public void setUp() throws Exception {
        // One running task whose top activity is VideoPlaybackActivity, for code that asks the
        // activity manager which screen is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), VideoPlaybackActivity.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));

        File dir = new File(BravolorConstant.BRAVOLOR_PATH);
        // mkdirs makes the recording directory if it is absent; the file only has to exist there,
        // because the player shadow plays from the registered media info.
        dir.mkdirs();
        video = new File(dir, "1700000000000.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[]{0, 0, 0, 24});
        out.close();
        // a 65 s recording, ready at once
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
    }

    private ActivityController<VideoPlaybackActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlaybackActivity.class)
                .putExtra("VideoPath", video.getPath());
        ActivityController<VideoPlaybackActivity> controller =
                Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup();
        // the texture view's surface becomes available
        controller.get().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // Lets the prepare and start that the player shadow posts run, so isPlaying is already
        // true when a test begins.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Polls every 20 ms for up to 5000 ms, because deletion may finish after destroy returns. On
     * timeout it returns quietly and leaves the caller's assertion to fail.
     */
    private void awaitDeleted(File file) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (file.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    @Test
    public void playsTheRecordingAndKeepsItWhenSaved() throws Exception {
        ActivityController<VideoPlaybackActivity> controller = open();
        VideoPlaybackActivity activity = controller.get();

        assertTrue(activity.isPlaying());
        // The 65000 ms duration is 65 s, which is 1 minute 5 seconds, shown as 01:05.
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.tv_total_time)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ibtn_big_play).getVisibility());

        // The small play button toggles: pressed while playing, it pauses and brings back the big
        // play overlay.
        activity.findViewById(R.id.ibtn_play).performClick();
        assertFalse(activity.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibtn_big_play).getVisibility());

        activity.findViewById(R.id.iv_save).performClick();
        assertEquals("Video kept", ShadowToast.getTextOfLatestToast());
        // once kept, leaving asks nothing and the file stays
        activity.findViewById(R.id.iv_return).performClick();
        assertTrue(activity.isFinishing());
        // Destroy plus a short sleep gives any deletion time to happen, so the file still existing
        // shows the keep choice held.
        controller.pause().stop().destroy();
        Thread.sleep(100);
        assertTrue(video.exists());
    }

    @Test
    public void leavingWithoutKeepingAsksAndDiscardDeletesTheFile() throws Exception {
        ActivityController<VideoPlaybackActivity> controller = open();
        VideoPlaybackActivity activity = controller.get();

        // Back on an unkept recording shows the keep dialog instead of finishing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Keep this video?", ((TextView) dialog.findViewById(R.id.dialog_manager_message)).getText().toString());
        assertEquals("Discard", ((TextView) dialog.findViewById(R.id.dialog_manager_left)).getText().toString());

        // The left button is Discard; it finishes the screen, and the file is then awaited until
        // it disappears.
        dialog.findViewById(R.id.dialog_manager_left).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        awaitDeleted(video);
        assertFalse(video.exists());
    }

    @Test
    public void screenshotSavesTheFrameOnScreen() {
        // A one-element array lets the anonymous listener hand back the player that the activity
        // creates.
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player[0] = mediaPlayer;
            }
        });
        VideoPlaybackActivity activity = open().get();
        // paused, the frame on screen is the one at the player's position
        activity.findViewById(R.id.ibtn_play).performClick();
        // A blank 64 by 48 frame is registered at the paused position. The retriever's time is in
        // microseconds, so the millisecond position is multiplied by 1000L; for example 1500 ms
        // becomes 1500000. The long literal keeps the product from overflowing int.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()),
                player[0].getCurrentPosition() * 1000L, frame);
        // Files are counted before the click, so the test asserts that exactly one new file
        // appears after it.
        File[] before = new File(BravolorConstant.BRAVOLOR_PATH).listFiles();

        activity.findViewById(R.id.iv_screenshot).performClick();

        assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
        File[] after = new File(BravolorConstant.BRAVOLOR_PATH).listFiles();
        assertNotNull(after);
        assertEquals(before.length + 1, after.length);
    }
}
