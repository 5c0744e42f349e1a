/*
 * Robolectric test of the city list screen: the adapter shows five cities, a tapped row toasts its
 * name, and the screen's private search task, started here through reflection, narrows the list.
 */
package zalribex.com.zk.kids.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.adapter.CityAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumListActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void listsTheCitiesAndItsSearchFiltersThem() throws Exception {
        // Called only to prepare the shared environment; the returned server is not used.
        AccountScreenSupport.setUp(PhoneNumListActivity.class);
        PhoneNumListActivity activity = Robolectric.buildActivity(PhoneNumListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneNumListActivity.class)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        assertTrue(list.getAdapter() instanceof CityAdapter);
        assertEquals(5, list.getAdapter().getCount());
        // Builds row 1 through the adapter itself so its city name can be read and the same view
        // clicked.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("上海", ((TextView) row.findViewById(R.id.cityName)).getText().toString());
        list.performItemClick(row, 1, 1);
        assertEquals("上海", ShadowToast.getTextOfLatestToast());

        // the screen's search task (nothing in the screen starts it) matches the full names
        Constructor<?> search = Class.forName(PhoneNumListActivity.class.getName() + "$SearchListTask")
                .getDeclaredConstructor(PhoneNumListActivity.class);
        search.setAccessible(true);
        ((AsyncTask<String, Void, String>) search.newInstance(activity)).execute("SH");
        // The search runs off the main thread, so the test waits until "SH" has left two matching
        // rows.
        AccountScreenSupport.until(() -> list.getAdapter().getCount() == 2);
        // Position 1 is now the second match; the view may be null because the click handler reads
        // the item by position.
        list.performItemClick(null, 1, 1);
        assertEquals("深圳", ShadowToast.getTextOfLatestToast());
    }
}
