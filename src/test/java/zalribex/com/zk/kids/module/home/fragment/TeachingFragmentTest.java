/*
 * Robolectric tests of TeachingFragment, hosted in a plain FragmentActivity and run against the
 * cloud stub. setUp adds two posts, one in "classroom" and one in "video", and keeps their ids.
 * One test adds a comment through the SDK's cloud manager before the fragment loads, then checks
 * the second row's title and count, the number of tabs, and that tapping the row opens
 * TeachingActivity for that post. The other test narrows the list to one post with a tab, empties
 * it with a search that matches nothing, and clears the search again.
 */
package zalribex.com.zk.kids.module.home.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.Bbs;
import com.bravolor.sdk.entity.BbsComment;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.manager.BravolorCloudManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.TeachingActivity;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The teaching tab: posts listed from the cloud, tabs, search, opening a post. */
@RunWith(RobolectricTestRunner.class)
public class TeachingFragmentTest {

    private CloudServer server;
    private int scanPost;
    private int videoPost;

    @Before
    public void setUp() {
        server = AccountScreenSupport.setUp(FragmentActivity.class);
        // addBbs returns the int id that the tests later compare with the intent extra and the
        // adapter item.
        scanPost = server.addBbs("Reading the first scan", "classroom", "<p>scan</p>");
        videoPost = server.addBbs("How to hold the probe", "video", "<p>video</p>");
    }

    private View open(FragmentActivity activity) {
        TeachingFragment fragment = new TeachingFragment();
        // commitNow attaches the fragment synchronously, so getView has a view to return straight
        // away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static int rows(View root) {
        // The count is read from the adapter each time, so the helper can be polled inside until.
        return ((ListView) root.findViewById(R.id.list_view)).getAdapter().getCount();
    }

    @Test
    public void listsThePostsWithTheirLikesAndOpensTheTappedOne() {
        BbsComment like = new BbsComment();
        like.setBbsId(videoPost);
        // A type-2 comment on the video post by a fresh account. The row is later expected to show
        // "1" in its thumbs-up field.
        like.setType(2);
        like.setUserId(server.addAccount("mum@example.org", "secret1"));
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read. The fragment is opened only after the success callback, so the comment is already
        // on the server when the list loads.
        final boolean[] liked = new boolean[1];
        BravolorCloudManager.getInstance().addBbsComment(like, new RequestResultInterface() {
            @Override
            public void onSuccess(RespMsg respMsg) {
                liked[0] = true;
            }

            @Override
            public void onFailure(String message) {
            }
        });
        AccountScreenSupport.until(() -> liked[0]);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final View root = open(activity);
        AccountScreenSupport.until(() -> rows(root) == 2);

        ListView list = (ListView) root.findViewById(R.id.list_view);
        // Row 1 is the video post, the second post added in setUp.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("How to hold the probe", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_thumbs_up)).getText().toString());
        // The tab bar is expected to hold four tabs.
        assertEquals(4, ((TabLayout) root.findViewById(R.id.tab_layout)).getTabCount());

        // Position and id are both 1, the row just checked.
        list.performItemClick(row, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeachingActivity.class.getName(), started.getComponent().getClassName());
        // getIntExtra falls back to 0, which no post id here is expected to match.
        assertEquals(videoPost, started.getIntExtra(TeachingActivity.ACTION_WEB_ID, 0));
    }

    @Test
    public void aTabShowsItsCategoryAndASearchWithoutMatchShowsTheEmptyText() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final View root = open(activity);
        AccountScreenSupport.until(() -> rows(root) == 2);

        TabLayout tabs = (TabLayout) root.findViewById(R.id.tab_layout);
        // Tab index 1 narrows the list to the "classroom" post, so one row remains and its item id
        // is scanPost.
        tabs.getTabAt(1).select();
        AccountScreenSupport.until(() -> rows(root) == 1);
        assertEquals(scanPost, ((Bbs) ((ListView) root.findViewById(R.id.list_view)).getAdapter().getItem(0)).getId());

        ((EditText) root.findViewById(R.id.edt_search)).setText("nothing like this");
        final TextView empty = (TextView) root.findViewById(R.id.empty);
        AccountScreenSupport.until(() -> rows(root) == 0 && empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.empty), empty.getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_close).getVisibility());

        // clearing the search lists the tab again
        root.findViewById(R.id.iv_close).performClick();
        AccountScreenSupport.until(() -> rows(root) == 1 && empty.getVisibility() == View.GONE);
        assertEquals(View.GONE, root.findViewById(R.id.iv_close).getVisibility());
    }
}
