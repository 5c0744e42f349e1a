/*
 * Checks the country dial-code picker, whose list puts a hot-country header at position 0 and the
 * countries sorted by name after it. The tests pick a row by name, tap the first hot country in
 * the header, and touch a side-bar letter. They then check the dial code handed back in the
 * countryNumber extra, or the group the list jumps to. A row pick must also finish the screen with
 * RESULT_OK.
 */
package zalribex.com.zk.kids.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.country.CountrySortModel;
import zalribex.com.zk.kids.country.SideBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountryPhoneListActivityTest {

    @Before
    public void setUp() {
        // Only the task listing is needed here; the returned server goes unused.
        AccountScreenSupport.setUp(CountryPhoneListActivity.class);
    }

    @Test
    public void pickedCountryHandsBackItsDialCode() {
        CountryPhoneListActivity activity = Robolectric.buildActivity(CountryPhoneListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.country_lv_list);

        // rows are sorted by name after the hot-country header
        CountrySortModel first = (CountrySortModel) list.getItemAtPosition(1);
        assertEquals("Afghanistan", first.getCountryName());
        // -1 stays if no row matches; when there are several matches, the loop keeps the last one.
        int uk = -1;
        for (int i = 1; i < list.getCount(); i++) {
            if ("United Kingdom".equals(((CountrySortModel) list.getItemAtPosition(i)).getCountryName())) {
                uk = i;
            }
        }
        // The found index is passed as both the position and the id.
        list.performItemClick(null, uk, uk);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("+44", shadowOf(activity).getResultIntent().getStringExtra("countryNumber"));
    }

    @Test
    public void hotCountryInTheHeaderHandsBackItsDialCode() {
        CountryPhoneListActivity activity = Robolectric.buildActivity(CountryPhoneListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.country_lv_list);
        // The header is built as adapter row 0, and its first child is the first hot country.
        ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);

        assertEquals("China", ((TextView) header.getChildAt(0).findViewById(R.id.c_name)).getText().toString());
        header.getChildAt(0).performClick();

        assertEquals("+86", shadowOf(activity).getResultIntent().getStringExtra("countryNumber"));
    }

    @Test
    public void sideBarLetterJumpsToThatGroup() {
        CountryPhoneListActivity activity = Robolectric.buildActivity(CountryPhoneListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.country_lv_list);
        SideBar sideBar = (SideBar) activity.findViewById(R.id.country_sidebar);
        TextView hint = (TextView) activity.findViewById(R.id.country_dialog);

        // touch the row of "U" (index 20 of 27 letters)
        float y = sideBar.getHeight() * (20.5f / SideBar.LETTERS.length);
        // The touch lands in the middle of the 21st of 27 equal letter rows; for example, with a
        // bar height of 270 the y value is 270 × 20.5 / 27 = 205, inside that row's span of 200 to
        // 210.
        long t = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));

        // The floating hint shows the touched letter.
        assertEquals("U", hint.getText().toString());
        // The row one past the selected position must belong to the U group.
        CountrySortModel shown = (CountrySortModel) list.getItemAtPosition(list.getSelectedItemPosition() + 1);
        assertEquals("U", shown.sortLetters);
    }
}
