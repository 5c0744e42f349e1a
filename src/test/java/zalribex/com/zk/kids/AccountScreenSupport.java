package zalribex.com.zk.kids;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import zalribex.com.zk.kids.activity.LoginEmailActivity;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set-up shared by the account screen tests: the app's own task, the cloud stand-in, waiting. */
public final class AccountScreenSupport {

    public interface Condition {
        boolean met();
    }

    private AccountScreenSupport() {
    }

    /** Lists the app's own task (BaseActivity logs its top activity) and starts a clean cloud. */
    public static CloudServer setUp(Class<?> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), screen);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        CloudServer server = CloudServer.shared();
        server.reset();
        return server;
    }

    /** Turns the main looper until the condition holds (at most 10 s). */
    public static void until(Condition condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the e-mail log-in screen, fills it in and taps log in; gives the screen. */
    public static LoginEmailActivity submitLogIn(String email, String password) {
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Signs in with e-mail as a user does, through the log-in screen; gives the user's id. */
    public static String logIn(CloudServer server, String email, String password) {
        String userId = server.addAccount(email, password);
        LoginEmailActivity login = submitLogIn(email, password);
        until(login::isFinishing);
        return userId;
    }
}
