/*
 * Checks which screen the launcher opens on start, with one case per stored state. With nothing
 * stored it must open the welcome pages. With IS_FIRST cleared and no user it must open the login
 * choice screen, and with a saved user as well it must open home. Each case builds a fresh
 * launcher and takes the one activity it started from the shadow.
 */
package zalribex.com.zk.kids.module.welcome.ui;

import android.content.Intent;

import com.bravolor.sdk.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalribex.com.zk.kids.activity.SelectLoginActivity;
import zalribex.com.zk.kids.constant.OtherFinals;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.utils.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the launcher and returns the screen it opened; the launcher itself closes. */
    private String launch() {
        // setup() drives create, start, post-create, resume and visible, so any navigation done in
        // those callbacks has already happened when get() returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getNextStartedActivity gives null when nothing was started, so a missing start fails at
        // getComponent below with a NullPointerException, not an assertion message.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void theFirstStartOpensTheWelcomePages() {
        assertEquals(WelcomeActivity.class.getName(), launch());
    }

    @Test
    public void aStartWithoutAStoredUserOpensTheEntryScreen() {
        // IS_FIRST stored as false skips the welcome branch; Robolectric clears shared preferences
        // between tests, so this store does not reach the other cases.
        SPUtil.saveBoolean(RuntimeEnvironment.getApplication(), OtherFinals.IS_FIRST, false);
        assertEquals(SelectLoginActivity.class.getName(), launch());
    }

    @Test
    public void aStartWithAStoredUserOpensHome() {
        SPUtil.saveBoolean(RuntimeEnvironment.getApplication(), OtherFinals.IS_FIRST, false);
        User user = new User();
        // Only the user id is filled in, and the test expects a stored user with just that to be
        // enough to reach home.
        user.setUserId("7");
        SPUtil.savaObject(RuntimeEnvironment.getApplication(), OtherFinals.USER_PERSONAL_INFO, user);
        assertEquals(MainActivity.class.getName(), launch());
    }
}
