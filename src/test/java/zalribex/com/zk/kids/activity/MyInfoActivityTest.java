/*
 * Robolectric test of the personal info screen for a signed-in account on the cloud stub. It edits
 * the nickname through the real nickname editor, passing that editor's result back by hand. It
 * sets a birth date through the screen's choice handler, then answers a crop request with no
 * picture. After each change it checks the server record, the Preferences cache and the shown
 * rows. The edits share one screen and run in order, each awaiting the server before the next.
 */
package zalribex.com.zk.kids.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

    @Test
    public void aNewNicknameAndBirthDateAreSavedOnTheServer() {
        CloudServer server = AccountScreenSupport.setUp(MyInfoActivity.class);
        // logIn returns the signed-in user's id, used to read that user's record from the server.
        final String userId = AccountScreenSupport.logIn(server, "mum@example.com", "abc123");
        final MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // the wait dialog closes once the server's profile is shown
        AccountScreenSupport.until(() -> !ShadowDialog.getLatestDialog().isShowing());

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.name_edit).performClick();
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        // The editor is built from the very intent the info screen started, so it sees whatever
        // extras that screen sent.
        EditNickNameActivity editor = Robolectric.buildActivity(EditNickNameActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.edittext)).setText("Mia");
        editor.findViewById(R.id.title_right).performClick();
        // The editor finishes only after its save is handled, and only then are its result code
        // and intent set.
        AccountScreenSupport.until(editor::isFinishing);
        Intent result = shadowOf(editor).getResultIntent();
        // Delivers the editor's answer to the info screen as Android would on return.
        shadow.receiveResult(edit.intent, shadowOf(editor).getResultCode(), result);

        // Preferences is written after the server save, so waiting on it also covers the server
        // write.
        AccountScreenSupport.until(() -> "Mia".equals(Preferences.getNickName()));
        assertEquals("Mia", server.user(userId).getString("nickName"));
        assertEquals("Mia", ((TextView) activity.findViewById(R.id.nick_name)).getText().toString());
        // rows never set still show their prompt, which is not sent or kept as a value
        assertEquals(activity.getString(R.string.bind_set), ((TextView) activity.findViewById(R.id.weight)).getText().toString());
        assertEquals("", server.user(userId).getString("weight"));
        assertEquals("", Preferences.getWeight());

        // Hands the date straight to getChooseData instead of going through a picker dialog.
        activity.getChooseData(1, "1990/02/03", 0);
        AccountScreenSupport.until(() -> "1990/02/03".equals(Preferences.getBrith()));
        assertEquals("1990/02/03", server.user(userId).getString("birthday"));

        // a crop app that answers without the cropped picture leaves the profile as it was
        activity.startPhotoZoom(Uri.parse("content://media/external/images/media/1"));
        // The answer carries only an aspectX extra and no cropped picture.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("aspectX", 1));
        // With no picture the head image field on the server stays null.
        assertEquals(null, server.user(userId).getString("headImageUrl"));
    }
}
