/*
 * Drives CourseView inside a FragmentActivity whose content is the camera screen layout, where the
 * tutorial looks up its pager and dots. Each test calls initViewPager before clickCourse, then
 * idles the main looper so that posted work lands before the checks. The first test pages from
 * index 0 to 1 and closes the tutorial through the shown page fragment's close button. The second
 * sets the advanced flag with setHight(true), expects the pager to open at index 6, and hides it
 * with showViewPager(false).
 */
package zalribex.com.zk.kids.module.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zalribex.com.zk.kids.R;

/**
 * The in-camera tutorial: nine pages over the live screen's layout, the dots follow the page,
 * advanced mode opens at its own first page, and a page's close button hides the tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseViewTest {

    /**
     * Gives each test a fresh activity and swaps in the camera layout, which supplies view_pager
     * and the dot views that CourseView finds by id.
     */
    private FragmentActivity host() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.activity_camera_photo_new);
        return activity;
    }

    private static int dotOf(FragmentActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tutorialPagesPageThroughAndClose() {
        FragmentActivity activity = host();
        CourseView courseView = new CourseView();
        courseView.initViewPager(activity);
        // Initialising alone leaves the tutorial hidden; only clickCourse shows it.
        assertFalse(courseView.isShowViewPager());

        courseView.clickCourse();
        // Runs whatever clickCourse posted to the main thread; without this, the pager and dots
        // might not yet reflect the opened tutorial.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertTrue(courseView.isShowViewPager());
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.app_welcome_dot_shape, dotOf(activity, R.id.dot1));

        // Selecting page 1 must move the selected drawable from dot1 to dot2, after another idle.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.app_welcome_dot_unselect_shape, dotOf(activity, R.id.dot1));
        assertEquals(R.drawable.app_welcome_dot_shape, dotOf(activity, R.id.dot2));

        // the shown page's close button hides the tutorial
        courseView.fragments.get(1).getView().findViewById(R.id.iv_close).performClick();
        assertFalse(courseView.isShowViewPager());
    }

    @Test
    public void advancedModeOpensAtItsOwnFirstPage() {
        FragmentActivity activity = host();
        CourseView courseView = new CourseView();
        courseView.initViewPager(activity);
        // With the flag set, the same nine-page pager opens at index 6, so dot_hight1 is selected
        // and dot1 is not.
        courseView.setHight(true);

        courseView.clickCourse();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(6, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(R.drawable.app_welcome_dot_shape, dotOf(activity, R.id.dot_hight1));
        assertEquals(R.drawable.app_welcome_dot_unselect_shape, dotOf(activity, R.id.dot1));

        courseView.showViewPager(false);
        assertFalse(courseView.isShowViewPager());
    }
}
