/*
 * Robolectric tests of the entry screen that chooses between log in and try it. Each test opens
 * the screen through open, which drains the permission request it starts so later checks see only
 * what a click starts. They check the permission request, which login screen opens depending on
 * the saved phone flag, the experience video intent, the offline refusal, and that a LoginFinish
 * event closes the screen.
 */
package zalribex.com.zk.kids.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.Screens;
import zalribex.com.zk.kids.constant.OtherFinals;
import zalribex.com.zk.kids.entity.LoginFinish;
import zalribex.com.zk.kids.module.album.ui.CustomVideoActivity;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectLoginActivityTest {

    @Before
    public void ownTaskIsListed() {
        // Runs before every test, ahead of any screen being built.
        Screens.listOwnTask(SelectLoginActivity.class);
    }

    /** Opens the entry screen; the permission dialog it asks for is set aside. */
    private static SelectLoginActivity open() {
        SelectLoginActivity activity = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        // Each call pops one started intent, so the loop empties the queue and leaves later
        // getNextStartedActivity calls to see only what the test starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the system's permission screen
        }
        return activity;
    }

    @Test
    public void asksForTheMissingPermissionsOnOpening() {
        ShadowActivity.PermissionsRequest request = shadowOf(open()).getLastRequestedPermission();
        // The screen asks for the missing permissions in one request using request code 107.
        assertEquals(107, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void logInOpensEmailLoginOrThePhoneLoginUsedLast() {
        SelectLoginActivity activity = open();
        activity.findViewById(R.id.textview_login).performClick();
        assertEquals(LoginEmailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The flag is read at click time, so the same screen now opens phone login.
        SPUtil.saveBoolean(activity, OtherFinals.IS_PHONE_LOGIN, true);
        activity.findViewById(R.id.textview_login).performClick();
        assertEquals(LoginPhoneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tryItPlaysTheExperienceVideoSideways() {
        SelectLoginActivity activity = open();
        activity.findViewById(R.id.textview_taste).performClick();

        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(Constant.sVIDEO_USER_EXPERIENCE_URL, video.getStringExtra(CustomVideoActivity.sVIDEO_URL));
        // The horizontal extra must be true for the video to play sideways; false is the default
        // here, so a missing extra fails.
        assertTrue(video.getBooleanExtra(CustomVideoActivity.sSETTING_HORIZONTAL, false));
    }

    @Test
    public void tryItWithoutANetworkOnlySaysSo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SelectLoginActivity activity = open();
        activity.findViewById(R.id.textview_taste).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.network_erro_hiht), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFinishedLoginClosesTheEntryScreen() {
        SelectLoginActivity activity = open();
        // EventBus delivers on the posting thread here, so the screen is finishing as soon as post
        // returns.
        EventBus.getDefault().post(new LoginFinish());
        assertTrue(activity.isFinishing());
    }
}
