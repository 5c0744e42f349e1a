/*
 * Checks the tutorial dialog inside a plain Robolectric activity. After show() the pager holds
 * three pages, the first dot uses the active drawable and the last dot the normal one. Paging to
 * the end swaps the two, and clicking the return view dismisses the dialog. Dots are compared by
 * the drawable resource they were built from, not by pixels.
 */
package zalribex.com.zk.kids.module.home.ui;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zalribex.com.zk.kids.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The three-page tutorial dialog: the dots follow the page, close dismisses it. */
@RunWith(RobolectricTestRunner.class)
public class CourseDialogTest {

    /**
     * Reads the resource id that Robolectric's drawable shadow recorded for the dot's current
     * image. A ClassCastException here means the id does not name an ImageView.
     */
    private static int dot(CourseDialog dialog, int id) {
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theDotsFollowThePagesAndCloseDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDialog dialog = new CourseDialog(activity, R.style.Dialog);
        dialog.show();
        assertEquals(3, dialog.getViewPager().getAdapter().getCount());
        assertEquals(R.drawable.app_camera_new_course_dot_shape_active, dot(dialog, R.id.dot1));
        assertEquals(R.drawable.app_camera_new_course_dot_shape_normal, dot(dialog, R.id.dot3));

        // Index 2 is the third and last page, so dot1 must fall back to normal and dot3 must turn
        // active.
        dialog.getViewPager().setCurrentItem(2);
        assertEquals(R.drawable.app_camera_new_course_dot_shape_normal, dot(dialog, R.id.dot1));
        assertEquals(R.drawable.app_camera_new_course_dot_shape_active, dot(dialog, R.id.dot3));

        dialog.findViewById(R.id.iv_return).performClick();
        assertFalse(dialog.isShowing());
    }
}
