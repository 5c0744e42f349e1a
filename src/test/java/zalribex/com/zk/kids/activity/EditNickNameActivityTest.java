/*
 * Checks editing the nickname. setUp adds a cloud account and saves a User with nickname Mum under
 * user_personal_info, and open passes the id and the current name as extras. Saving a valid name
 * is checked in three places: the cloud record, the result handed back and the saved User. Empty
 * or overlong names must be refused with a toast, without any request.
 */
package zalribex.com.zk.kids.activity;

import android.content.Intent;
import android.widget.EditText;

import com.bravolor.sdk.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditNickNameActivityTest {

    private CloudServer server;
    private String userId;

    @Before
    public void setUp() {
        server = AccountScreenSupport.setUp(EditNickNameActivity.class);
        userId = server.addAccount("mum@example.org", "secret1");
        User user = new User();
        user.setUserId(userId);
        user.setNickName("Mum");
        // The saved User is seeded with the old name so that the test can see it rewritten after a
        // save.
        SPUtil.savaObject(RuntimeEnvironment.getApplication(), "user_personal_info", user);
    }

    private EditNickNameActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNickNameActivity.class)
                .putExtra("userId", userId).putExtra("user_nick_name", "Mum");
        return Robolectric.buildActivity(EditNickNameActivity.class, intent).setup().get();
    }

    @Test
    public void savedNicknameReachesTheCloudAndComesBack() {
        final EditNickNameActivity activity = open();
        EditText edit = (EditText) activity.findViewById(R.id.edittext);
        // The editor starts with the name passed in the extra.
        assertEquals("Mum", edit.getText().toString());

        edit.setText("Lily");
        activity.findViewById(R.id.title_right).performClick();
        // The save goes to the server, so the checks wait until the screen finishes.
        AccountScreenSupport.until(activity::isFinishing);

        assertEquals("Lily", server.user(userId).getString("nickName"));
        // The caller receives result code 1000, with the new name in the name extra.
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertEquals("Lily", shadowOf(activity).getResultIntent().getStringExtra("name"));
        assertEquals("Lily", SPUtil.getObject(activity, "user_personal_info", User.class).getNickName());
    }

    @Test
    public void emptyOrOverlongNicknameIsRefusedWithoutAsking() {
        EditNickNameActivity activity = open();
        EditText edit = (EditText) activity.findViewById(R.id.edittext);

        edit.setText("");
        activity.findViewById(R.id.title_right).performClick();
        assertEquals(activity.getString(R.string.nick_name_hiht1), ShadowToast.getTextOfLatestToast());

        // A name of 21 letters is refused as overlong; this test shows only that 21 is over the
        // limit, not where the limit lies.
        edit.setText("abcdefghijklmnopqrstu");
        activity.findViewById(R.id.title_right).performClick();
        assertEquals(activity.getString(R.string.nick_name_hiht2), ShadowToast.getTextOfLatestToast());

        assertFalse(activity.isFinishing());
        // The cloud record still has no nickname, because neither tap sent a request.
        assertNull(server.user(userId).getString("nickName"));
    }
}
