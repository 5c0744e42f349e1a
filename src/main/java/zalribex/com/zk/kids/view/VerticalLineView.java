/*
 * Draws a dashed vertical line along the view's left edge: 5 dp dashes, 6 dp gaps and a 1 dp
 * light-grey stroke, all converted to pixels once at construction.
 */
package zalribex.com.zk.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class VerticalLineView extends View{


    private static final String TAG = "VerticalLineView";

    private Paint mPaint ;

    private float linelength ;
    private float dashwhitelength ;

    public VerticalLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(Color.LTGRAY);//设置颜色
        mPaint.setStrokeWidth(dip2px(context,1));//设置宽度
        linelength = dip2px(context,5);//每段线段长度
        dashwhitelength = dip2px(context,6);//线段间隔
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画布高度
        int height = getHeight();

        float currentlineheight = 0;

        // A dash is drawn only if it ends strictly above the bottom, so no partial dash appears.
        // With 10-px dashes, 12-px gaps and height 50, dashes cover 0–10 and 22–32. The next would
        // end at 44 + 10 = 54, past 50, so drawing stops.
        while ((currentlineheight + linelength) < height ){
            //画竖线
            canvas.drawLine(0 ,currentlineheight ,0,currentlineheight+linelength,mPaint);
            currentlineheight = currentlineheight + linelength;
            currentlineheight = currentlineheight + dashwhitelength;
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, so 1 dp at density 1.5 gives 2
     * px.
     */
    public static int dip2px(Context context, float dpValue) {

        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
