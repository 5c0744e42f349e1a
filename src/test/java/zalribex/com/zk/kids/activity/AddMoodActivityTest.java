/*
 * Checks saving a diary entry on the mood screen against the cloud server, with a user logged in
 * through the log-in screen before each test. open builds the screen with an optional photo path
 * extra, and photoFile writes a small file into the app cache to pass as that path. Each test taps
 * the title's right button. It then either waits for the screen to finish and reads the entries
 * the server stored for the user, or checks the latest toast and that the server stored nothing.
 */
package zalribex.com.zk.kids.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.R;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddMoodActivityTest {

    private CloudServer server;
    private String userId;

    @Before
    public void setUp() {
        // This screen is listed as the app's task before logging in; logIn returns only once the
        // log-in screen has finished.
        server = AccountScreenSupport.setUp(AddMoodActivity.class);
        userId = AccountScreenSupport.logIn(server, "mum@example.com", "secret1");
    }

    private AddMoodActivity open(String photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMoodActivity.class);
        // With a null path no photos extra is set, which is the case the refusal test uses.
        if (photo != null) {
            intent.putExtra("photos", photo);
        }
        return Robolectric.buildActivity(AddMoodActivity.class, intent).setup().get();
    }

    private String photoFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // Each call overwrites the same file in the cache.
        return file.getPath();
    }

    @Test
    public void savingPostsTheEntryWithItsPhotoAndTheDiaryReloads() throws Exception {
        final AddMoodActivity activity = open(photoFile());
        ((EditText) activity.findViewById(R.id.log_content)).setText("First kick today");

        activity.findViewById(R.id.title_right).performClick();
        // Saving is asynchronous, so finishing is the sign that the save completed before the
        // server's entries are read.
        AccountScreenSupport.until(activity::isFinishing);

        List<JSONObject> logs = server.logs(userId);
        assertEquals(1, logs.size());
        JSONObject log = logs.get(0);
        assertEquals("First kick today", log.getString("logContent"));
        // With no weather picked, the entry carries the weather value "0".
        assertEquals("0", log.getString("logWeather"));
        assertEquals(1, log.getJSONArray("medias").size());
        // The caller receives result code 10 with updateData set to true.
        assertEquals(10, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("updateData", false));
    }

    @Test
    public void anEmptyTextSendsTheHint() throws Exception {
        final AddMoodActivity activity = open(photoFile());

        activity.findViewById(R.id.title_right).performClick();
        AccountScreenSupport.until(activity::isFinishing);

        // An empty text box still saves, and the content sent is the hint string.
        assertEquals(activity.getString(R.string.diary_content_hint), server.logs(userId).get(0).getString("logContent"));
    }

    @Test
    public void anEntryWithoutPhotoOrVideoIsRefused() {
        AddMoodActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.log_content)).setText("Only words");

        activity.findViewById(R.id.title_right).performClick();

        // The refusal happens without a request: the toast shows, the screen stays open and the
        // server has no entry, so no waiting is needed.
        assertEquals("您还没有添加图片或视频", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(server.logs(userId).isEmpty());
    }

    @Test
    public void withoutNetworkNothingIsSentAndTheScreenStays() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen see no connection; the toast is checked right
        // after the click, with no waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        AddMoodActivity activity = open(photoFile());

        activity.findViewById(R.id.title_right).performClick();

        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(server.logs(userId).isEmpty());
    }
}
