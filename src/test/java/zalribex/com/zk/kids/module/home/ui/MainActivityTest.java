/*
 * Tests the home screen against a shared in-process cloud server. Before each test the server is
 * reset, one account is created, and a User carrying its id is saved to preferences along with a
 * cleared first-run flag, so MainActivity starts signed in. Helpers walk the view tree to find tab
 * indicators and side-menu items by title. The tests cover the four tab fragments, the side-menu
 * launches, the update prompt, statistics reports with and without a location, the teaching tab's
 * unread mark and the two-press back exit. Background results are awaited with Screens.idleUntil
 * rather than asserted at once.
 */
package zalribex.com.zk.kids.module.home.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.bravolor.sdk.entity.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.Screens;
import zalribex.com.zk.kids.ShadowAMapLocationClient;
import zalribex.com.zk.kids.activity.MyInfoActivity;
import zalribex.com.zk.kids.activity.SettingActivity;
import zalribex.com.zk.kids.activity.WebActivity;
import zalribex.com.zk.kids.constant.OtherFinals;
import zalribex.com.zk.kids.entity.ViewMsg;
import zalribex.com.zk.kids.fragment.BabyFragment;
import zalribex.com.zk.kids.module.home.fragment.DeviceFragment;
import zalribex.com.zk.kids.module.home.fragment.HomeFragment;
import zalribex.com.zk.kids.module.home.fragment.TeachingFragment;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.view.SlideView.ResideMenuItem;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reset before every test, so that apps, photos or statistics added by one test are not seen
     * by the next.
     */
    private CloudServer cloud;
    /**
     * Id of the account created for this test; it is stored in the saved User and expected back in
     * statistics reports.
     */
    private String userId;

    @Before
    public void loggedIn() {
        Screens.listOwnTask(MainActivity.class);
        // Cleared so that only a test which sets a location gets one; the no-location report test
        // relies on this null.
        ShadowAMapLocationClient.nextLocation = null;
        cloud = CloudServer.shared();
        cloud.reset();
        userId = cloud.addAccount("mum@example.com", "secret1");
        User user = new User();
        user.setUserId(userId);
        user.setEmail("mum@example.com");
        user.setBornTime("2027-03-01");
        // Both values are written before any test builds the activity, so it starts past the
        // first-run path and with a stored user.
        SPUtil.saveBoolean(RuntimeEnvironment.getApplication(), OtherFinals.IS_FIRST, false);
        SPUtil.savaObject(RuntimeEnvironment.getApplication(), OtherFinals.USER_PERSONAL_INFO, user);
    }

    /**
     * setup() takes the activity through create, start and resume, so each test sees a running
     * screen.
     */
    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static FragmentTabHost tabs(MainActivity activity) {
        return (FragmentTabHost) activity.findViewById(R.id.tabhost);
    }

    /** The tab indicators in tab order (their icons' parents). */
    private static List<View> indicators(View view, List<View> found) {
        // Tabs are found through their icons: each view with id icon contributes its parent. The
        // depth-first walk visits children in index order, which keeps the indicators in tab
        // order.
        if (view.getId() == R.id.icon) {
            found.add((View) view.getParent());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                indicators(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Depth-first search for the first ResideMenuItem whose tv_title text equals the given title.
     * It returns null when nothing matches, which makes the caller's performClick throw.
     */
    private static ResideMenuItem menuItem(ViewGroup group, String title) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A ResideMenuItem whose title does not match is still searched below, since it is
            // also a ViewGroup.
            if (child instanceof ResideMenuItem
                    && title.equals(((TextView) child.findViewById(R.id.tv_title)).getText().toString())) {
                return (ResideMenuItem) child;
            }
            if (child instanceof ViewGroup) {
                ResideMenuItem found = menuItem((ViewGroup) child, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each call consumes one recorded launch, so successive calls read the started screens in
     * order. A missing launch fails here with a NullPointerException.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void fourTabsDeviceHomeTeachingBaby() {
        MainActivity activity = open();
        FragmentTabHost host = tabs(activity);
        Class<?>[] expected = {DeviceFragment.class, HomeFragment.class, TeachingFragment.class, BabyFragment.class};
        // Four indicators must exist before the loop switches through tabs 0 to 3.
        assertEquals(4, indicators(host, new ArrayList<View>()).size());
        for (int i = 0; i < expected.length; i++) {
            host.setCurrentTab(i);
            // The tab host commits its fragment switch as a pending transaction; executing it lets
            // the tag lookup find the new fragment.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertEquals(expected[i], activity.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag()).getClass());
        }
    }

    @Test
    public void theSideMenuOpensProfileSettingsAndTheFaq() {
        MainActivity activity = open();
        // Opens the side menu. Items are then located by their localized titles, so the test
        // follows string resource changes.
        activity.setMenuHome();
        assertTrue(activity.resideMenu.isOpened());

        menuItem(activity.resideMenu, activity.getString(R.string.Slide_item1)).performClick();
        assertEquals(MyInfoActivity.class.getName(), started(activity));
        menuItem(activity.resideMenu, activity.getString(R.string.Slide_item3)).performClick();
        assertEquals(SettingActivity.class.getName(), started(activity));
        // The FAQ item opens WebActivity with the common-problem address passed in the web_url
        // extra, so the intent is kept to read both.
        menuItem(activity.resideMenu, activity.getString(R.string.Slide_item4)).performClick();
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(Constant.sCOMMON_PROBLEM, faq.getStringExtra("web_url"));
    }

    @Test
    public void aNewerAppOnTheCloudIsOffered() throws Exception {
        // Registers version code 99, named 9.9 with notes, for this app's package. The prompt's
        // title is expected as "New version " followed by the name, and the message as the notes.
        cloud.setApp(RuntimeEnvironment.getApplication().getPackageName(), 99, "9.9", "Faster scans", new byte[]{1, 2, 3});
        open();
        // The update check completes in the background, so the test waits until a dialog is
        // actually showing before reading it.
        Screens.idleUntil("the update prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("New version 9.9", ((TextView) prompt.findViewById(R.id.dialog_manager_title)).getText().toString());
        assertEquals("Faster scans", ((TextView) prompt.findViewById(R.id.dialog_manager_message)).getText().toString());
    }

    @Test
    public void eachStartReportsStatisticsWithTheLocationFound() throws Exception {
        // Error code 0 marks the location as usable. The expected loginLocation joins country,
        // province, city and district with no separator: China, Guangdong, Shenzhen and Nanshan
        // give ChinaGuangdongShenzhenNanshan.
        AMapLocation fix = new AMapLocation("");
        fix.setErrorCode(0);
        fix.setCountry("China");
        fix.setProvince("Guangdong");
        fix.setCity("Shenzhen");
        fix.setDistrict("Nanshan");
        // Set on the location client shadow before the activity is built, so the location it
        // requests at start is this one.
        ShadowAMapLocationClient.nextLocation = fix;
        open();
        Screens.idleUntil("the statistics report", () -> !cloud.statistics().isEmpty());
        JSONObject report = cloud.statistics().get(0);
        assertEquals(userId, report.getString("userId"));
        assertEquals("Android", report.getString("appType"));
        assertEquals("ChinaGuangdongShenzhenNanshan", report.getString("loginLocation"));
    }

    @Test
    public void withoutALocationTheReportCarriesNone() throws Exception {
        open();
        Screens.idleUntil("the statistics report", () -> !cloud.statistics().isEmpty());
        assertEquals(userId, cloud.statistics().get(0).getString("userId"));
        // With the location left null in setUp, a report is still sent, but its loginLocation
        // value is null.
        assertNull(cloud.statistics().get(0).getString("loginLocation"));
    }

    @Test
    public void unreadBeautifiedPhotosMarkTheTeachingTab() throws Exception {
        // Three beautified photos for this user. The teaching tab is index 2, and its indicator's
        // tabUnread view must become visible once they are found.
        cloud.addBeautifyPhoto(userId, 3);
        MainActivity activity = open();
        final View dot = indicators(tabs(activity), new ArrayList<View>()).get(2).findViewById(R.id.tabUnread);
        Screens.idleUntil("the unread mark", () -> dot.getVisibility() == View.VISIBLE);

        // The GONE check follows immediately, with no idling, after posting show_hot_point with
        // false.
        EventBus.getDefault().post(new ViewMsg("show_hot_point", false));
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void backReturnsToTheFirstTabThenExitsOnASecondPress() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A second screen registered with the application, so that closing the other screens on
        // exit can be observed.
        MyApplication.addActivity(other);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        tabs(activity).setCurrentTab(2);
        // From a tab other than the first, back only returns to tab 0.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, tabs(activity).getCurrentTab());

        // On tab 0 the first press shows the double_click_out toast and keeps the activity; the
        // next press finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.double_click_out), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        // After destroy, the test waits for the other registered screen to start finishing.
        controller.pause().stop().destroy();
        Screens.idleUntil("the app to close its other screens", other::isFinishing);
    }
}
