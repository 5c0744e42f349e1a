/*
 * Drives the app on the host from a fresh launch to logging out, opening each next screen from the
 * intent the previous one started and recording every screen on the way. The single test first
 * seeds the cloud server with an account, that account's profile and a video file. It then chains
 * screens through follow, which takes the last started intent, skips system intents, lists the new
 * screen as the app's task and builds it. show idles the main looper, prints the visible texts and
 * writes a numbered PNG. Because the shot counter is shared by every show call, file names follow
 * the order in which screens were shown.
 */
package zalribex.com.zk.kids;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.activity.LoginEmailActivity;
import zalribex.com.zk.kids.activity.SelectLoginActivity;
import zalribex.com.zk.kids.activity.SettingActivity;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.module.welcome.ui.SplashActivity;
import zalribex.com.zk.kids.module.welcome.ui.WelcomeActivity;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.stubs.CloudServer;
import zalribex.stubs.ProbeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, run on the host: starts the stand-in servers, opens the launcher and follows the
 * screens it opens (first start, guide, entry screen, the "try it" video, email login against the
 * cloud stand-in, home with its tabs and side menu, a second start, logging out). Each screen's
 * visible texts are printed and its picture written to target/start-tour/.
 * Run: mvn -B test -Dtest=StartTourTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTourTest {

    /**
     * Pictures go under the working directory; show creates the folder on first use.
     */
    private final File shots = new File("target/start-tour");
    /**
     * Started at the top of the test and closed in stopProbe, which JUnit runs after the test even
     * when it fails.
     */
    private final ProbeServer probe = new ProbeServer();
    /**
     * Number of the last picture written; it is incremented before use, so the first file is 01.
     */
    private int shot;

    @After
    public void stopProbe() {
        probe.close();
    }

    @Test
    public void fromTheLauncherToHomeAndOut() throws Exception {
        probe.start();
        probe.applySystemProperties();
        CloudServer cloud = CloudServer.shared();
        // Resetting gives a clean cloud, so the account added next is the one the log-in below
        // relies on.
        cloud.reset();
        String userId = cloud.addAccount("mum@example.com", "secret1");
        // Gives the account a profile through the server's HTTP api before the app first reads it.
        api(cloud, "set_user", "{\"userId\":\"" + userId + "\",\"nickName\":\"Mum\",\"bornTime\":\"2027-03-01\"}");
        // The app's video address is replaced with the one the cloud returns for a file read from
        // a raw resource, so the try-it video plays without any outside host.
        Constant.sVIDEO_USER_EXPERIENCE_URL = cloud.addFile("user_experience.mp4", Files.readAllBytes(Paths.get("src/main/res/raw/red.mp4")));

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a first start the splash screen must open the guide; if it opens another screen, the
        // cast fails the test.
        WelcomeActivity welcome = (WelcomeActivity) follow(splash);
        // Jumps straight to page index 3 without animation, so the picture shows that page and not
        // a scroll in progress.
        welcome.getViewPager().setCurrentItem(3, false);
        show(welcome, "last guide page");
        welcome.findViewById(R.id.btn_skip).performClick();

        SelectLoginActivity entry = (SelectLoginActivity) follow(welcome);
        entry.findViewById(R.id.textview_taste).performClick();
        // The video screen opened by the try-it button is finished at once, and entry stays the
        // screen whose next started intent the following follow reads.
        follow(entry).finish();
        entry.findViewById(R.id.textview_login).performClick();

        LoginEmailActivity login = (LoginEmailActivity) follow(entry);
        ((EditText) login.findViewById(R.id.edt_email)).setText("mum@example.com");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        show(login, "filled in");
        login.findViewById(R.id.btn_login).performClick();
        // The log-in reply arrives asynchronously, so the looper is turned until the log-in screen
        // has started a screen with a component.
        Screens.idleUntil("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null
                && shadowOf(login).peekNextStartedActivity().getComponent() != null);

        MainActivity home = (MainActivity) follow(login);
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(R.id.tabhost);
        // Index 0 is restored after the loop, so the side menu below is opened over the first tab.
        for (int i = 1; i < 4; i++) { // Device, Home, Teaching, Baby
            tabs.setCurrentTab(i);
            show(home, "tab " + tabs.getCurrentTabTag());
        }
        tabs.setCurrentTab(0);
        home.setMenuHome();
        show(home, "side menu");
        home.resideMenu.closeMenu();

        // Runs a second launch over the same app state; with the session kept, the splash screen
        // must go straight to home, as the next line checks.
        Activity secondStart = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(secondStart).peekNextStartedActivity().getComponent().getClassName());
        MainActivity again = (MainActivity) follow(secondStart);

        // Settings is started by hand from home and then followed like any other screen.
        again.startActivity(new Intent(again, SettingActivity.class));
        SettingActivity settings = (SettingActivity) follow(again);
        settings.findViewById(R.id.log_out).performClick();
        // Tapping log out shows a popup, and the application's latest popup window is that dialog.
        PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ask.getContentView().findViewById(R.id.stay).performClick();
        assertEquals(SelectLoginActivity.class.getName(), shadowOf(settings).peekNextStartedActivity().getComponent().getClassName());
        follow(settings);
    }

    /** Opens the screen that from started last, as the phone would, and shows it. */
    private Activity follow(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each call to follow
        // consumes one started screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Intents without a component, such as implicit system actions, are printed and skipped
        // until a screen intent appears or the queue is empty.
        while (next != null && next.getComponent() == null) {
            System.out.println("    (system: " + next.getAction() + ")");
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(from.getClass().getSimpleName() + " opened no screen", next);
        // asSubclass fails at once if the started class is not an Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // This must run before the screen is built, because building it logs the top activity of
        // the app's task.
        Screens.listOwnTask(screen);
        // Building with the started intent passes its extras on, so the new screen sees what the
        // previous one sent.
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        show(activity, "");
        return activity;
    }

    /** Prints the screen's visible texts and writes its picture. */
    private void show(Activity activity, String note) throws Exception {
        // Idling first completes posted work, such as replies and layout, before texts are read
        // and the view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName() + (note.isEmpty() ? "" : " (" + note + ")");
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("[" + (++shot) + "] " + name + ": " + texts);

        // The Math.max calls keep the bitmap at least 1x1, because createBitmap rejects a size of
        // zero, as a decor that was never laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        shots.mkdirs();
        // Each run of characters other than letters and digits becomes one dash; for example, shot
        // 2 named "WelcomeActivity (last guide page)" is written as
        // 02-WelcomeActivity-last-guide-page-.png.
        File png = new File(shots, String.format("%02d-%s.png", shot, name.replaceAll("[^A-Za-z0-9]+", "-")));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A depth-first walk that collects the non-empty texts of shown TextViews, which include
     * buttons and edit fields; a view that is not shown ends the walk for its whole subtree.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Posts the JSON body to the server's api with the action in the query string; any status
     * other than 200 fails the test, and the reply is closed unread.
     */
    private static void api(CloudServer cloud, String action, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.url() + "/api?action=" + action).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
