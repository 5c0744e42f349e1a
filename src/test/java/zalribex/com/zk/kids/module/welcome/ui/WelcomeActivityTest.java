/*
 * Drives the welcome guide: a four-page pager whose row of dot images marks the current page, plus
 * a skip view and a start button that both end the guide. Ending it must store IS_FIRST as false,
 * start the login choice screen in a new, cleared task and finish the guide. Each test builds a
 * fresh activity with setup(). The @Before hook lists the activity's own task through Screens
 * before any activity is built.
 */
package zalribex.com.zk.kids.module.welcome.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.Screens;
import zalribex.com.zk.kids.activity.SelectLoginActivity;
import zalribex.com.zk.kids.constant.OtherFinals;
import zalribex.com.zk.kids.utils.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void ownTaskIsListed() {
        Screens.listOwnTask(WelcomeActivity.class);
    }

    private static int dotOf(WelcomeActivity activity, int id) {
        // Reads the drawable resource id an ImageView's image was created from, through the
        // drawable's shadow; the view under that id has to be an ImageView.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fourPagesWithTheDotFollowingThePage() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = activity.getViewPager();
        assertEquals(4, pager.getAdapter().getCount());

        // Pages count from 0, so item 2 is the third page and dot3 should be the selected dot;
        // dot2 is not checked.
        pager.setCurrentItem(2);

        assertEquals(R.drawable.app_welcome_dot_unselect_shape, dotOf(activity, R.id.dot1));
        assertEquals(R.drawable.app_welcome_dot_shape, dotOf(activity, R.id.dot3));
        assertEquals(R.drawable.app_welcome_dot_unselect_shape, dotOf(activity, R.id.dot4));
    }

    @Test
    public void skipOnTheFirstPageMarksTheGuideSeenAndOpensTheEntryScreen() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        // The skip view is clicked while the pager is still on page 0.
        activity.findViewById(R.id.skip).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectLoginActivity.class.getName(), next.getComponent().getClassName());
        // Exact equality, so any extra flag on the intent fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(activity.isFinishing());
        // The default of true means this passes only when false was actually written.
        assertFalse(SPUtil.getBoolean(RuntimeEnvironment.getApplication(), OtherFinals.IS_FIRST, true));
    }

    @Test
    public void startNowOnTheLastPageAlsoEndsTheGuide() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Passing false turns off smooth scrolling, so the pager is on the last page, index 3, at
        // once and before the click.
        activity.getViewPager().setCurrentItem(3, false);

        // btn_skip is clicked here as the last page's start button.
        activity.findViewById(R.id.btn_skip).performClick();

        assertEquals(SelectLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SPUtil.getBoolean(RuntimeEnvironment.getApplication(), OtherFinals.IS_FIRST, true));
    }
}
