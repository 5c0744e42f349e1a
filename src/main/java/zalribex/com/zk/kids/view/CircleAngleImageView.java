/*
 * Clips the image view's drawing to a rounded rectangle that covers the whole view. The 10 dp
 * corner radius is turned into pixels once at construction, and the clip path is rebuilt on each
 * size change.
 */
package zalribex.com.zk.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView that shows its image with rounded corners.
 */
public class CircleAngleImageView extends ImageView {

    private static final float CORNER_DP = 10f;

    private final Path mClipPath = new Path();
    private final float mRadius;

    public CircleAngleImageView(Context context) {
        this(context, null);
    }

    public CircleAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // On a screen with density 3 this gives a 30 px radius.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_DP,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        // The rectangle spans the full view, padding included.
        mClipPath.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is undone after drawing, so later drawing on the same canvas is not clipped.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
