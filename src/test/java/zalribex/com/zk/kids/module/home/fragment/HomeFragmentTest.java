/*
 * Robolectric tests of the diary tab of MainActivity, run against a stubbed cloud server. Before
 * each test, setUp builds the server and logs in one account, and the test adds logs to that
 * account. openDiary then opens the screen on tab 1, and each test waits with
 * AccountScreenSupport.until for the list adapter to reach an expected count before it checks
 * rows, the empty-list hint or the saved page cache. list(), hint(), contentOf(), drag() and
 * longPress() all read the activity field, so openDiary, or the activity build in the offline
 * test, must run first.
 */
package zalribex.com.zk.kids.module.home.fragment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravolor.sdk.entity.BravolorLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.AddMoodActivity;
import zalribex.com.zk.kids.entity.Page;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The Robolectric application supplies the cache folder, the shared-preference cache and the
     * connectivity service used below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private String userId;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The returned server stub is where each test adds logs, and logIn returns the account id
        // that those logs are attached to.
        server = AccountScreenSupport.setUp(MainActivity.class);
        userId = AccountScreenSupport.logIn(server, "mum@example.com", "secret1");
    }

    /** MainActivity with the diary tab (tab 1) showing. */
    private void openDiary() {
        // setup() takes the activity through create, start and resume, and idling the main looper
        // after the tab switch runs the posted work so the diary views exist before they are
        // looked up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.setSelectItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.home_listview);
    }

    private TextView hint() {
        return (TextView) activity.findViewById(R.id.tv_home_hint);
    }

    private String contentOf(int position) {
        // With a null convertView the adapter builds a fresh row on each call, so a row's text can
        // be read whether or not it is on screen.
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void theDiaryListsTheUsersLogsNewestFirst() {
        server.addLog(userId, "2024-05-01 10:00:00", "Heartbeat heard");
        server.addLog(userId, "2024-05-08 10:00:00", "First kick");
        // The log belongs to a second account, so the expected count of 2 rather than 3 shows that
        // only the user's own logs are listed.
        server.addLog(server.addAccount("other@example.com", "x"), "2024-05-02 10:00:00", "Not mine");

        openDiary();
        // Loading is asynchronous, so the test waits on the adapter count instead of asserting at
        // once.
        AccountScreenSupport.until(() -> list().getAdapter().getCount() == 2);

        // The log with the later timestamp was added second but must come out at position 0.
        assertEquals("First kick", contentOf(0));
        assertEquals("Heartbeat heard", contentOf(1));
        assertEquals(View.GONE, hint().getVisibility());
    }

    @Test
    public void thePenButtonAddsAnEntryThatTheListThenShows() throws Exception {
        openDiary();
        // The pen button is expected to start a screen for result, and the test keeps that intent
        // to build the mood screen and later to deliver its result.
        activity.findViewById(R.id.img_log).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        // A small file is written so that the photos extra names a photo that exists on disk.
        File photo = new File(app.getCacheDir(), "scan.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        AddMoodActivity mood = Robolectric.buildActivity(AddMoodActivity.class, new Intent(add.intent).putExtra("photos", photo.getPath())).setup().get();
        ((EditText) mood.findViewById(R.id.log_content)).setText("Baby kicked twice");
        mood.findViewById(R.id.title_right).performClick();
        // Submitting is asynchronous, and the mood screen finishing marks that the entry has been
        // sent.
        AccountScreenSupport.until(mood::isFinishing);

        // Handing the mood screen's result code and intent back to MainActivity stands in for
        // returning from it, and the new entry should then appear in the list.
        shadowOf(activity).receiveResult(add.intent, shadowOf(mood).getResultCode(), shadowOf(mood).getResultIntent());
        AccountScreenSupport.until(() -> list().getAdapter().getCount() == 1);
        assertEquals("Baby kicked twice", contentOf(0));
    }

    @Test
    public void pullingDownReloadsTheList() {
        server.addLog(userId, "2024-05-01 10:00:00", "Heartbeat heard");
        openDiary();
        AccountScreenSupport.until(() -> list().getAdapter().getCount() == 1);

        server.addLog(userId, "2024-05-08 10:00:00", "First kick");
        // A drag from y=10 down to y=600 is the pull-down gesture. The second log was added after
        // the first load, so only a reload can make the count 2.
        drag(10, 600);

        AccountScreenSupport.until(() -> list().getAdapter().getCount() == 2);
        assertEquals("First kick", contentOf(0));
    }

    @Test
    public void pullingUpAddsTheNextPageAndTheCacheKeepsItsNumber() {
        // Twelve logs are added, one a day, so "Day 12" is newest and "Day 1" is oldest. The first
        // load shows 10 of them, and the next page brings the remaining 2.
        for (int day = 1; day <= 12; day++) {
            server.addLog(userId, String.format("2024-05-%02d 10:00:00", day), "Day " + day);
        }
        openDiary();
        AccountScreenSupport.until(() -> list().getAdapter().getCount() == 10);

        // Selecting row 9, the last loaded row, puts the list at its bottom before the upward drag
        // from y=600 to y=10.
        list().setSelection(9);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        drag(600, 10);

        AccountScreenSupport.until(() -> list().getAdapter().getCount() == 12);
        // "Day 1" is the oldest entry, so it lands at the last index, 11, after the second page is
        // appended.
        assertEquals("Day 1", contentOf(11));
        // The cache under "user_data_cache" must hold the merged 12 entries, and its current page
        // must be 2 after two pages have loaded.
        Page cached = SPUtil.getObject(app, "user_data_cache", Page.class);
        assertEquals(12, cached.getList().size());
        assertEquals("a later load-more asks for page 3", 2, cached.getCurrentPage());
    }

    /** A finger dragged vertically across the list, from one height to another. */
    private void drag(int fromY, int toY) {
        View refresh = activity.findViewById(R.id.refresh);
        // All four events share the down time t and are spaced 50 ms apart. The middle move goes
        // to the midpoint, for example (10 + 600) / 2 = 305, so the gesture arrives as two move
        // steps.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void deletingAnEntryRemovesItOnTheServer() {
        server.addLog(userId, "2024-05-01 10:00:00", "Heartbeat heard");
        openDiary();
        AccountScreenSupport.until(() -> list().getAdapter().getCount() == 1);

        // The long press calls the list's listener directly instead of simulating a touch.
        longPress(0);
        // The right-hand button of the dialog that the long press opened is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_manager_right).performClick();

        AccountScreenSupport.until(() -> list().getAdapter().getCount() == 0);
        assertTrue(server.logs(userId).isEmpty());
        // Once the last entry is gone, the hint is shown with the no-entries text.
        assertEquals(View.VISIBLE, hint().getVisibility());
        assertEquals(activity.getString(R.string.app_main_home_no_add), hint().getText().toString());
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheEntry() {
        String logId = server.addLog(userId, "2024-05-01 10:00:00", "Heartbeat heard");
        openDiary();
        AccountScreenSupport.until(() -> list().getAdapter().getCount() == 1);
        server.reset();  // the entry is gone on the server: del_log answers -2

        longPress(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_manager_right).performClick();

        // The test waits until the latest toast is the delete-error string.
        AccountScreenSupport.until(() -> activity.getString(R.string.del_log_erro).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list().getAdapter().getCount());
        // The row still holds the same log id, so a refused delete leaves the local list
        // untouched.
        assertEquals(logId, ((BravolorLog) list().getAdapter().getItem(0)).getLogId());
    }

    @Test
    public void withoutNetworkTheCachedListShows() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity is built offline, and the page saved just after must
        // be what the diary shows.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BravolorLog cached = new BravolorLog();
        cached.setLogId("7");
        cached.setLogTime("2024-05-01 10:00:00");
        cached.setLogWeather("2");
        cached.setLogContent("Kept from last time");
        cached.setMedias(Collections.emptyList());
        Page page = new Page();
        page.setCurrentPage(1);
        page.setTotalPage(1);
        page.setList(Collections.singletonList(cached));
        // The page is saved under the same key the load-more test reads, and before the tab is
        // selected so the fragment finds it when it loads. The method name savaObject is used as
        // it stands.
        SPUtil.savaObject(app, "user_data_cache", page);

        activity.setSelectItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // These checks run right after idling the looper, with no wait on the adapter count.
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Kept from last time", contentOf(0));
        assertEquals(View.GONE, hint().getVisibility());
    }

    private void longPress(int position) {
        ListView list = list();
        // The position is passed as both the position and the row id. The child index equals the
        // position only while the list is scrolled to its top.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    }
}
