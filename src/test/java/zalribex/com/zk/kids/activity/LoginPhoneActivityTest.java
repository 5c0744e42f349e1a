/*
 * Robolectric tests for the phone login screen against the cloud stub from
 * AccountScreenSupport.setUp. One test picks a country code by feeding the picker's result back by
 * hand, then logs in. The other walks an empty form, an unknown number and a known number in turn
 * on one screen. A successful login is recognised by the screen finishing, after which the cached
 * user and the "is_phone_login" flag are checked.
 */
package zalribex.com.zk.kids.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bravolor.sdk.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.person.ui.PerfectPersonInfoActivity;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginPhoneActivityTest {

    private CloudServer server;

    @Before
    public void setUp() {
        server = AccountScreenSupport.setUp(LoginPhoneActivity.class);
    }

    @Test
    public void phoneWithAChosenCountryCodeLogsIn() {
        // The account is stored under the full international number, country code included.
        String userId = server.addAccount("+447700900123", "secret1");
        final LoginPhoneActivity activity = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.country_num).performClick();
        // Tapping the code label starts the country list for a result. The test answers it itself
        // below.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CountryPhoneListActivity.class.getName(), pick.getComponent().getClassName());
        // Returns RESULT_OK with the "countryNumber" extra, as the country list would, and the
        // label then shows it.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("countryNumber", "+44"));
        assertEquals("+44", ((TextView) activity.findViewById(R.id.country_num)).getText().toString());

        ((EditText) activity.findViewById(R.id.edt_phone)).setText("7700900123");
        ((EditText) activity.findViewById(R.id.edt_password)).setText("secret1");
        // Login joins the chosen code and the typed number, "+44" + "7700900123" =
        // "+447700900123", which matches the account added above.
        activity.findViewById(R.id.btn_login).performClick();
        AccountScreenSupport.until(activity::isFinishing);

        assertEquals(PerfectPersonInfoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(userId, SPUtil.getObject(activity, "user_personal_info", User.class).getUserId());
        // The default is false here, so only a stored true passes.
        assertTrue(SPUtil.getBoolean(activity, "is_phone_login", false));
    }

    @Test
    public void unknownPhoneIsRefused() {
        server.addAccount("13800000000", "secret1");
        final LoginPhoneActivity activity = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();

        // Both fields are still empty, so the phone check fails first and its toast is shown
        // without a server call.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.login_phone_empty), ShadowToast.getTextOfLatestToast());

        // +86 numbers are kept without the code
        ((EditText) activity.findViewById(R.id.edt_phone)).setText("13900000000");
        ((EditText) activity.findViewById(R.id.edt_password)).setText("secret1");
        activity.findViewById(R.id.btn_login).performClick();
        // "13900000000" has no account, so the server's refusal is awaited as a toast.
        AccountScreenSupport.until(() -> activity.getString(R.string.login_account_not_exist).equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.edt_phone)).setText("13800000000");
        // Only the number changes; the password typed earlier stays and now matches the account.
        activity.findViewById(R.id.btn_login).performClick();
        AccountScreenSupport.until(activity::isFinishing);
    }
}
