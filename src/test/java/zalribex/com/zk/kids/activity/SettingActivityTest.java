/*
 * Robolectric tests of the settings screens for an account logged in on the cloud stub before each
 * test. Screens built through open are remembered newest first and torn down after every test.
 * Tests cover the update popup and its download, the phone number row after a phone login,
 * feedback stored by the old server, and log out clearing the cached user. popup reads the latest
 * popup window the screen showed, which the update and log out tests tap.
 */
package zalribex.com.zk.kids.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bravolor.sdk.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.download.config.SystemParams;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings of a signed-in account on the old server: update check, feedback, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private CloudServer server;
    private String userId;
    /**
     * Controllers of screens built by open; kept so closeScreens can tear them down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = AccountScreenSupport.setUp(SettingActivity.class);
        // Every test starts signed in as this e-mail account.
        userId = AccountScreenSupport.logIn(server, "mum@example.com", "abc123");
    }

    /** Screens are closed after each test, so the update receiver they register is let go. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Runs the full pause, stop, destroy sequence so each screen's teardown code runs.
            controller.pause().stop().destroy();
        }
    }

    private <T extends android.app.Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        // Inserted at the front so screens are torn down newest first.
        opened.add(0, controller);
        return controller.get();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
        // Publishes version 9.9 with a ';'-separated about text that the popup turns into bullet
        // lines.
        server.legacy.setAbout("9.9", "Sonavia;faster images;new guide");
        final SettingActivity activity = open(SettingActivity.class);
        final TextView update = (TextView) activity.findViewById(R.id.update_new);
        // the password and e-mail rows show for a signed-in user
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin1).getVisibility());
        assertEquals("mum@example.com", ((TextView) activity.findViewById(R.id.email)).getText().toString());
        // The version check answers asynchronously; the label reads "New" once a newer version is
        // known.
        AccountScreenSupport.until(() -> "New".equals(update.getText().toString()));

        activity.findViewById(R.id.lin9).performClick();
        TextView content = (TextView) popup().getContentView().findViewById(R.id.content);
        // From "Sonavia;faster images;new guide" the first part is dropped and each remaining part
        // gets a "·" prefix, joined by "\n", giving "·faster images\n·new guide".
        assertEquals("·faster images\n·new guide", content.getText().toString());

        // "Update now" downloads the package the old server publishes for that version
        server.addFile("Bravolor9.9.apk", "package 9.9".getBytes(StandardCharsets.UTF_8));
        popup().getContentView().findViewById(R.id.leave).performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The screen keeps the id of its download request in SystemParams; -1 comes back when none
        // was saved.
        long id = SystemParams.getInstance().getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Looks up the queued request by that id and fetches its URI from the server to read what
        // would be downloaded.
        try (Scanner in = new Scanner(new URL(shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString()).openStream(), "UTF-8")) {
            // The "\A" delimiter makes next return the whole stream at once.
            assertEquals("package 9.9", in.useDelimiter("\\A").next());
        }
    }

    @Test
    public void aPhoneLogInShowsItsNumber() {
        server.addAccount("13800000000", "secret1");
        LoginPhoneActivity login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Phone login finishes its screen once the server accepts it; only then is the settings
        // screen opened.
        AccountScreenSupport.until(login::isFinishing);

        SettingActivity activity = open(SettingActivity.class);
        assertEquals("13800000000", ((TextView) activity.findViewById(R.id.mobile)).getText().toString());
    }

    @Test
    public void feedbackIsStoredForTheUser() {
        final FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.suggest)).setText("The picture is too dark");
        ((EditText) activity.findViewById(R.id.contact_way)).setText("mum@example.com");
        activity.findViewById(R.id.title_right).performClick();
        AccountScreenSupport.until(activity::isFinishing);

        List<JSONObject> stored = server.legacy.suggestions();
        assertEquals(1, stored.size());
        assertEquals(userId, stored.get(0).getString("user_id"));
        assertEquals("The picture is too dark", stored.get(0).getString("content"));
        assertEquals("mum@example.com", stored.get(0).getString("contact_way"));
        // No picture was attached, so the image field is stored empty.
        assertEquals("no picture was added", "", stored.get(0).getString("suggest_image"));
    }

    @Test
    public void logOutClosesHomeAndOpensTheEntryScreen() {
        // Home is opened first so that log out has an open home screen to close.
        MainActivity home = open(MainActivity.class);
        SettingActivity activity = open(SettingActivity.class);

        activity.findViewById(R.id.log_out).performClick();
        // "stay" is the confirm button of the log out popup.
        popup().getContentView().findViewById(R.id.stay).performClick();

        assertTrue(home.isFinishing());
        assertTrue(activity.isFinishing());
        assertEquals(SelectLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Log out empties the stored user id, the Preferences value and the cached user.
        assertEquals("", activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", ""));
        assertEquals(null, Preferences.getValue());
        assertEquals(null, SPUtil.getObject(activity, "user_personal_info", User.class));
    }
}
