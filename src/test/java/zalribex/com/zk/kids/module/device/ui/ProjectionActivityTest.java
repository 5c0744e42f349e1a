package zalribex.com.zk.kids.module.device.ui;

import static zalribex.com.zk.kids.module.device.ProbeTestSupport.waitFor;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolor.sdk.common.BravolorConstant;
import com.bravolor.sdk.inter.RtstListerner;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.RtspManager;
import com.bravolor.sdk.projection.manager.ProjectionManager;
import com.bravolor.sdk.projection.service.WriteTcpThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.WebActivity;
import zalribex.stubs.ProbeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Projection between two phones running this app, both ends in this JVM: the viewer's
 * ProjectionActivity finds the phone with the probe over UDP multicast (kept on loopback with
 * kids.projection.interface=lo; group and port stay the defaults) and asks it over TCP (a free
 * port as kids.projection.port); on the phone with the probe a BaseActivity screen asks the user,
 * and agreed frames of the probe's image reach the viewer's ProjectionScreenActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectionActivityTest {

    private static final int PROJECTION_PORT = freePort();

    private ProbeServer probe;
    private final RtstListerner liveScreen = new RtstListerner() {
        @Override
        public void onReceiveBitmap(Bitmap bitmap, int cameraId) {
        }
    };

    @Before
    public void setUp() throws Exception {
        System.setProperty("kids.projection.port", String.valueOf(PROJECTION_PORT));
        System.setProperty("kids.projection.interface", "lo");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), ProjectionActivity.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));

        // the phone with the probe only broadcasts and sends frames while the probe is connected
        probe = new ProbeServer();
        probe.start();
        probe.applySystemProperties();
        BravolorDeviceManager.getInstance().connectDevice();
        waitFor("probe connected", () -> BravolorDeviceManager.getInstance().isConnected());
    }

    @After
    public void tearDown() {
        ProjectionManager manager = ProjectionManager.getInstance();
        manager.closeClientProjectionService();
        manager.closeScanUdpService();
        manager.closeMainProjectionScreen();
        for (WriteTcpThread thread : manager.getWriteTcpThreadQueue()) {
            thread.close();
        }
        RtspManager.getInstance().unregisterRtstListerner(liveScreen);
        BravolorDeviceManager.getInstance().destroy();
        probe.close();
    }

    @Test
    public void agreedRequestOpensTheProjectionScreenShowingTheProbesImageThatCanBeSaved() throws Exception {
        ProjectionActivity viewer = requestFromTheViewer();
        Dialog ask = probeSideDialog();

        ask.findViewById(R.id.dialog_manager_right).performClick();

        Intent[] started = new Intent[1];
        waitFor("projection screen opened", () -> (started[0] = shadowOf(viewer).getNextStartedActivity()) != null);
        assertEquals(ProjectionScreenActivity.class.getName(), started[0].getComponent().getClassName());
        assertFalse(ask.isShowing());
        ProjectionScreenActivity screen = Robolectric.buildActivity(ProjectionScreenActivity.class, started[0]).setup().get();
        assertEquals("Projecting from " + Build.MODEL,
                ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        // the probe's image as the RTSP client hands it on while the live screen listens
        RtspManager.getInstance().registerRtstListerner(liveScreen);
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ImageView image = (ImageView) screen.findViewById(R.id.image);
        long end = System.currentTimeMillis() + 15000;
        while (shownWidth(image) != 320) {
            assertTrue("timed out waiting for the probe's frame", System.currentTimeMillis() < end);
            RtspManager.getInstance().onReceiveBitmap(frame, 0);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

        // Save keeps the frame on screen, watermarked, in the app's picture folder
        File folder = new File(BravolorConstant.BRAVOLOR_PATH);
        List<String> before = folder.list() == null ? Collections.<String>emptyList() : Arrays.asList(folder.list());
        screen.findViewById(R.id.iv_save).performClick();
        List<String> added = new ArrayList<>(Arrays.asList(folder.list()));
        added.removeAll(before);
        assertEquals(1, added.size());
        assertTrue(added.get(0), added.get(0).endsWith("_b.png"));
        Bitmap saved = BitmapFactory.decodeFile(new File(folder, added.get(0)).getPath());
        assertEquals(320, saved.getWidth());
        assertEquals(240, saved.getHeight());
    }

    @Test
    public void rejectedRequestTellsTheViewer() throws Exception {
        ProjectionActivity viewer = requestFromTheViewer();
        Dialog waiting = ShadowDialog.getLatestDialog();
        Dialog ask = probeSideDialog();

        ask.findViewById(R.id.dialog_manager_left).performClick();

        waitFor("viewer told no", () -> "The request was rejected".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(waiting.isShowing());
        assertFalse(ask.isShowing());
        assertFalse(ProjectionManager.getInstance().isProjectionScreenning());
        assertFalse(ProjectionManager.getInstance().isMainProjectionPort());
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void projectionScreenDropsAPeerThatWentSilent() throws Exception {
        ProjectionActivity viewer = requestFromTheViewer();
        probeSideDialog().findViewById(R.id.dialog_manager_right).performClick();
        Intent[] started = new Intent[1];
        waitFor("projection screen opened", () -> (started[0] = shadowOf(viewer).getNextStartedActivity()) != null);
        ProjectionScreenActivity screen = Robolectric.buildActivity(ProjectionScreenActivity.class, started[0]).setup().get();
        TextView title = (TextView) screen.findViewById(R.id.tv_title);

        // the phone with the probe stops broadcasting and sends no more frames
        ProjectionManager.getInstance().closeMainProjectionScreen();
        assertTrue(ProjectionManager.getInstance().isProjectionScreenning());

        // the screen checks the peer once a second; three seconds without word from it ends the projection
        waitFor("viewer gave up the silent peer", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !ProjectionManager.getInstance().isProjectionScreenning()
                    && title.getText().toString().equals(Build.MODEL + " is disconnected");
        });
        assertEquals(Color.RED, title.getCurrentTextColor());
    }

    /**
     * The viewer's screen finds the phone with the probe, which has a BaseActivity screen open and
     * broadcasts as DeviceFragment makes it once the probe is connected; the viewer then taps
     * Request.
     */
    private ProjectionActivity requestFromTheViewer() throws Exception {
        ProjectionActivity viewer = Robolectric.buildActivity(ProjectionActivity.class).setup().get();
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.ACTION_WEB_URL, "about:blank");
        WebActivity probeSide = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        ProjectionManager.getInstance().dispatchProjectionScreen(probeSide);

        View panel = viewer.findViewById(R.id.projection_no);
        waitFor("phone with the probe found", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals(Build.MODEL, ((TextView) viewer.findViewById(R.id.projection_device_name)).getText().toString());
        assertEquals("127.0.0.1", ProjectionManager.getInstance().getIp());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.projection_request).getVisibility());

        viewer.findViewById(R.id.projection_request).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return viewer;
    }

    /** The agree/reject dialog on the phone with the probe, naming the viewer. */
    private static Dialog probeSideDialog() throws Exception {
        waitFor("the phone with the probe asks", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_manager_message) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        String message = ((TextView) ask.findViewById(R.id.dialog_manager_message)).getText().toString();
        assertEquals(Build.MODEL + " asks to show this screen. Allow?", message);
        return ask;
    }

    private static int shownWidth(ImageView image) {
        Drawable drawable = image.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    /**
     * A free port below the system's ephemeral range: the stand-ins each test starts take ports
     * the system numbers, and one of them could otherwise get this port between two tests.
     */
    private static int freePort() {
        for (int port = 21000; ; port++) {
            try (ServerSocket socket = new ServerSocket(port)) {
                return socket.getLocalPort();
            } catch (IOException e) {
                // taken: try the next one
            }
        }
    }

}
