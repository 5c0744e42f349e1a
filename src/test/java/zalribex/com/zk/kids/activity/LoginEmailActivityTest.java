/*
 * Robolectric tests for the e-mail login screen, run against the cloud stub that
 * AccountScreenSupport.setUp prepares for each test. Each test seeds accounts on that stub and
 * submits credentials through AccountScreenSupport.submitLogIn. Where the server must answer, the
 * test waits with until before checking the next screen started and what SPUtil cached under
 * "user_personal_info" and "is_phone_login". Checks that the screen makes itself come right after
 * the click, with no wait, while wrong-password refusals and successful logins are awaited.
 */
package zalribex.com.zk.kids.activity;

import android.content.Intent;

import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.entity.User;
import com.bravolor.sdk.manager.BravolorCloudManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.module.login.ui.RegisterEmailActivity;
import zalribex.com.zk.kids.module.person.ui.PerfectPersonInfoActivity;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginEmailActivityTest {

    private CloudServer server;

    @Before
    public void setUp() {
        server = AccountScreenSupport.setUp(LoginEmailActivity.class);
    }

    @Test
    public void newAccountLogsInAndGoesOnToTheProfileForm() {
        // The id the server hands back is kept so the cached user can be matched to this account.
        String userId = server.addAccount("mum@example.org", "secret1");

        final LoginEmailActivity activity = AccountScreenSupport.submitLogIn("mum@example.org", "secret1");
        // The login reply arrives asynchronously, so the test waits for the screen to finish
        // before reading what it started.
        AccountScreenSupport.until(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PerfectPersonInfoActivity.class.getName(), next.getComponent().getClassName());
        // The profile form is started with FLAG_ACTIVITY_CLEAR_TASK, which clears the task so Back
        // cannot lead back to the login screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(userId, SPUtil.getObject(activity, "user_personal_info", User.class).getUserId());
        // The default passed is true, so a flag that was never written would fail this check just
        // as a true flag would.
        assertFalse(SPUtil.getBoolean(activity, "is_phone_login", true));
    }

    @Test
    public void accountWithADueDateGoesStraightHomeWithItsHeadImageLink() {
        String userId = server.addAccount("mum@example.org", "secret1");
        // the due date set earlier through the profile form
        User profile = new User();
        profile.setUserId(userId);
        profile.setBornTime("2030/01/01");
        profile.setHeadImageUrl("FetalCamera/head.jpg");
        // A one-element array lets the anonymous callback set a flag that the later lambda can
        // still read.
        final boolean[] stored = new boolean[1];
        // Stores a born time and head image for the account before login, so the login reply
        // carries a profile with a due date.
        BravolorCloudManager.getInstance().updateUser(profile, new RequestResultInterface() {
            @Override
            public void onSuccess(RespMsg respMsg) {
                stored[0] = true;
            }

            @Override
            public void onFailure(String message) {
            }
        });
        // A failure leaves the flag unset, so only a successful update lets the test reach the
        // login.
        AccountScreenSupport.until(() -> stored[0]);

        final LoginEmailActivity activity = AccountScreenSupport.submitLogIn("mum@example.org", "secret1");
        AccountScreenSupport.until(activity::isFinishing);

        // With a born time already on the profile, login skips the profile form and opens home.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        User saved = SPUtil.getObject(activity, "user_personal_info", User.class);
        assertEquals("2030/01/01", saved.getBornTime());
        // the head image is kept as a signed link to the stored object
        String link = saved.getHeadImageUrl();
        // The link itself is the assertion message, so a failed check shows the link that was
        // saved.
        assertTrue(link, link.startsWith(server.url()) && link.contains("FetalCamera/head.jpg") && link.contains("Signature="));
    }

    @Test
    public void malformedEmailOrWrongPasswordIsRefused() {
        server.addAccount("mum@example.org", "secret1");

        // "mum@example" has no dot after the @, and it is refused with a toast that is asserted at
        // once, before any server round trip.
        LoginEmailActivity activity = AccountScreenSupport.submitLogIn("mum@example", "secret1");
        assertEquals(activity.getString(R.string.login_email_error), ShadowToast.getTextOfLatestToast());

        activity = AccountScreenSupport.submitLogIn("mum@example.org", "");
        assertEquals(activity.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());

        // A well-formed but wrong password needs the server's answer, so the toast is awaited
        // rather than asserted.
        final LoginEmailActivity wrong = AccountScreenSupport.submitLogIn("mum@example.org", "secret2");
        AccountScreenSupport.until(() -> wrong.getString(R.string.login_password_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        // A refused login leaves no user cached.
        assertNull(SPUtil.getObject(wrong, "user_personal_info", User.class));
    }

    @Test
    public void linksOpenEmailRegistrationAndPhoneLogin() {
        LoginEmailActivity activity = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();

        activity.findViewById(R.id.tv_register).performClick();
        assertEquals(RegisterEmailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Switching to phone login also finishes this screen. Opening registration is not checked
        // for this.
        activity.findViewById(R.id.tv_switch).performClick();
        assertEquals(LoginPhoneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
