/*
 * Runs ImagingExperienceActivity with native graphics, so bitmaps are really decoded, rotated and
 * read pixel by pixel. Without the IS_VIDEO extra it shows the bundled picture. The test turns it
 * once, checks for a black band at the middle of the left edge and the picture's colour at the
 * centre, then checks that a second turn installs another bitmap. With IS_VIDEO true it hides the
 * picture, points the VideoView at a raw resource and restarts it on completion; pausing the
 * activity pauses the video.
 */
package zalribex.com.zk.kids.module.imagery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.device.ProbeTestSupport;

/**
 * Imaging without a probe: a bundled 3D picture that turns, or the bundled video, which plays by
 * itself and over again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagingExperienceActivityTest {

    @Before
    public void setUp() {
        // Runs before each test builds the activity.
        ProbeTestSupport.listOwnTask(ImagingExperienceActivity.class);
    }

    @Test
    public void bundledPictureTurnsBothWays() {
        // Picture mode is what the activity shows when the intent carries no IS_VIDEO extra.
        ImagingExperienceActivity activity = Robolectric.buildActivity(ImagingExperienceActivity.class).setup().get();
        assertEquals("3D picture", ((TextView) activity.findViewById(R.id.title_center)).getText().toString());
        ImageView picture = (ImageView) activity.findViewById(R.id.image_center);

        activity.findViewById(R.id.rotate_right).performClick();
        Bitmap turned = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // turned a quarter, the wide picture stands centred in its frame between black bands
        assertEquals(Color.BLACK, turned.getPixel(0, turned.getHeight() / 2));
        // Reading a drawn colour back with getPixel depends on the native graphics mode set on the
        // class.
        assertEquals(Color.rgb(38, 50, 56), turned.getPixel(turned.getWidth() / 2, turned.getHeight() / 2));
        // the turns add up: the next one turns the turned picture
        activity.findViewById(R.id.rotate_left).performClick();
        // assertNotSame only checks that a new bitmap object was set, not what it contains.
        assertNotSame(turned, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        // In picture mode the video view stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.videoview).getVisibility());
    }

    @Test
    public void bundledVideoPlaysAndRepeats() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagingExperienceActivity.class)
                .putExtra(ImagingExperienceActivity.IS_VIDEO, true);
        ActivityController<ImagingExperienceActivity> controller = Robolectric.buildActivity(ImagingExperienceActivity.class, intent).setup();
        ImagingExperienceActivity activity = controller.get();
        assertEquals("Video", ((TextView) activity.findViewById(R.id.title_center)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.image_center).getVisibility());

        VideoView video = (VideoView) activity.findViewById(R.id.videoview);
        ShadowVideoView shadow = shadowOf(video);
        // the resource the code names by number is the bundled video, and it opens
        String uri = shadow.getVideoURIString();
        // Opening the URI through the content resolver and reading one byte that is not -1 shows
        // the resource exists and is non-empty.
        InputStream in = activity.getContentResolver().openInputStream(Uri.parse(uri));
        assertEquals(true, in.read() >= 0);
        in.close();
        // The URI's last path segment is a numeric resource id. Mapping it back to its entry name
        // ties that number to a named raw resource.
        assertEquals("red", activity.getResources().getResourceEntryName(
                Integer.parseInt(Uri.parse(uri).getLastPathSegment())));

        // Invoking the registered listeners by hand plays the part of the player preparing and
        // then finishing; on prepared, the activity starts playback.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // After completion the state is START again. RESUME as the previous state records the step
        // taken just before the restart.
        shadow.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(ShadowVideoView.RESUME, shadow.getPrevVideoState());

        // Pausing and stopping the activity must leave the video paused; destroy follows only
        // after that check.
        controller.pause().stop();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        controller.destroy();
    }
}
