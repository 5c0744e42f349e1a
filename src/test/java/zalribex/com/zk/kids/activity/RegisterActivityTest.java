/*
 * Robolectric tests for phone sign-up on the old server, reached through server.legacy of the
 * cloud stub. codeSentTo picks a country code, asks for a code and waits for the button countdown.
 * fill types the code and both passwords, ticks the agreement box and submits. The success test
 * then reads the code the server recorded and checks the home screen, the "user" preferences and
 * the cached user. The failure test checks the two local refusals and that no account was created.
 */
package zalribex.com.zk.kids.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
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
import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Phone sign-up against the old server: the app makes the code, the server records and "sends" it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private CloudServer server;

    @Before
    public void setUp() {
        server = AccountScreenSupport.setUp(RegisterActivity.class);
    }

    /** Chooses the country code, asks for a code for the phone number and waits until it is sent. */
    private RegisterActivity codeSentTo(String countryCode, String phone) {
        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.country_num).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CountryPhoneListActivity.class.getName(), pick.getComponent().getClassName());
        // Stands in for the country list's answer with a RESULT_OK and the chosen code.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("countryNumber", countryCode));

        ((EditText) activity.findViewById(R.id.email)).setText(phone);
        activity.findViewById(R.id.btn_code).performClick();
        final TextView button = (TextView) activity.findViewById(R.id.btn_code);
        // The button text ending in "秒" shows the countdown has begun, which the test takes as the
        // code having been sent.
        AccountScreenSupport.until(() -> button.getText().toString().endsWith("秒"));
        return activity;
    }

    /**
     * The agreement box is always ticked, so a refusal can only come from the code or the
     * passwords.
     */
    private static void fill(Activity activity, String code, String password, String again) {
        ((EditText) activity.findViewById(R.id.code)).setText(code);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.password2)).setText(again);
        ((CheckBox) activity.findViewById(R.id.check)).setChecked(true);
        activity.findViewById(R.id.register).performClick();
    }

    @Test
    public void registersAPhoneWithACountryCodeUsingTheSentCode() {
        final RegisterActivity activity = codeSentTo("+44", "7700900123");
        // For a non-+86 code, the sent code is recorded under the full number with its prefix.
        String code = server.legacy.sentCode("+447700900123");
        assertNotNull(code);

        fill(activity, code, "abc123", "abc123");
        AccountScreenSupport.until(activity::isFinishing);

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        String userId = activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", "");
        assertEquals("+447700900123", server.user(userId).getString("phone"));
        // The application-wide user id holds the full phone number.
        assertEquals("+447700900123", MyApplication.getInstance().userID);
        // home reads the signed-in user from "user_personal_info"
        assertEquals(userId, SPUtil.getObject(activity, "user_personal_info", User.class).getUserId());
        // Home stays open when built from the started intent, so it found the user cached above.
        assertFalse(Robolectric.buildActivity(MainActivity.class, home).setup().get().isFinishing());
    }

    @Test
    public void wrongCodeOrDifferingPasswordsRegisterNothing() {
        final RegisterActivity activity = codeSentTo("+86", "13800000000");
        // For +86 the code is recorded under the bare number.
        String code = server.legacy.sentCode("13800000000");

        // Picks "1001" when the real code is "1000" and "1000" otherwise, so the code entered is
        // always wrong.
        fill(activity, code.equals("1000") ? "1001" : "1000", "abc123", "abc123");
        // The wrong code is refused locally with an immediate toast.
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());

        fill(activity, code, "abc123", "abc124");
        // Same correct code, passwords "abc123" and "abc124" differ, so the mismatch toast is
        // shown.
        assertEquals(activity.getString(R.string.tat_mimafail), ShadowToast.getTextOfLatestToast());

        assertFalse(activity.isFinishing());
        assertEquals(null, server.user("1"));
    }
}
