/*
 * Plays a clip served by CloudServer in CustomVideoActivity and checks its controls. The served
 * file's URL goes in as the sVIDEO_URL extra, and the shadow MediaPlayer is told the clip's
 * length. Calling the texture callback then starts playback.
 */
package zalribex.com.zk.kids.module.album.ui;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.Screens;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomVideoActivityTest {

    @Before
    public void ownTaskIsListed() {
        // Lists the activity as the top of the app's own task before any screen is built.
        Screens.listOwnTask(CustomVideoActivity.class);
    }

    @Test
    public void playsTheServedVideoAndPausesOnTap() throws Exception {
        String url = CloudServer.shared().addFile("user_experience.mp4", Files.readAllBytes(Paths.get("src/main/res/raw/red.mp4")));
        // the host's player cannot decode; it is told the length of the served clip
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65_000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomVideoActivity.class)
                .putExtra(CustomVideoActivity.sVIDEO_URL, url);
        CustomVideoActivity activity = Robolectric.buildActivity(CustomVideoActivity.class, intent).setup().get();

        // The texture callback is called directly because nothing else supplies a surface here.
        // Idling the main looper then runs what the player posted, hiding the loading view and the
        // big play button.
        activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("01:05", ((TextView) activity.findViewById(R.id.tv_total_time)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_big_play).getVisibility());

        // Tapping the small play button during playback pauses the clip and brings the big play
        // overlay back.
        activity.findViewById(R.id.iv_min_play).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_big_play).getVisibility());
    }
}
