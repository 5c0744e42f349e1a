package zalribex.com.zk.kids.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    public void aNewNicknameIsSavedOnTheServer() {
        CloudServer server = AccountScreenSupport.setUp(MyInfoActivity.class);
        final String userId = server.addAccount("13800000000", "abc123");
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).commit();
        final MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // the wait dialog closes once the server's profile is shown
        AccountScreenSupport.until(() -> !ShadowDialog.getLatestDialog().isShowing());

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.name_edit).performClick();
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        assertEquals(EditNickNameActivity.class.getName(), edit.intent.getComponent().getClassName());
        shadow.receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("name", "Mia"));

        AccountScreenSupport.until(() -> "Mia".equals(server.user(userId).getString("nickName")));
        AccountScreenSupport.until(() -> "Mia".equals(Preferences.getNickName()));
        assertEquals("Mia", ((TextView) activity.findViewById(R.id.nick_name)).getText().toString());
    }
}
