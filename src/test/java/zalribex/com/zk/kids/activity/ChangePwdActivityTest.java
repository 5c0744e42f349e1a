/*
 * Changes the password on the change-password screen, then checks through the cloud SDK's phone
 * log-in which password the account accepts. setUp creates the account on the cloud server and
 * stores its id and phone number in the user preferences. submit fills the three fields and taps
 * the title's right button. phoneLogin calls the SDK directly and waits on the main looper for its
 * reply.
 */
package zalribex.com.zk.kids.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.manager.BravolorCloudManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.R;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Changing the password on the old server changes it for the same cloud account. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

    private CloudServer server;

    @Before
    public void setUp() {
        server = AccountScreenSupport.setUp(ChangePwdActivity.class);
        String userId = server.addAccount("13800000000", "abc123");
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("user_name", "13800000000").commit();
    }

    /** The cloud log-in the phone log-in screen makes; returns its error code (0 = logged in). */
    private static int phoneLogin(String password) {
        // A one-slot array lets the anonymous callback hand its reply back to the waiting method.
        final RespMsg[] reply = new RespMsg[1];
        BravolorCloudManager.getInstance().loginByPhone("13800000000", password, new RequestResultInterface() {
            @Override
            public void onSuccess(RespMsg respMsg) {
                reply[0] = respMsg;
            }

            @Override
            public void onFailure(String message) {
                // onFailure means no reply came at all; a rejected password still arrives through
                // onSuccess, carrying an error code.
                throw new AssertionError(message);
            }
        });
        // The reply is delivered through the main looper, which until turns; the wait fails after
        // 10 s.
        AccountScreenSupport.until(() -> reply[0] != null);
        // 0 means logged in; these tests expect -2 for a refused password.
        return reply[0].getErrorcode();
    }

    private static void submit(Activity activity, String old, String password, String again) {
        ((EditText) activity.findViewById(R.id.old_pass)).setText(old);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.password2)).setText(again);
        activity.findViewById(R.id.title_right).performClick();
    }

    @Test
    public void changedPasswordLogsIn() {
        final ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        submit(activity, "abc123", "new456", "new456");
        // The change goes to the server, so the success toast is read only after the screen
        // finishes.
        AccountScreenSupport.until(activity::isFinishing);
        assertEquals(activity.getString(R.string.tat_mimasucess), ShadowToast.getTextOfLatestToast());

        assertEquals(0, phoneLogin("new456"));
        // After the change, the old password is refused.
        assertEquals(-2, phoneLogin("abc123"));
    }

    @Test
    public void wrongOldPasswordOrDifferingNewOnesChangeNothing() {
        final ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // Differing new passwords are refused with no request, so the toast is read at once.
        submit(activity, "abc123", "new456", "new457");
        assertEquals(activity.getString(R.string.tat_mimafail), ShadowToast.getTextOfLatestToast());

        submit(activity, "wrong1", "new456", "new456");
        // A wrong old password is only detected by the server, so the wait is for its toast to
        // appear.
        AccountScreenSupport.until(() -> activity.getString(R.string.tat_yuanmima).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // Neither attempt changed the account, so the original password still logs in.
        assertEquals(0, phoneLogin("abc123"));
    }
}
