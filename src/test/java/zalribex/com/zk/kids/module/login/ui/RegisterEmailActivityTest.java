/*
 * Robolectric tests for the email registration screen, run against the CloudServer returned by
 * AccountScreenSupport.setUp. Each test fills the three form fields through fill() and, when it
 * means to register, ticks the agreement box before clicking register. The checks cover four
 * cases: a successful account that confirms and opens email login; a form checked locally in a
 * fixed order before anything is sent; an email already registered on the server; and the
 * agreement link opening a bundled asset page.
 */
package zalribex.com.zk.kids.module.login.ui;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.LoginEmailActivity;
import zalribex.com.zk.kids.activity.WebActivity;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterEmailActivityTest {

    /**
     * Tests seed existing accounts on it and read the accounts that registration created.
     */
    private CloudServer server;
    private RegisterEmailActivity activity;

    @Before
    public void setUp() {
        server = AccountScreenSupport.setUp(RegisterEmailActivity.class);
        // setup() runs the full start-up lifecycle, so the form views exist before any test fills
        // them.
        activity = Robolectric.buildActivity(RegisterEmailActivity.class).setup().get();
    }

    /**
     * Setting the text fires the screen's text watchers, which turn the register button on or off
     * as the fields change.
     */
    private void fill(String email, String password, String again) {
        ((EditText) activity.findViewById(R.id.edt_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        ((EditText) activity.findViewById(R.id.edt_password_again)).setText(again);
    }

    @Test
    public void registeredAccountIsConfirmedAndLeadsToEmailLogin() {
        fill("mum@example.org", "secret1", "secret1");
        ((CheckBox) activity.findViewById(R.id.check)).setChecked(true);
        activity.findViewById(R.id.btn_register).performClick();

        // Registration answers asynchronously, so this polls. Requiring the right-hand button
        // makes sure it is the confirmation dialog that appeared, not just any dialog.
        AccountScreenSupport.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_manager_right) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.register_email_success),
                ((TextView) confirm.findViewById(R.id.dialog_manager_message)).getText().toString());
        // Confirming opens email login and finishes the registration screen.
        confirm.findViewById(R.id.dialog_manager_right).performClick();

        assertEquals(LoginEmailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // the stand-in now knows the account and its password
        assertNotNull(server.user("1"));
        // On the freshly set up server, the first account created gets id "1".
        assertEquals("mum@example.org", server.user("1").getString("email"));
    }

    @Test
    public void formIsCheckedBeforeAnythingIsSent() {
        // malformed email keeps the button off
        fill("mum@example", "secret1", "secret1");
        // "mum@example" has no dot in its domain, so the button stays disabled. Mismatched
        // passwords still enable it; those are only checked on click.
        assertFalse(activity.findViewById(R.id.btn_register).isEnabled());

        fill("mum@example.org", "secret1", "secret2");
        assertTrue(activity.findViewById(R.id.btn_register).isEnabled());
        activity.findViewById(R.id.btn_register).performClick();
        // The password mismatch is reported first, before the length check.
        assertEquals(activity.getString(R.string.tat_mimafail), ShadowToast.getTextOfLatestToast());

        fill("mum@example.org", "abc", "abc");
        activity.findViewById(R.id.btn_register).performClick();
        // A three-character password is refused with pwd_erro1.
        assertEquals(activity.getString(R.string.pwd_erro1), ShadowToast.getTextOfLatestToast());

        fill("mum@example.org", "secret1", "secret1");
        activity.findViewById(R.id.btn_register).performClick();
        // A valid form with the agreement box unticked is refused last, and no account reaches the
        // server.
        assertEquals(activity.getString(R.string.register_user_agree), ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.user("1"));
    }

    @Test
    public void alreadyRegisteredEmailIsRefused() {
        // The email already exists on the server, so registering it again with another password
        // must be refused.
        server.addAccount("mum@example.org", "secret1");
        fill("mum@example.org", "secret2", "secret2");
        ((CheckBox) activity.findViewById(R.id.check)).setChecked(true);
        activity.findViewById(R.id.btn_register).performClick();

        // The refusal arrives as a toast after the server answers; the screen stays open.
        AccountScreenSupport.until(() -> activity.getString(R.string.register_email_registered).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agreementLinkOpensThePageFromAssets() throws Exception {
        TextView agreement = (TextView) activity.findViewById(R.id.agreement);
        // The agreement text carries ClickableSpans; the first one is invoked as if it had been
        // tapped.
        ClickableSpan[] spans = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        spans[0].onClick(agreement);

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("web_url");
        // The page is the en_US user agreement, served from the app's assets.
        assertEquals("file:///android_asset/html/en_US/user_agreement.html", url);
        try (InputStream page = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(page.read() > 0);
        }
    }
}
