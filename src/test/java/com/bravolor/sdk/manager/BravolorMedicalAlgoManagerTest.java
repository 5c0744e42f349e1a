/*
 * Runs the singleton BravolorMedicalAlgoManager against a local ProbeServer that ProbeTestSupport
 * starts and links. The first test connects and initialises the image device, registers a B-mode
 * listener, and opens the Q1 image stream to check the composed bitmap. It then freezes so that
 * frames go to a DataReceivListener, and unfreezes again. The other two tests set parameters
 * through ExecuteResultInterface callbacks and read the engine's levels back from USL. Every
 * asynchronous call is followed by waitFor on a Result's done flag, and tearDown undoes the
 * registration and both connections because the manager outlives each test.
 */
package com.bravolor.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.waitFor;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravolor.sdk.common.MediacaPattern;
import com.bravolor.sdk.service.Q1RfDeviceImageDataTcpService;
import com.bravolor.sproutcameramedical.USL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import zalribex.com.zk.kids.module.device.ProbeTestSupport;
import zalribex.stubs.ProbeServer;

/** The medical imaging stack: the probe's Q1 image stream drawn as the B-mode picture, and its parameters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BravolorMedicalAlgoManagerTest {

    private ProbeServer probe;
    /**
     * The same instance serves every test, so anything a test leaves registered or connected
     * carries into the next one unless tearDown removes it.
     */
    private final BravolorMedicalAlgoManager algo = BravolorMedicalAlgoManager.getInstance();

    @After
    public void tearDown() {
        // The B listener is removed before the connections close, so a frame that is still in
        // flight cannot reach a listener from a finished test.
        algo.unregisterModeImageData(BravolorMedicalAlgoManager.MODE.B);
        algo.disConnectQ1DeviceImageDataTcp();
        algo.disConnectImageDevice();
        ProbeTestSupport.stopProbe(probe);
    }

    @Test
    public void q1FramesBecomeTheBModeImageAndGoToTheListenerWhileFrozen() throws IOException {
        probe = ProbeTestSupport.startProbe();
        ProbeTestSupport.connect();
        algo.loadLibrary("Q1");
        final AtomicReference<Bitmap> image = new AtomicReference<>();
        algo.registerModeImageData(BravolorMedicalAlgoManager.MODE.B, image::set);
        Result connected = new Result();
        algo.connectImageDevice(connected);
        waitFor("image device connected", connected::done);
        Result init = new Result();
        algo.initImageDevice(init);
        waitFor("image device ready", init::done);
        // Both callbacks must have reported success and the manager must report the device as
        // initialised before the image stream is opened.
        assertTrue(connected.result && init.result && algo.isInitDevice());

        algo.connectQ1DeviceImageDataTcp();
        // The probe's ramp makes column 639 grey 639*255/639 = 255, which is white. Waiting for
        // white there means a real frame has been drawn, not just any bitmap handed over.
        waitFor("a drawn frame", () -> image.get() != null && image.get().getPixel(639, 100) == Color.WHITE);

        // the frame (640x480), then depth ruler (64), focus marker (32) and colour bar (16)
        Bitmap frame = image.get();
        // 640 + 64 + 32 + 16 = 752 columns: the frame is followed by the ruler, the marker and the
        // bar, all at the frame's height of 480.
        assertEquals(640 + 64 + 32 + 16, frame.getWidth());
        assertEquals(480, frame.getHeight());
        assertEquals(Color.BLACK, frame.getPixel(0, 100));
        // Integer division gives 320*255/639 = 81600/639 = 127, the ramp value at the frame's
        // middle column.
        int grey = 320 * 255 / 639;
        assertEquals(Color.rgb(grey, grey, grey), frame.getPixel(320, 479));
        // the colour bar is the grey ramp, white at its top and black at its foot
        assertTrue(Color.red(frame.getPixel(744, 0)) > 240);
        assertTrue(Color.red(frame.getPixel(744, 255)) < 15);

        // frozen: the frames now go to the capture listener
        Result freeze = new Result();
        // setUnFreeze toggles the state: this first call freezes (isUnFreeze turns false), and the
        // later call goes back to live.
        algo.setUnFreeze(freeze);
        waitFor("frozen", freeze::done);
        assertFalse(algo.isUnFreeze());
        final AtomicInteger received = new AtomicInteger();
        final AtomicInteger completed = new AtomicInteger();
        algo.setDataReceivListener(new Q1RfDeviceImageDataTcpService.DataReceivListener() {
            @Override
            public void receivStart(int count) {
                assertEquals(ProbeServer.IMAGE_WIDTH * ProbeServer.IMAGE_ROWS, count);
            }

            @Override
            public void onReceivData(byte[] data, int length) {
                received.addAndGet(length);
            }

            @Override
            public void receivComplete() {
                completed.incrementAndGet();
            }
        });
        // Two completions are awaited so that at least one frame ran from receivStart to
        // receivComplete while this listener was set. That full frame is what makes the received
        // total reach width times rows.
        waitFor("a captured frame", () -> completed.get() >= 2);
        assertTrue(received.get() >= ProbeServer.IMAGE_WIDTH * ProbeServer.IMAGE_ROWS);

        Result live = new Result();
        // The second toggle returns to live, which the next assertion confirms through isUnFreeze.
        algo.setUnFreeze(live);
        waitFor("live again", live::done);
        assertTrue(algo.isUnFreeze());
    }

    @Test
    public void parametersReachTheEngineUnderHarmonicAndAreRefusedWithoutLink() throws IOException {
        probe = ProbeTestSupport.startProbe();
        ProbeTestSupport.connect();

        Result depth = new Result();
        // Level 3 is checked in the engine itself through USL's AdaptGetLevel, not only through
        // the callback.
        algo.setModeParamValue("FUN", "Depth", 3, depth);
        waitFor("depth", depth::done);
        assertTrue(depth.result);
        assertEquals(3, USL.getUslInstance().AdaptGetLevel("FUN", "Depth"));

        // harmonic on: FUN parameters are the HAR ones
        Result harmonic = new Result();
        // With Har at 1, a write to a FUN parameter lands in the HAR group. The next lines show
        // HAR Depth becoming 5 while FUN Depth keeps 3, and getModeParamLeve under the FUN name
        // reading the HAR value.
        algo.setModeParamValue("GEN", "Har", 1, harmonic);
        waitFor("harmonic", harmonic::done);
        Result harDepth = new Result();
        algo.setModeParamValue("FUN", "Depth", 5, harDepth);
        waitFor("harmonic depth", harDepth::done);
        assertEquals(5, USL.getUslInstance().AdaptGetLevel("HAR", "Depth"));
        assertEquals(3, USL.getUslInstance().AdaptGetLevel("FUN", "Depth"));
        assertEquals(5, algo.getModeParamLeve("FUN", "Depth"));
        Result off = new Result();
        // Harmonic is switched off again because the engine state is shared, and the later FUN
        // checks expect writes to reach FUN.
        algo.setModeParamValue("GEN", "Har", 0, off);
        waitFor("harmonic off", off::done);

        // a value the engine's list does not hold is refused
        Result byName = new Result();
        // The String overload matches the text against the engine's list of values for the
        // parameter. No match gives a false result.
        algo.setModeParamValue("FUN", "Depth", "no-such-value", byName);
        waitFor("by name", byName::done);
        assertFalse(byName.result);

        // Stopping the probe drops the link, so the set fails and FUN Depth keeps its earlier 3.
        // isUnFreeze reads false, and reset reports failure with "disConnect" as the parameter
        // name.
        ProbeTestSupport.stopProbe(probe);
        Result unlinked = new Result();
        algo.setModeParamValue("FUN", "Depth", 4, unlinked);
        waitFor("unlinked", unlinked::done);
        assertFalse(unlinked.result);
        assertEquals(3, USL.getUslInstance().AdaptGetLevel("FUN", "Depth"));
        assertFalse("no link reads as frozen", algo.isUnFreeze());
        Result reset = new Result();
        algo.resetModeParamValue(MediacaPattern.SUBJECT_ABDOMEN, "B", reset);
        waitFor("reset", reset::done);
        assertFalse(reset.result);
        assertEquals("disConnect", reset.paramName);
    }

    @Test
    public void aParameterIsSetByItsValueAndAResetAppliesEveryPreset() throws IOException {
        probe = ProbeTestSupport.startProbe();
        ProbeTestSupport.connect();

        Result byValue = new Result();
        // "7" is matched against the engine's value list for Depth, and the level that results is
        // 7.
        algo.setModeParamValue("FUN", "Depth", "7", byValue);
        waitFor("by value", byValue::done);
        assertTrue(byValue.result);
        assertEquals(7, USL.getUslInstance().AdaptGetLevel("FUN", "Depth"));
        Result gray = new Result();
        // GrayMap is moved to 4 so that the reset below has a non-zero level to bring back to 0.
        algo.setModeParamValue("FUN", "GrayMap", 4, gray);
        waitFor("gray map", gray::done);

        // the abdomen's B presets (each "0") all reach the engine
        Result reset = new Result();
        algo.resetModeParamValue(MediacaPattern.SUBJECT_ABDOMEN, "B", reset);
        waitFor("reset", reset::done);
        assertTrue(reset.result);
        assertEquals(0, USL.getUslInstance().AdaptGetLevel("FUN", "Depth"));
        assertEquals(0, USL.getUslInstance().AdaptGetLevel("FUN", "GrayMap"));
    }

    /**
     * Records the one callback. The fields are volatile because the callback thread writes them
     * and waitFor reads them on the test thread. called is written last, so once done() is true,
     * result and paramName are already visible.
     */
    static class Result implements BravolorMedicalAlgoManager.ExecuteResultInterface {
        volatile boolean called;
        volatile boolean result;
        volatile String paramName;

        @Override
        public void onExecuteResult(boolean result, String paramName) {
            this.result = result;
            this.paramName = paramName;
            called = true;
        }

        boolean done() {
            return called;
        }
    }
}
