/*
 * Wraps a plain activity's content in a ResideMenu and checks one open and close cycle. After
 * attaching, the content view must sit somewhere under the menu. A left item must be hidden while
 * the menu is closed and shown once the left side opens. Clicking the item runs its listener,
 * whose closeMenu call leaves the menu closed. The right swipe is disabled, and the main looper is
 * idled after setup so posted work has run before the checks.
 */
package zalribex.com.zk.kids.view.SlideView;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResideMenuTest {

    @Test
    public void openedMenuShowsItemsWhoseClickReachesTheListenerAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView content = new TextView(activity);
        content.setText("home");
        activity.setContentView(content);

        final ResideMenu menu = new ResideMenu(activity);
        // Called after setContentView, so the TextView set above is the content the test later
        // finds under the menu.
        menu.attachToActivity(activity);
        final List<String> clicks = new ArrayList<>();
        ResideMenuItem item = new ResideMenuItem(activity, android.R.drawable.ic_menu_info_details, "Settings");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("settings");
                // The listener closes the menu itself, which is why isOpened is false after the
                // click.
                menu.closeMenu();
            }
        });
        menu.addMenuItem(item, ResideMenu.DIRECTION_LEFT);
        menu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        // Runs work posted to the main thread during attach and item setup before anything is
        // checked.
        shadowOf(getMainLooper()).idle();

        // the activity's view now lives inside the menu, which sits in the window
        assertSame(menu, findAncestor(content, menu));
        assertFalse(menu.isOpened());
        // isShown needs the view and every ancestor to be visible, so it is false while the menu
        // is closed.
        assertFalse(item.isShown());

        menu.openMenu(ResideMenu.DIRECTION_LEFT);
        assertTrue(menu.isOpened());
        assertTrue(item.isShown());

        item.performClick();
        assertEquals(1, clicks.size());
        assertFalse(menu.isOpened());
    }

    private static View findAncestor(View view, View wanted) {
        // Walks up while the parent is a View; the chain ends at a parent that is not a View, such
        // as the view root, or at null, and the method then returns null.
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == wanted) {
                return (View) p;
            }
        }
        return null;
    }
}
