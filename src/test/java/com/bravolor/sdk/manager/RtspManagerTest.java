/*
 * The server's port is published through a system property and the device IP is pointed at
 * loopback, so initRtsp runs the full handshake against a local RtspServer. awaitFrame drains the
 * main looper until the listener has stored a new bitmap. The frame's pixels are checked against
 * the server's ramp, and the second test counts projection queue entries for one frame. The third
 * test stops the server, waits for the client to drop to its disconnected state, and starts again.
 * tearDown restores the device IP and clears the property.
 */
package com.bravolor.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.bravolor.sdk.inter.RtstListerner;
import com.bravolor.sdk.projection.manager.ProjectionManager;
import com.bravolor.sdk.projection.service.WriteTcpThread;
import com.bravolor.sdk.rtspclient.rtsp.RtspClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import zalribex.stubs.RtspServer;

/**
 * The probe's image stream: RtspManager starts the RTSP client, DataStream rebuilds the frames
 * the stand-in probe sends, and registered listeners get them as bitmaps on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RtspManagerTest {
    private RtspServer server;
    private String deviceIp;
    private Bitmap received;
    private int receivedType;
    /**
     * Runs on the main looper, so received is only set while the looper is idled.
     */
    private final RtstListerner listener = new RtstListerner() {
        @Override
        public void onReceiveBitmap(Bitmap bitmap, int type) {
            received = bitmap;
            receivedType = type;
        }
    };

    @Before
    public void setUp() throws Exception {
        // The previous device IP is kept and restored in tearDown, because BravolorDeviceManager
        // is shared by other tests.
        deviceIp = BravolorDeviceManager.getInstance().getDeviceIp();
        BravolorDeviceManager.getInstance().setDeviceIp("127.0.0.1");
        startServer();
        RtspManager.getInstance().registerRtstListerner(listener);
    }

    @After
    public void tearDown() {
        RtspManager.getInstance().unregisterRtstListerner(listener);
        RtspManager.getInstance().closeRtspClient();
        server.stop();
        System.clearProperty("kids.probe.rtsp.port");
        BravolorDeviceManager.getInstance().setDeviceIp(deviceIp);
    }

    private void startServer() throws Exception {
        server = new RtspServer();
        // The client reads its RTSP port from this property. A new server means a new port, so the
        // property is set again for each one.
        System.setProperty("kids.probe.rtsp.port", String.valueOf(server.getPort()));
    }

    private void awaitFrame() throws InterruptedException {
        // frames of an earlier connection still queued for the main thread are not counted
        shadowOf(Looper.getMainLooper()).idle();
        received = null;
        // Polls for up to 10 seconds, idling the main looper every 20 ms so the posted listener
        // call can run.
        long deadline = System.currentTimeMillis() + 10000;
        while (received == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no frame from the stand-in probe", received);
    }

    /**
     * Asserts that red, green and blue are equal, then returns the blue byte as the grey level.
     */
    private static int grey(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        assertEquals(pixel & 0xff, (pixel >> 8) & 0xff);
        assertEquals(pixel & 0xff, (pixel >> 16) & 0xff);
        return pixel & 0xff;
    }

    @Test
    public void framesFromTheProbeReachTheListenerAsBitmaps() throws Exception {
        RtspManager.getInstance().initRtsp(null);
        awaitFrame();

        assertEquals(1, receivedType);
        assertEquals(640, received.getWidth());
        assertEquals(480, received.getHeight());
        // the probe's ramp is x + y + a per-frame shift: every fragment landed in its place
        int g = grey(received, 0, 0);
        // A point at x 10, y 5 sits 15 above the origin on the ramp. The & 0xff wraps the sum, as
        // the 8-bit grey does.
        assertEquals((g + 15) & 0xff, grey(received, 10, 5));
        assertEquals((g + 639 + 240) & 0xff, grey(received, 639, 240));
        assertEquals((g + 639 + 479) & 0xff, grey(received, 639, 479));
        assertTrue(RtspManager.getInstance().getBitmap() != null);

        // The first four requests must follow the RTSP handshake order, each addressed to the
        // local port and the path /test.mgt.
        List<String> methods = Arrays.asList("OPTIONS", "DESCRIBE", "SETUP", "PLAY");
        List<String> requests = server.getRequests();
        for (int i = 0; i < methods.size(); i++) {
            assertTrue(requests.get(i), requests.get(i).startsWith(methods.get(i) + " rtsp://127.0.0.1:" + server.getPort() + "/test.mgt"));
        }
    }

    @Test
    public void eachFrameIsQueuedForProjectionOnceWhateverTheNumberOfListeners() throws Exception {
        RtstListerner second = (bitmap, type) -> { };
        RtspManager.getInstance().registerRtstListerner(second);
        ProjectionManager projection = ProjectionManager.getInstance();
        try (ServerSocket port = new ServerSocket(0);
             Socket viewer = new Socket("127.0.0.1", port.getLocalPort());
             Socket accepted = port.accept()) {
            // a viewer's link that asks for nothing yet is enough to make this phone project
            viewer.getOutputStream().write(new byte[8]);
            WriteTcpThread peer = new WriteTcpThread(projection, accepted);
            projection.getWriteTcpThreadQueue().add(peer);
            try {
                // Empties whatever the queue already holds, so the count below covers only the
                // bitmap pushed next.
                while (projection.writeBytes() != null) {
                    // frames queued by earlier tests
                }
                RtspManager.getInstance().onReceiveBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), 0);
                shadowOf(Looper.getMainLooper()).idle();
                // Two listeners are registered, yet exactly one entry is queued for the single
                // bitmap.
                assertNotNull(projection.writeBytes());
                assertNull(projection.writeBytes());
            } finally {
                projection.removeWriteTcpThreadQueue(peer);
                RtspManager.getInstance().unregisterRtstListerner(second);
            }
        }
    }

    @Test
    public void whenTheProbeGoesAwayTheNextInitStartsANewStream() throws Exception {
        RtspManager.getInstance().initRtsp(null);
        awaitFrame();

        // The client is polled for up to 5 seconds until it stops running after the server goes
        // away.
        server.stop();
        RtspClient client = RtspClient.getInstance();
        long deadline = System.currentTimeMillis() + 5000;
        while (client.isRunning() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(client.isRunning());
        assertEquals(RtspClient.STATE_DISCONNECT, client.getmState());

        startServer();
        RtspManager.getInstance().initRtsp(null);
        awaitFrame();
        assertEquals(RtspClient.STATE_OK, client.getmState());
        // The new server records only the new connection's requests, so its fourth request, at
        // index 3, being PLAY shows a full new handshake.
        assertTrue(server.getRequests().get(3).startsWith("PLAY "));
    }
}
