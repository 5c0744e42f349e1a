/*
 * Saves a 64x48 bitmap through SaveImage into the SDK folder, decodes the PNG it wrote to compare
 * pixels, and checks that a media-scanner broadcast for the same file URI was sent. The file is
 * deleted at the end.
 */
package com.bravolor.sdk.rtspclient.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.bravolor.sdk.common.BravolorConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveImageTest {

    @Test
    public void savedFrameIsADecodablePngInTheSdkFolderAndIsScanned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A flat grey with one white pixel lets the decode check both the colour and that the
        // pixel is still at its place.
        frame.eraseColor(Color.rgb(90, 90, 90));
        frame.setPixel(3, 4, Color.WHITE);

        // The name begins with a slash and ends up joined under BravolorConstant.BRAVOLOR_PATH as
        // 123_b.png.
        String path = SaveImage.saveScreenshotBitmap(frame, "/123_b.png");
        SaveImage.getInstance().sendBroadcastMediaScannerScanFile(app, path);

        assertEquals(new File(BravolorConstant.BRAVOLOR_PATH, "123_b.png").getAbsolutePath(), path);
        byte[] png = Files.readAllBytes(new File(path).toPath());
        Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(decoded);
        assertEquals(64, decoded.getWidth());
        assertEquals(Color.rgb(90, 90, 90), decoded.getPixel(0, 0));
        assertEquals(Color.WHITE, decoded.getPixel(3, 4));

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The scan request is the most recent broadcast the application sent.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(path)), scan.getData());
        // Removing the saved file keeps later runs from finding it already there.
        assertTrue(new File(path).delete());
    }
}
