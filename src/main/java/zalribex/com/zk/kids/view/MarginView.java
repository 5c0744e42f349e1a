/*
 * Draws four red corner marks (each two short lines) outlining a rectangle, as a frame over
 * content laid out on a 640-unit-wide grid. onSizeChanged sets the scale from the view width, and
 * setRect converts a rectangle from that grid into view pixels, centres a 480-unit-tall band
 * vertically and redraws. setRect must run after the view has been sized, because before that the
 * scale is 0 and every mark collapses to the origin.
 */
package zalribex.com.zk.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪框
 *
 */

public class MarginView extends View {
    private Context mContext;
    private Paint mPaint;
    private float mEdgeWidth;
    private float mEdgeHeight;
    private float mStartX;
    private float mStartY;
    /**
     * View pixels per grid unit, which is the view width divided by 640; an 1280-pixel-wide view
     * gives 2.
     */
    private float scale;
    /**
     * Length in pixels of each corner arm, not scaled with the view.
     */
    private static final int sLegth = 20;


    public MarginView(Context context) {
        this(context, null);
    }

    public MarginView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.RED);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Float division keeps fractional scales; 960 pixels wide gives 1.5.
        scale = w / 640f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each corner draws one vertical and one horizontal arm pointing inward from that corner
        // of the rectangle.
        canvas.drawLine(mStartX, mStartY, mStartX
                , mStartY + sLegth, mPaint);             //左上
        canvas.drawLine(mStartX, mStartY, mStartX + sLegth
                , mStartY, mPaint);

        canvas.drawLine(mStartX + mEdgeWidth, mStartY
                , mStartX + mEdgeWidth, mStartY + sLegth, mPaint);                     //右上
        canvas.drawLine(mStartX + mEdgeWidth, mStartY
                , mStartX + mEdgeWidth - sLegth, mStartY, mPaint);

        canvas.drawLine(mStartX, mStartY + mEdgeHeight
                , mStartX + sLegth, mStartY + mEdgeHeight, mPaint);                    //左下
        canvas.drawLine(mStartX, mStartY + mEdgeHeight
                , mStartX, mStartY + mEdgeHeight - sLegth, mPaint);

        canvas.drawLine(mStartX + mEdgeWidth, mStartY + mEdgeHeight
                , mStartX + mEdgeWidth - sLegth, mStartY + mEdgeHeight, mPaint);       //右下
        canvas.drawLine(mStartX + mEdgeWidth, mStartY + mEdgeHeight
                , mStartX + mEdgeWidth, mStartY + mEdgeHeight - sLegth, mPaint);
    }

    public void setRect(float w, float h, float x, float y) {
        // Worked case: width 1280, height 1000, scale 2, setRect(100, 50, 10, 20) gives a 200 by
        // 100 frame at x 20.
        mEdgeWidth = w * scale;
        mEdgeHeight = h * scale;
        mStartX = x * scale;
        // Adds half the space left above and below the scaled 480-unit band, so in that case y
        // becomes 40 + (1000 - 960) / 2 = 60.
        mStartY = y * scale + (getHeight() - (480 * scale)) / 2f;
        invalidate();
    }
}
