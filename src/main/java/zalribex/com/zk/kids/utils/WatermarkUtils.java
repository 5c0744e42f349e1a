package zalribex.com.zk.kids.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import org.xutils.common.util.LogUtil;

/**
 * 图片加水印
 */
public class WatermarkUtils {

    /**
     * 加水印
     * @param bitmap
     * @param waterMask
     * @return
     */
    public static Bitmap createWaterMaskLeftBottom(Context context,Bitmap bitmap, Bitmap waterMask, int paddingLeft, int paddingBottom) {
        // The y position puts the watermark's bottom edge paddingBottom dp above the image's
        // bottom edge.
        return createWaterMaskBitmap(bitmap, waterMask,
                dp2px(context, paddingLeft), bitmap.getHeight() - waterMask.getHeight() - dp2px(context,paddingBottom));
    }

    /**
     * 生成带有水印的bitmap
     * @param src
     * @param watermark
     * @param paddingLeft
     * @param paddingTop
     * @return
     */
    private static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap watermark, int paddingLeft, int paddingTop) {
        // A null src returns null; a null watermark is not checked.
        if (src == null) {
            return null;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        // create the new blank bitmap
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和src长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        // draw src into
        cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
        // draw watermark into
        cv.drawBitmap(watermark, paddingLeft, paddingTop, null);// 在指定位置画入水印
        // save
        cv.save();// 保存
        // restore
        cv.restore();// 恢复
        return newb;
    }

    /**
     * 旋转图片
     * @param context
     * @param angle
     * @param source
     * @return
     */
    public static Bitmap createRotateBitmap(Context context,int angle,Bitmap source){
        Matrix matrix = new Matrix();
        // The matrix is built before the null check, which does no harm.
        matrix.setRotate(angle);
        if(source == null){
            return null;
        }
        LogUtil.i("onClick: width:"+source.getWidth()+",height:"+source.getHeight());
        Bitmap newb = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap mb = Bitmap.createBitmap(source,0,0, source.getWidth(),source.getHeight(),matrix,false);

        // Takes the largest square centred in the rotated image, whichever side is longer.
        int side = Math.min(mb.getWidth(), mb.getHeight());
        Bitmap sebb = Bitmap.createBitmap(mb,(mb.getWidth()-side)/2,(mb.getHeight()-side)/2,side,side);
        Canvas cv = new Canvas(newb);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        cv.drawRect(new Rect(0,0,newb.getWidth(),newb.getHeight()),paint);

        // Draws the crop centred horizontally on a black canvas the size of the source.
        cv.drawBitmap(sebb,(newb.getWidth()-newb.getHeight())/2,0,null);
        return  newb;
    }


    /**
     * dp转px
     *
     * @param context
     * @param dp
     * @return
     */
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; for example 10dp at density 2.75 gives 28.
        return (int) (dp * scale + 0.5f);
    }

}
