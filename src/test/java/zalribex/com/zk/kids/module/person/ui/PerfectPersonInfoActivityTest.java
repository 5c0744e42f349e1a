/*
 * Robolectric tests for the profile completion screen, covering the due date, height and weight
 * units, the nickname, and the head photo. setUp creates an account on CloudServer, then stores a
 * User with that id under "user_personal_info" through SPUtil before the activity is built, so the
 * screen knows whose profile it edits. Each test changes one field, waits with
 * AccountScreenSupport.until for the asynchronous update, and checks the server record, the
 * locally saved User, or both. The photo test follows the chain of started activities: camera,
 * then crop, then upload.
 */
package zalribex.com.zk.kids.module.person.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bravolor.sdk.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.EditNickNameActivity;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PerfectPersonInfoActivityTest {

    private CloudServer server;
    /**
     * The id returned by addAccount. It keys both the server record and the locally saved User.
     */
    private String userId;
    private PerfectPersonInfoActivity activity;

    @Before
    public void setUp() {
        server = AccountScreenSupport.setUp(PerfectPersonInfoActivity.class);
        userId = server.addAccount("mum@example.org", "secret1");
        User user = new User();
        user.setUserId(userId);
        // Saved before the activity is built, so the screen finds it when it is created.
        SPUtil.savaObject(RuntimeEnvironment.getApplication(), "user_personal_info", user);
        activity = Robolectric.buildActivity(PerfectPersonInfoActivity.class).setup().get();
    }

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dueDatePickedInTheDialogIsSavedAndTheFormCanBeLeft() {
        // The complete button stays hidden until the due date has been set.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_complete).getVisibility());

        activity.findViewById(R.id.ll_due_data).performClick();
        // Confirms whatever date the picker shows by default.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tv_sure).performClick();
        // Waits until the childbirth field no longer shows the bind_set placeholder.
        AccountScreenSupport.until(() -> !activity.getString(R.string.bind_set).equals(shown(R.id.childbirth)));

        String bornTime = server.user(userId).getString("bornTime");
        // The server stores the date as four-digit year, then month and day, separated by slashes.
        assertTrue(bornTime, bornTime.matches("\\d{4}/\\d{2}/\\d{2}"));
        // The screen shows month/day first, then the year: substring(5) takes the month and day,
        // and substring(0, 4) the year.
        assertEquals(bornTime.substring(5) + "/" + bornTime.substring(0, 4), shown(R.id.childbirth));
        assertEquals(bornTime, SPUtil.getObject(activity, "user_personal_info", User.class).getBornTime());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_complete).getVisibility());

        activity.findViewById(R.id.tv_complete).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home is started with FLAG_ACTIVITY_CLEAR_TASK, so the profile form is not left behind
        // it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void inchesAndPoundsAreStoredInCentimetresAndKilograms() {
        // what the height and weight dialogs hand back outside Chinese
        activity.getChooseData(4, "63in", 0);
        // The field shows the inches as given, but 63 in × 2.54 is stored on the server as
        // 160.02cm.
        AccountScreenSupport.until(() -> "63in".equals(shown(R.id.height)));
        // The field shows "110lbs", while 110 lb, about 49.895 kg, is stored rounded to two
        // decimals as 49.90kg.
        activity.getChooseData(3, "110lbs", 0);
        AccountScreenSupport.until(() -> "110lbs".equals(shown(R.id.weight)));

        JSONObject stored = server.user(userId);
        assertEquals("160.02cm", stored.getString("height"));
        assertEquals("49.90kg", stored.getString("weight"));
    }

    @Test
    public void nicknameIsEditedOnItsOwnScreen() {
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.ll_nick_name).performClick();

        // Clicking the nickname row starts EditNickNameActivity for a result, passing the
        // account's userId.
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        assertEquals(EditNickNameActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(userId, edit.intent.getStringExtra("userId"));
        // The edited nickname comes back in the "name" extra with result code 1000, and the screen
        // shows it.
        shadow.receiveResult(edit.intent, 1000, new Intent().putExtra("name", "Lily"));

        assertEquals("Lily", shown(R.id.tv_nick_name));
    }

    @Test
    public void photoFromTheCameraIsCroppedUploadedAndLinked() throws Exception {
        // Constant keeps the storage folder of the first test that loaded it; the phone has one
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.MYPATH).getParentFile().toPath());
        // Mounted storage plus the two granted permissions let the camera option proceed without a
        // permission request.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.iv_head).performClick();
        // The options are searched under the dialog's content view, since clickText walks nested
        // groups.
        ViewGroup options = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        clickText(options, activity.getString(R.string.From_Camera));

        // the camera writes into the app's file through the FileProvider
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        // The camera is asked to write to a content URI from the app's FileProvider authority.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("zalribex.com.zk.kids.fileprovider", output.getAuthority());
        // Writes the file at Constant.ICON that the camera would have produced through that URI.
        File photo = new File(Constant.ICON);
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        // The result carries no data; the photo is read from the file.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // Crop is started on the same URI the camera wrote to.
        assertEquals(output, crop.intent.getData());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

        // The local photo file is deleted once the upload is done, so its removal marks the end of
        // the upload.
        AccountScreenSupport.until(() -> !photo.exists());
        AccountScreenSupport.until(() -> {
            User saved = SPUtil.getObject(activity, "user_personal_info", User.class);
            return saved.getHeadImageUrl() != null;
        });
        // The server keeps the object name, which must exist under the "sample-bucket/" prefix.
        // The saved User keeps a link on the server's URL that contains that name.
        String objectName = server.user(userId).getString("headImageUrl");
        assertTrue(objectName, server.objects().containsKey("sample-bucket/" + objectName));
        String link = SPUtil.getObject(activity, "user_personal_info", User.class).getHeadImageUrl();
        assertTrue(link, link.startsWith(server.url()) && link.contains(objectName));
    }

    /**
     * Depth-first search through group's descendants that clicks a TextView whose text equals text
     * exactly.
     */
    private static void clickText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                child.performClick();
                return;
            } else if (child instanceof ViewGroup) {
                clickText((ViewGroup) child, text);
            }
        }
    }
}
