/*
 * Starts a ProbeServer and a Q1DeviceImageDataTcpService on its image port, with the medical algo
 * manager as the frame sink. It checks that frames first reach the engine, which draws them
 * through USL. Once a DataReceivListener is set, the frames go to the listener instead. Closing
 * the probe ends the service.
 */
package com.bravolor.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static zalribex.com.zk.kids.module.device.ProbeTestSupport.waitFor;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravolor.sdk.manager.BravolorMedicalAlgoManager;
import com.bravolor.sproutcameramedical.USL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import zalribex.stubs.ProbeServer;

/** The older Q1 image stream: every frame to the engine, or to the listener when one is set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Q1DeviceImageDataTcpServiceTest {

    private final ProbeServer probe = new ProbeServer();
    private Q1DeviceImageDataTcpService service;

    @After
    public void tearDown() {
        // The service is closed before the probe so its reading thread stops first.
        service.close();
        probe.close();
    }

    @Test
    public void framesReachTheEngineOrTheListener() throws IOException {
        probe.start();
        // Publishes the probe's ports and settings as system properties for the code under test to
        // read.
        probe.applySystemProperties();
        service = new Q1DeviceImageDataTcpService("127.0.0.1", probe.getImagePort(), BravolorMedicalAlgoManager.getInstance());
        service.start();

        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // BDrawBitmap returns 1 once the engine has a frame to draw, so it is polled until it
        // does.
        waitFor("a frame drawn", () -> USL.getUslInstance().BDrawBitmap(bitmap) == 1);
        assertEquals(Color.BLACK, bitmap.getPixel(0, 10));
        // a 320-wide bitmap shows every other frame column: x 160 is frame column 320
        int grey = 320 * 255 / 639;
        // As in the full-width case, 320*255/639 = 127 by integer division.
        assertEquals(Color.rgb(grey, grey, grey), bitmap.getPixel(160, 230));

        final AtomicInteger completed = new AtomicInteger();
        final AtomicInteger bytes = new AtomicInteger();
        final AtomicInteger frameBytes = new AtomicInteger();
        service.setDataReceivListener(new Q1DeviceImageDataTcpService.DataReceivListener() {
            @Override
            public void receivStart(int count) {
                // The count restarts at each frame's start, so frameBytes holds one frame's byte
                // total when it completes.
                bytes.set(0);
            }

            @Override
            public void onReceivData(byte[] data, int length) {
                bytes.addAndGet(length);
            }

            @Override
            public void receivComplete() {
                frameBytes.set(bytes.get());
                completed.incrementAndGet();
            }
        });
        // Two completions are awaited so that at least one frame was counted from its own start.
        waitFor("frames to the listener", () -> completed.get() >= 2);
        assertEquals(ProbeServer.IMAGE_WIDTH * ProbeServer.IMAGE_ROWS, frameBytes.get());

        // the probe going away ends the service
        probe.close();
        // Closing the probe ends the stream, and the service reports that it is no longer running.
        waitFor("service ended", () -> !service.isRunning());
        assertFalse(service.isRunning());
    }
}
