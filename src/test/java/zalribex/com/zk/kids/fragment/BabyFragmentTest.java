/*
 * Runs MainActivity, logged in against the CloudServer stub, and exercises the album tab. Local
 * photos under Constant.IMAGEPATH are listed by day, and select mode lets a photo be tapped, then
 * deleted or uploaded. A scan written under BravolorConstant.BRAVOLOR_PATH is listed ahead of the
 * other photos, and back in select mode only leaves that mode. setUp grants storage and camera
 * permissions and writes two small photo files before each test. Taps reach the grid inside a day
 * row by measuring and laying out the day list by hand.
 */
package zalribex.com.zk.kids.fragment;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bravolor.sdk.common.BravolorConstant;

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
import zalribex.com.zk.kids.entity.BabyPhoto;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BabyFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private String userId;
    private MainActivity activity;
    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        server = AccountScreenSupport.setUp(MainActivity.class);
        // logIn returns the user id that the uploaded photo record must carry.
        userId = AccountScreenSupport.logIn(server, "mum@example.com", "secret1");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        first = photo("scan1.jpg");
        second = photo("scan2.jpg");
    }

    /**
     * Creates the image folder if absent and writes a few bytes, replacing any file of that name
     * left by an earlier test.
     */
    private static File photo(String name) throws Exception {
        File dir = new File(Constant.IMAGEPATH);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        return file;
    }

    /** MainActivity with the album tab (tab 3) showing. */
    private void openAlbum() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 3 is the album; idling lets work posted by the tab switch run before the list
        // is read.
        activity.setSelectItem(3);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView days() {
        return (ListView) activity.findViewById(R.id.local_photo_gricview);
    }

    /** Taps photo i of the first day, as the grid in that row. */
    private void tapPhoto(int i) {
        ListView days = days();
        // Measured at 1080 by 1920 and laid out, so getChildAt(0) returns the first day's row.
        days.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        days.layout(0, 0, 1080, 1920);
        // Each day row holds its own grid, and performItemClick with position and id i stands for
        // a tap on photo i.
        AdapterView<?> grid = (AdapterView<?>) days.getChildAt(0).findViewById(R.id.photo_img);
        grid.performItemClick(null, i, i);
    }

    private BabyPhoto day(int i) {
        return (BabyPhoto) days().getAdapter().getItem(i);
    }

    @Test
    public void theAlbumShowsTheLocalPhotosAndDeletesTheSelectedOne() {
        openAlbum();
        // Both files written in setUp land in one day row, which holds two photos.
        assertEquals(1, days().getAdapter().getCount());
        assertEquals(2, day(0).getPhoto().size());

        // title_right_right enters select mode, the same click the back test uses to show title_b.
        activity.findViewById(R.id.title_right_right).performClick();
        tapPhoto(0);
        assertEquals("1 Photos Selected", ((TextView) activity.findViewById(R.id.title_center_text2)).getText().toString());
        String chosen = day(0).getPhoto().get(0).getImg_url();
        activity.findViewById(R.id.deleted).performClick();
        // Delete opens a popup, and clicking the stay view in the latest popup window confirms it.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.stay).performClick();

        assertFalse(new File(chosen).exists());
        // The chosen path is read back rather than assumed; it must be gone while the other of the
        // two files remains.
        assertTrue(new File(chosen.equals(first.getPath()) ? second.getPath() : first.getPath()).exists());
        assertEquals(1, day(0).getPhoto().size());
        // After the deletion the bottom bar is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom).getVisibility());
    }

    @Test
    public void aScanSavedOnTheLiveScreenIsListedFirst() throws Exception {
        File scans = new File(BravolorConstant.BRAVOLOR_PATH);
        scans.mkdirs();
        File scan = new File(scans, System.currentTimeMillis() + "_b.png");
        try (FileOutputStream out = new FileOutputStream(scan)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // The two album files are set 2 s and 1 s older than the scan, so the scan is the newest
        // of the three and is expected at index 0.
        first.setLastModified(scan.lastModified() - 2000);
        second.setLastModified(scan.lastModified() - 1000);

        openAlbum();
        assertEquals(3, day(0).getPhoto().size());
        assertEquals(scan.getPath(), day(0).getPhoto().get(0).getImg_url());
    }

    @Test
    public void aSelectedPhotoIsUploadedAndTheCloudTabListsIt() {
        openAlbum();
        activity.findViewById(R.id.title_right_right).performClick();
        tapPhoto(1);
        activity.findViewById(R.id.upload).performClick();

        // Upload finishes later, so the test waits for the success toast before reading the
        // server.
        AccountScreenSupport.until(() -> activity.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));
        // The stub must hold exactly one photo record, and it must carry the logged-in user's id.
        List<JSONObject> photos = server.legacy.photos();
        assertEquals(1, photos.size());
        assertEquals(userId, photos.get(0).getString("user_id"));

        activity.findViewById(R.id.title_right).performClick();
        AccountScreenSupport.until(() -> days().getAdapter().getCount() == 1 && day(0).getPhoto().get(0).getImg_url().startsWith("http://"));
        assertEquals(photos.get(0).getString("img_url"), day(0).getPhoto().get(0).getImg_url());
    }

    @Test
    public void backInSelectModeOnlyLeavesSelectMode() {
        openAlbum();
        activity.findViewById(R.id.title_right_right).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_b).getVisibility());

        // onKeyDown is called directly with a back key; in select mode it must swap title_b back
        // to title_a and keep the activity open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(View.GONE, activity.findViewById(R.id.title_b).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_a).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
