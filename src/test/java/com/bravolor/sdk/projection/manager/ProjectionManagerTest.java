package com.bravolor.sdk.projection.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.projection.service.WriteTcpThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import zalribex.stubs.ProbeServer;

/**
 * Screen projection between two phones, both ends in this JVM on loopback (on a free port given as
 * kids.projection.port): the viewer asks, the phone with the probe agrees or rejects, and agreed
 * frames reach the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectionManagerTest {

    private static final int PROJECTION_PORT = freePort();

    private ProbeServer probe;
    private ProjectionManager mainEnd;
    private ProjectionManager viewerEnd;
    private final BlockingQueue<WriteTcpThread> requests = new LinkedBlockingQueue<>();
    private final List<Boolean> results = new CopyOnWriteArrayList<>();
    private final List<Bitmap> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        System.setProperty("kids.projection.port", String.valueOf(PROJECTION_PORT));
        // frames are only sent while the probe is connected
        probe = new ProbeServer();
        probe.start();
        probe.applySystemProperties();
        BravolorDeviceManager.getInstance().connectDevice();
        waitFor("probe connected", () -> BravolorDeviceManager.getInstance().isConnected());

        mainEnd = new ProjectionManager();
        viewerEnd = new ProjectionManager();
        mainEnd.setProjectionMainScreenInterface(new ProjectionManager.ProjectionMainScreenInterface() {
            @Override
            public void onRequestDevice(WriteTcpThread writeTcpThread) {
                requests.add(writeTcpThread);
            }

            @Override
            public byte[] getWriteBytes() {
                return new byte[0];
            }

            @Override
            public void udpSuccess() {
            }
        });
        ProjectionManager.ProjectionClientScreenInterface viewer = new ProjectionManager.ProjectionClientScreenInterface() {
            @Override
            public void onReceiveBitmap(Bitmap bitmap) {
                received.add(bitmap);
            }

            @Override
            public void onRequestResult(boolean result) {
                results.add(result);
            }
        };
        viewerEnd.setProjectionClientScreenInterface(viewer);
        // both managers subscribe to the decoded frames on the one EventBus
        mainEnd.setProjectionClientScreenInterface(viewer);
    }

    @After
    public void tearDown() {
        viewerEnd.closeClientProjectionService();
        mainEnd.closeMainProjectionScreen();
        for (WriteTcpThread thread : mainEnd.getWriteTcpThreadQueue()) {
            thread.close();
        }
        EventBus.getDefault().unregister(mainEnd);
        EventBus.getDefault().unregister(viewerEnd);
        BravolorDeviceManager.getInstance().destroy();
        probe.close();
    }

    @Test
    public void agreedRequestSendsTheFrameToTheViewer() throws Exception {
        WriteTcpThread request = ask();
        assertEquals(Build.MODEL, request.getDeviceName());
        assertTrue(results.isEmpty());

        mainEnd.startProjectScreen(request);
        waitFor("viewer told yes", () -> results.contains(Boolean.TRUE));
        waitFor("frame shown", () -> !received.isEmpty());
        assertEquals(640, received.get(0).getWidth());
        assertEquals(480, received.get(0).getHeight());
        assertTrue(mainEnd.isMainProjectionPort());
        assertTrue(viewerEnd.isProjectionScreenning());
    }

    @Test
    public void rejectedRequestEndsTheViewersConnection() throws Exception {
        WriteTcpThread request = ask();

        request.close();
        waitFor("viewer told no", () -> results.contains(Boolean.FALSE));
        assertFalse(results.contains(Boolean.TRUE));
        assertFalse(viewerEnd.isProjectionScreenning());
        assertFalse(mainEnd.isMainProjectionPort());
    }

    /** The viewer connects to the main end's projection service; the main end gets the request. */
    private WriteTcpThread ask() throws InterruptedException {
        mainEnd.createProjectionMainService();
        viewerEnd.createProjectionClientService("127.0.0.1");
        WriteTcpThread request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("the main end was asked", request);
        return request;
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
