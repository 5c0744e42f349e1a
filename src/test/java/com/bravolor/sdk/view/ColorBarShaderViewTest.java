/*
 * Measures and lays out a ColorBarShaderView at 16 by 480 and draws it into a bitmap to read
 * pixels in its middle column. The default bar fades from near white at row 0 to near black at row
 * 255, and the rows below it stay transparent. A bar given through setColorBar replaces the ramp
 * on the next draw.
 */
package com.bravolor.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The colour bar beside the medical image: the engine's grey ramp over the top 256/480 of the view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorBarShaderViewTest {

    @Test
    public void drawsTheRampAndRedrawsAGivenBar() {
        ColorBarShaderView view = new ColorBarShaderView(RuntimeEnvironment.getApplication(), null);
        Bitmap shown = draw(view);
        assertTrue(Color.red(shown.getPixel(8, 0)) > 240);
        assertTrue(Color.red(shown.getPixel(8, 255)) < 15);
        // Row 300 lies below the 256 rows the bar covers, so nothing is painted there.
        assertEquals(Color.TRANSPARENT, shown.getPixel(8, 300));

        // A two-colour all-red bar makes any row inside the bar read as red.
        view.setColorBar(new int[]{Color.RED, Color.RED});
        assertEquals(Color.RED, draw(view).getPixel(8, 100));
    }

    private static Bitmap draw(ColorBarShaderView view) {
        // An exact measure and layout at 16 by 480 give the view its size before drawing, and the
        // bar's 256-of-480 extent depends on that height.
        view.measure(View.MeasureSpec.makeMeasureSpec(16, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 16, 480);
        Bitmap bitmap = Bitmap.createBitmap(16, 480, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
