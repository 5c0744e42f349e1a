/*
 * Checks the camera screen's mode switch and shutter without a real camera. The left bottom button
 * toggles between photo and video mode, changing both title lines, and the centre button starts
 * the photo or the video screen. One test grants storage permission first; without it, the shutter
 * asks for permission, and a cancelled answer closes the screen.
 */
package zalribex.com.zk.kids.activity;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalribex.com.zk.kids.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Reads the current text of the TextView with the given id.
     */
    private static String text(CameraActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theLeftButtonSwitchesBetweenPhotoAndVideoMode() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(activity.getString(R.string.Photograph_Mode), text(activity, R.id.title));
        assertEquals(activity.getString(R.string.Ready_to_take_photo), text(activity, R.id.title2));

        activity.findViewById(R.id.bottom_left).performClick();
        assertEquals(activity.getString(R.string.Video_Mode), text(activity, R.id.title));
        assertEquals(activity.getString(R.string.Ready_to_record_video), text(activity, R.id.title2));
    }

    @Test
    public void theShutterOpensThePhotoOrTheVideoScreen() {
        // The permission is granted before the screen is built, so the shutter starts the next
        // screen instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();

        activity.findViewById(R.id.bottom_center).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeautifyActivity.class.getName(), photo.getComponent().getClassName());

        // Switches to video mode and presses the shutter again; reading type with a default of 0
        // makes a missing extra fail the check for 1.
        activity.findViewById(R.id.bottom_left).performClick();
        activity.findViewById(R.id.bottom_center).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayingActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(1, video.getIntExtra("type", 0));
    }

    @Test
    public void aCancelledStorageRequestClosesTheScreen() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Without the grant, this press asks for storage permission instead of starting a screen.
        activity.findViewById(R.id.bottom_center).performClick();

        // a request cancelled by the system answers with no results
        activity.onRequestPermissionsResult(120, new String[0], new int[0]);
        // The screen finishes rather than staying open without the permission.
        assertTrue(activity.isFinishing());
    }
}
