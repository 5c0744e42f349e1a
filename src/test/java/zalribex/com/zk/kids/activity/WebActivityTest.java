/*
 * Opens WebActivity on a bundled asset page with a given title. The tests check the title bar, the
 * WebView's loaded URL and JavaScript setting, the back icon, and that MyApplication.exitApp
 * finishes the screen. Each test builds a fresh activity through open, after the @Before step has
 * put one fake running task on the shadow ActivityManager.
 */
package zalribex.com.zk.kids.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** On a phone the app's own task is always listed; BaseActivity logs its top activity. */
    @Before
    public void ownTaskIsListed() {
        // Only topActivity is filled in; the shadow returns this single task as the running-task
        // list.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), WebActivity.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * Both extras use WebActivity's own key constants, and setup runs the activity through resume
     * so the page is loaded by the time this returns.
     */
    private WebActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.ACTION_WEB_URL, "file:///android_asset/html/en_US/user_agreement.html")
                .putExtra(WebActivity.ACTION_WEB_TITLE, "Privacy and service agreement");
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void opensTheGivenPageUnderTheGivenTitle() {
        WebActivity activity = open();

        assertEquals("Privacy and service agreement",
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.web);
        // getLastLoadedUrl records the URL passed to loadUrl without fetching it, so the asset
        // file is never read here.
        assertEquals("file:///android_asset/html/en_US/user_agreement.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void backIconClosesTheScreen() {
        WebActivity activity = open();
        activity.findViewById(R.id.back_icon).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theScreenRegistersWithTheAppSoExitAppClosesIt() {
        WebActivity activity = open();
        // exitApp is called on the application singleton, so the screen finishing shows it was
        // recorded by the application while it was being created.
        MyApplication.getInstance().exitApp();
        assertTrue(activity.isFinishing());
    }
}
