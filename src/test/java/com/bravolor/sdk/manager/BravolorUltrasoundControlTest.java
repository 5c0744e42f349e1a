/*
 * Sends ultrasound control commands from the control that BravolorDeviceManager hands out, and
 * checks their effect on the state and text log that ProbeServer records. Each command reports
 * back through a Result callback that is polled with waitFor. The second test covers the failure
 * paths: no link at all, and a link whose command port refuses connections.
 */
package com.bravolor.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.waitFor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

import zalribex.com.zk.kids.module.device.ProbeTestSupport;
import zalribex.stubs.ProbeServer;

/** The ultrasound control command set, sent on the probe's text command channel. */
@RunWith(RobolectricTestRunner.class)
public class BravolorUltrasoundControlTest {

    private ProbeServer probe;

    @After
    public void tearDown() {
        ProbeTestSupport.stopProbe(probe);
    }

    /**
     * Starts the probe and links to it before fetching the control, so the control's commands have
     * somewhere to go.
     */
    private BravolorUltrasoundControl linkedControl() throws IOException {
        probe = ProbeTestSupport.startProbe();
        ProbeTestSupport.connect();
        return BravolorDeviceManager.getInstance().getUltrasoundContrl();
    }

    @Test
    public void commandsChangeTheProbeAndQueriesReadItBack() throws IOException {
        BravolorUltrasoundControl control = linkedControl();

        Result freeze = new Result();
        control.freeze(freeze);
        waitFor("freeze", freeze::done);
        assertTrue(freeze.success);
        // After freeze, the probe's para status reads 1.
        assertEquals(1, probe.getParaStatus());

        // the status query's "a;b;c;Value=N" reply is handed over as N
        Result status = new Result();
        control.queryAllStatus(status);
        waitFor("status", status::done);
        assertTrue(status.success);
        // The frozen status 1 is what the reply carries in its Value field.
        assertEquals("1", status.value);

        Result depth = new Result();
        // setDepth is awaited before depthDec so the decrement starts from 12 and the depth ends
        // at 11.
        control.setDepth(12, depth);
        waitFor("depth level", depth::done);
        Result deeper = new Result();
        control.depthDec(deeper);
        waitFor("depth dec", deeper::done);
        assertTrue(depth.success && deeper.success);
        assertEquals(11, probe.getDepth());

        Result video = new Result();
        control.vedioMode(video);
        waitFor("video mode", video::done);
        assertEquals(1, probe.getShootingMode());
        // The probe keeps every text command in arrival order, so the last entry is the one video
        // mode sent.
        assertEquals("viewcontrol VedioMode Trigger", probe.getTextCommands().get(probe.getTextCommands().size() - 1));
    }

    @Test
    public void missingLinkOrUnreachablePortFails() throws IOException {
        // without a link nothing is sent and the callback hears failure with no value
        probe = ProbeTestSupport.startProbe();
        // The probe runs but connect was not called, so the command is not sent.
        Result unlinked = new Result();
        BravolorDeviceManager.getInstance().getUltrasoundContrl().toPlusGain(unlinked);
        waitFor("unlinked", unlinked::done);
        assertFalse(unlinked.success);
        assertNull(unlinked.value);
        assertTrue(probe.getTextCommands().isEmpty());

        // linked, but the command port does not answer
        ProbeTestSupport.connect();
        BravolorUltrasoundControl control = BravolorDeviceManager.getInstance().getUltrasoundContrl();
        // The ephemeral port is released when the try block closes its socket, so nothing is
        // listening when the control connects to it.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        control.setHostAndPort("127.0.0.1", closedPort);
        Result unreachable = new Result();
        control.toMinusGain(unreachable);
        waitFor("unreachable", unreachable::done);
        assertFalse(unreachable.success);
        assertNull(unreachable.value);
    }

    /**
     * Captures the single result callback. called is written after value and success, all
     * volatile, so done() returning true makes both visible.
     */
    static class Result implements BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface {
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
}
