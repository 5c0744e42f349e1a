/*
 * Draws an outlined ring segment: an outer and an inner arc sharing a centre, start angle and
 * sweep, joined by two radial lines at the ends of the sweep. setRect converts values from a
 * 640×480 source frame, with angles in radians, into view pixels and degrees. It uses a width/640
 * scale and centres the frame vertically, and it hides the view when no centre is given. Until
 * setRect runs, every geometry field is 0, so the shapes collapse to the view's origin.
 */
package zalribex.com.zk.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class SamplingNewFrameView extends View {

    private Paint mPaint;
    private Context mContext;
    private static final int sLegth = 20;
    private static final String TAG = "MarginView";
    private float mEdgeWidth;
    private float mEdgeHeight;
    private float mStartX;
    private float mStartY;

    private float scale;

    public SamplingNewFrameView(Context context) {
        this(context, null);
    }

    public SamplingNewFrameView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SamplingNewFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    /**
     * The stroke style keeps the arcs as outlines, and passing useCenter false in onDraw keeps
     * them from joining the centre.
     */
    private void initView() {
        mPaint = new Paint();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);//去锯齿
        //设置画笔颜色
        mPaint.setColor(Color.GREEN);
        //设置画笔宽度
        mPaint.setStrokeWidth(2.0f);
        //设置绘图样式 (空心或者实心)
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setIsClick(boolean isClick){
        if(isClick){
            mPaint.setColor(Color.parseColor("#fff13451"));
        }else{
            mPaint.setColor(Color.WHITE);
        }
        invalidate();
    }


    /**
     * 因为View宽高有可能会改变，如旋转屏幕，所以需要在此方法中 获得View大小
     *
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Scale stays 0 until the first size change, so a setRect made earlier maps everything to
        // the origin. Values already stored are not rescaled when the size changes later.
        scale=w/640f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //需要被调整的弧
        RectF rectF = new RectF();
        //开始的点x
        rectF.left = roundX - outerRadius;
        //开始的点y
        rectF.top = roundY - outerRadius;

        rectF.right = roundX + outerRadius;

        rectF.bottom = roundY + outerRadius;
        //绘制弧
        canvas.drawArc(rectF, startAngle, angle, false, mPaint);

        //内部弧
        RectF rectF2 = new RectF();
        //开始的点x
        rectF2.left = roundX - interRadius;
        //开始的点y
        rectF2.top = roundY - interRadius;

        rectF2.right = roundX + interRadius;

        rectF2.bottom = roundY + interRadius;
        //绘制弧
        canvas.drawArc(rectF2, startAngle, angle, false, mPaint);


        // Converting degrees to radians here matches drawArc because both measure clockwise on the
        // y-down canvas. Each line therefore joins the inner arc's end to the outer arc's end:
        // this one at startAngle, the next at startAngle + angle.
        canvas.drawLine((float) (roundX + interRadius * Math.cos(startAngle*2.0f * Math.PI / 360 )), (float) (roundY + interRadius * Math.sin(startAngle*2.0f * Math.PI / 360)),
                (float) (roundX + outerRadius * Math.cos(startAngle*2.0f* Math.PI / 360)), (float) (roundY + outerRadius * Math.sin(startAngle*2.0f* Math.PI / 360)), mPaint);
        canvas.drawLine((float) (roundX + interRadius * Math.cos((startAngle + angle)*2.0f* Math.PI / 360 )), (float) (roundY + interRadius * Math.sin((startAngle + angle)*2.0f * Math.PI / 360)),
                (float) (roundX + outerRadius * Math.cos((startAngle + angle)*2.0f * Math.PI / 360)), (float) (roundY + outerRadius * Math.sin((startAngle + angle)*2.0f * Math.PI / 360)), mPaint);
    }

    /**
     * Centre and radii in view pixels, start and sweep in degrees, all written by setRect and read
     * by onDraw.
     */
    float roundX;
    float roundY;
    float interRadius;
    float outerRadius;
    float startAngle;
    float angle;
    /**
     * listF must hold at least six values: centre x and y and inner and outer radius in source
     * pixels, then two angles in radians at indices 4 and 5.
     */
    public void setRect(Float[] listF) {
        // The view is hidden only when both centre values are null; a single null unboxes and
        // throws. A later call with a centre shows it again.
        if (listF[0] == null && listF[1] == null) {
            setVisibility(View.GONE);
        } else {
            if (getVisibility() == View.GONE) {
                setVisibility(View.VISIBLE);
            }
            roundX=listF[0]*scale;
            roundY=listF[1]*scale+(getHeight()-scale*480f)/2;
            interRadius=listF[2]*scale;
            outerRadius=listF[3]*scale;
            // Start is 90° minus the degree value of index 5, and the sweep is index 5 minus index
            // 4. With index 4 = π/6 and index 5 = π/3, the arc starts at 30° and sweeps 30°
            // clockwise. If index 4 is larger, the sweep is negative and drawArc runs
            // counter-clockwise.
            startAngle=(float) (90-listF[5]*180.0f/Math.PI);
            angle=(float)(listF[5]*180.0f/Math.PI-listF[4]*180.0f/Math.PI);
            invalidate();
        }
    }
    float x1,y1,x2,y2,x3,y3,x4,y4,x5,y5;
}
