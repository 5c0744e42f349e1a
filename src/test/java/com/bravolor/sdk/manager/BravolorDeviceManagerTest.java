/*
 * Robolectric tests that run the SDK's device manager singleton against a ProbeServer on this
 * machine, covering connection, pushed power data, commands on the binary, text and datagram
 * paths, and how a link ends. Because the manager is shared, setUp destroys any earlier link
 * before starting the probe and registering the Recorder, and tearDown undoes both. Results may
 * arrive on other threads, so tests poll with waitFor on the volatile fields of Recorder and
 * Result.
 */
package com.bravolor.sdk.manager;

import static zalribex.com.zk.kids.module.device.ProbeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.entity.DeviceUdpMsg;
import com.bravolor.sdk.service.CoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xutils.x;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zalribex.stubs.ProbeServer;

/** The probe link: connect, device data, commands on both channels, and the ways the link ends. */
@RunWith(RobolectricTestRunner.class)
public class BravolorDeviceManagerTest {

    private ProbeServer probe;
    private final Recorder recorder = new Recorder();
    private final BravolorDeviceManager manager = BravolorDeviceManager.getInstance();

    @Before
    public void setUp() throws IOException {
        manager.destroy();
        probe = new ProbeServer();
        probe.start();
        // Runs before any test connects, so the properties it sets are already in place at connect
        // time.
        probe.applySystemProperties();
        manager.registerDeviceInterface(recorder);
    }

    @After
    public void tearDown() {
        manager.unregisterDeviceInterface(recorder);
        manager.destroy();
        probe.close();
    }

    @Test
    public void connectBringsIdentityAndPowerToListeners() {
        probe.setIdentity("SN-42", "AA:BB:CC:DD:EE:42", "M20000");
        // The MAC is passed in upper case and checked in lower case below, so isConnected has to
        // accept either case.
        manager.connectDevice("AA:BB:CC:DD:EE:42");
        waitFor("connected", () -> recorder.connected > 0);

        assertTrue(manager.isConnected("aa:bb:cc:dd:ee:42"));
        assertEquals("SN-42", manager.getDeviceSn());
        assertEquals("M20000", manager.getDeviceMode());
        assertEquals("127.0.0.1", manager.getDeviceIp());
        assertEquals("1.0.0", BravolorFirmwareManager.getInstance().getSimpleDeviceVersion());

        // The probe pushes power after connecting; the test waits for the MSG_POWER message before
        // reading getDevicePower, which then gives electric 55 and mode 2.
        probe.setPower(55, 0, 2);
        waitFor("power message", () -> recorder.hasTcp(BravolorDeviceManager.MSG_POWER));
        assertEquals(55, manager.getDevicePower().getElectric());
        assertEquals(Integer.valueOf(2), manager.getDevicePower().getMode());
    }

    @Test
    public void commandsChangeTheProbe() {
        connect();

        Result channel = new Result();
        // Binary command: the callback reports success and the probe now holds the new channel.
        manager.setDeviceSwitchChannel("5G", channel);
        waitFor("channel result", channel::done);
        assertTrue(channel.success);
        assertEquals("5G", probe.getChannel());

        // text command channel
        Result depth = new Result();
        manager.setUltraDehpMode(13, depth);
        waitFor("depth result", depth::done);
        assertTrue(depth.success);
        assertEquals(13, probe.getDepth());

        // 4D switch: the probe reports its new imaging mode by datagram
        Result volume = new Result();
        manager.setUltraVolume4D(volume);
        // The callback alone is not enough, since the imaging mode changes only once the
        // param_status datagram has arrived, so both are awaited.
        waitFor("4D mode datagram", () -> volume.done() && recorder.udp.size() > 0);
        assertTrue(volume.success);
        assertEquals("param_status", recorder.udp.get(0).getCmd());
        assertEquals(BravolorDeviceManager.IMAGEMODE.FOUR_REAL, manager.getImagemode());

        // a VOI move is pushed back as boundary points, the same text the VOI query returns
        Result move = new Result();
        manager.setUltraVoiRightMode(move);
        // The points pushed after the move and the later query result must carry the same content
        // text.
        waitFor("VOI points", () -> move.done() && recorder.hasTcp(ProbeServer.MSG_VOI_POINTS));
        Result voi = new Result();
        manager.getUltraVoiValue(voi);
        waitFor("VOI value", voi::done);
        assertEquals(recorder.lastTcp(ProbeServer.MSG_VOI_POINTS).getContent(), voi.value);
    }

    @Test
    public void commandWithoutLinkFails() {
        Result result = new Result();
        // No connect was made, so the command fails and the probe keeps its brightness of 50.
        manager.setUltraBrightness(70, result);
        waitFor("result", result::done);
        assertFalse(result.success);
        assertEquals(50, probe.getBrightness());
    }

    @Test
    public void unreachableProbeReportsStopped() throws IOException {
        int closedPort;
        // Binding port 0 gets a free port from the system; closing it right away leaves a port
        // where nothing listens, so the connect attempt is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("kids.probe.port", String.valueOf(closedPort));
        manager.connectDevice();
        waitFor("disconnected", () -> recorder.disconnectCode != 0);

        // A refused connect ends with code 3, and onConnected is never called.
        assertEquals(3, recorder.disconnectCode);
        assertFalse(manager.isConnected());
        assertEquals(0, recorder.connected);
    }

    @Test
    public void rebootDropsTheLinkAndStartsReconnect() {
        connect();

        Result reboot = new Result();
        manager.rebootDevice(reboot);
        waitFor("reboot result", reboot::done);
        assertTrue(reboot.success);
        assertEquals(1, probe.getRebootCount());

        // the next writes on the dropped link fail, and pending commands with it
        Result brightness = new Result();
        // Two writes are sent because the dropped link is noticed on a write, and the pending
        // brightness command must then fail with it.
        manager.setUltraBrightness(70, brightness);
        manager.setUltraContrast(30, new Result());
        waitFor("disconnected", () -> recorder.disconnectCode != 0);
        assertEquals(3, recorder.disconnectCode);
        assertFalse(manager.isConnected());
        waitFor("brightness result", brightness::done);
        assertFalse(brightness.success);

        // the SDK's application context (xutils keeps the first one it was given)
        // (started on the link's own thread, right after the disconnect is posted)
        waitFor("CoreService started", () -> shadowOf(x.app()).peekNextStartedService() != null);
        Intent service = shadowOf(x.app()).getNextStartedService();
        assertEquals(CoreService.class.getName(), service.getComponent().getClassName());

        // the service runs in the foreground with a notification on a channel of its own
        CoreService core = Robolectric.buildService(CoreService.class, service).create().get();
        Notification shown = shadowOf(core).getLastForegroundNotification();
        NotificationManager notifications = (NotificationManager) core.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shown.getChannelId());
        assertNotNull(notifications.getNotificationChannel(shown.getChannelId()));
    }

    private void connect() {
        manager.connectDevice();
        waitFor("connected", () -> recorder.connected > 0);
    }


    /**
     * Records one command callback; the fields are volatile because the callback may run on
     * another thread while the test thread polls done.
     */
    private static class Result implements BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface {
        volatile boolean called;
        volatile boolean success;
        volatile String value;

        @Override
        public void result(String result, boolean isSuccess) {
            value = result;
            success = isSuccess;
            called = true;
        }

        boolean done() {
            return called;
        }
    }

    private static class Recorder implements BravolorDeviceManager.DeviceInterface {
        volatile int connected;
        volatile int disconnectCode;
        /**
         * Copy-on-write lists let other threads add messages while the test thread iterates over
         * them in lastTcp.
         */
        final List<DeviceTcpMsg> tcp = new CopyOnWriteArrayList<>();
        final List<DeviceUdpMsg> udp = new CopyOnWriteArrayList<>();

        @Override
        public void onConnected(ConnType type) {
            connected++;
        }

        @Override
        public void onDisconnected(int code, String message, ConnType type) {
            disconnectCode = code;
        }

        @Override
        public void onTcpMessage(DeviceTcpMsg msg) {
            tcp.add(msg);
        }

        @Override
        public void onUdpMessage(DeviceUdpMsg msg) {
            udp.add(msg);
        }

        boolean hasTcp(int msgId) {
            return lastTcp(msgId) != null;
        }

        DeviceTcpMsg lastTcp(int msgId) {
            // Scans the whole list and keeps the last match, so the newest message with that id
            // wins; null when none arrived.
            DeviceTcpMsg last = null;
            for (DeviceTcpMsg msg : tcp) {
                if (msg.getMsgId() == msgId) {
                    last = msg;
                }
            }
            return last;
        }
    }
}
