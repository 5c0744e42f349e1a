/*
 * Robolectric tests of the forum post screen against the cloud stub. Each test adds one post,
 * caches a user with signIn and opens the post by its id, waiting for the title to load. One test
 * checks the shown post and that a like is stored and counted. The other checks that a like sent
 * with an empty user id stores nothing and that a later signed-in like is the only one counted.
 */
package zalribex.com.zk.kids.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravolor.sdk.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One forum post: shown from the cloud, liked by the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class TeachingActivityTest {

    private CloudServer server;
    /**
     * Id the server gave the post added in setUp; passed to the screen and used to read the post
     * back.
     */
    private int post;

    @Before
    public void setUp() {
        server = AccountScreenSupport.setUp(TeachingActivity.class);
        post = server.addBbs("Reading the first scan", "classroom", "<p>Look for the head first.</p>");
    }

    /**
     * Caches a user holding only an id under "user_personal_info"; the screen takes the liking
     * user from there at click time.
     */
    private void signIn(String userId) {
        User user = new User();
        user.setUserId(userId);
        SPUtil.savaObject(RuntimeEnvironment.getApplication(), "user_personal_info", user);
    }

    private TeachingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeachingActivity.class)
                .putExtra(TeachingActivity.ACTION_WEB_ID, post);
        final TeachingActivity activity = Robolectric.buildActivity(TeachingActivity.class, intent).setup().get();
        // The post loads asynchronously; its title appearing means all fields are filled.
        AccountScreenSupport.until(() -> text(activity, R.id.tv_title).equals("Reading the first scan"));
        return activity;
    }

    private static String text(TeachingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePostAndALikeIsStoredAndCounted() {
        signIn(server.addAccount("mum@example.org", "secret1"));
        final TeachingActivity activity = open();

        assertEquals(activity.getString(R.string.app_teaching_image_recognition), text(activity, R.id.title));
        // Opening the post once counts one read.
        assertEquals(activity.getString(R.string.app_teaching_read) + "1", text(activity, R.id.tv_read));
        assertEquals("0", text(activity, R.id.tv_thumbs_up));
        WebView web = (WebView) activity.findViewById(R.id.web);
        // The post body is given to the web view as data with a base URL.
        assertEquals("<p>Look for the head first.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        activity.findViewById(R.id.iv_thumbs_up).performClick();
        // The like count updates only after the server accepts the like.
        AccountScreenSupport.until(() -> text(activity, R.id.tv_thumbs_up).equals("1"));
        JSONArray comments = server.bbs(post).getJSONArray("comments");
        assertEquals(1, comments.size());
        assertEquals(2, comments.getJSONObject(0).getIntValue("type"));
        // An accepted like also switches the icon to the filled drawable.
        assertEquals(shadowOf(activity.findViewById(R.id.iv_thumbs_up).getBackground()).getCreatedFromResId(),
                R.drawable.app_teaching_thumbs_ups);
    }

    @Test
    public void aLikeTheCloudRefusesIsNotStored() {
        // An empty id is cached, so the first like goes out without a user.
        signIn("");
        final TeachingActivity activity = open();

        // the cached user has no id: the cloud refuses the like
        activity.findViewById(R.id.iv_thumbs_up).performClick();
        // then a signed-in user likes the post; only that like is stored and counted
        String userId = server.addAccount("dad@example.org", "secret1");
        // Replaces the cached user before the second click; the screen reads it again on that
        // click.
        signIn(userId);
        activity.findViewById(R.id.iv_thumbs_up).performClick();
        AccountScreenSupport.until(() -> text(activity, R.id.tv_thumbs_up).equals("1"));

        JSONArray comments = server.bbs(post).getJSONArray("comments");
        assertEquals(1, comments.size());
        // The one stored like belongs to the user cached at the second click.
        assertEquals(userId, ((JSONObject) comments.get(0)).getString("userId"));
        assertTrue(text(activity, R.id.tv_thumbs_up).equals("1"));
    }
}
