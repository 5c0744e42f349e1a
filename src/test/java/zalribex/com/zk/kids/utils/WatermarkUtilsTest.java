/*
 * Checks where the watermark helper draws the mark. A 10x10 white mark on a 200x100 black image,
 * with 5 dp left and 8 dp bottom padding, must cover exactly the square whose top left corner is
 * (left, 100 - 10 - bottom).
 */
package zalribex.com.zk.kids.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkUtilsTest {

    @Test
    public void watermarkSitsAtTheBottomLeftPadding() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLACK);
        Bitmap mark = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.WHITE);
        int left = WatermarkUtils.dp2px(context, 5);
        int bottom = WatermarkUtils.dp2px(context, 8);

        Bitmap out = WatermarkUtils.createWaterMaskLeftBottom(context, image, mark, 5, 8);

        // Worked: if dp2px gives 8, top = 100 - 10 - 8 = 82, so the mark covers rows 82 to 91.
        int top = 100 - 10 - bottom;
        assertEquals(Color.WHITE, out.getPixel(left, top));
        assertEquals(Color.WHITE, out.getPixel(left + 9, top + 9));
        // One pixel past the mark to the right and one below must stay black, which pins the mark
        // at 10 pixels square.
        assertEquals(Color.BLACK, out.getPixel(left + 10, top));
        assertEquals(Color.BLACK, out.getPixel(left, top + 10));
    }
}
