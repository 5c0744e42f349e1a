/*
 * Maps points given in a 640×480 source frame into this view's pixel space, stores them and
 * requests a redraw. onSizeChanged sets the scale from the view width, and each setRect centres
 * the scaled 480-high frame vertically by adding half the leftover height to every y. onDraw only
 * defers to View, so in this class the stored points show up only in toString logging.
 */
package zalribex.com.zk.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import zalribex.com.zk.kids.utils.PointUtil;

public class SamplingFrameView extends View {

    private Paint mPaint;
    private Context mContext;
    private static final int sLegth = 20;
    private static final String TAG = "MarginView";
    private float mEdgeWidth;
    private float mEdgeHeight;
    private float mStartX;
    private float mStartY;

    private float scale;

    public SamplingFrameView(Context context) {
        this(context, null);
    }

    public SamplingFrameView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SamplingFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        //设置画笔宽度
        mPaint.setStrokeWidth(3);
        // Same colour that setIsClick(true) sets, but with a 0x66 alpha, so the paint starts
        // translucent.
        mPaint.setColor(Color.parseColor("#66f13451"));
        mPaint.setAntiAlias(true);
    }

    /**
     * Sets the paint to the fully opaque colour when clicked and to white otherwise, then
     * invalidates so the view redraws.
     */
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
        // A 1280-px-wide view gives 2.0. Until the first size change scale stays 0, so a setRect
        // made before layout collapses every coordinate to 0. A later size change does not rescale
        // values already stored.
        scale=w/640f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 只绘制矩形方式使用
     * @param width
     * @param height
     * @param startX
     * @param startY
     */
    public void setRect(float width, float height, float startX, float startY) {
        // Width and height are lengths, so they are only scaled and get no vertical offset.
        mEdgeWidth = width*scale;
        mEdgeHeight = height*scale;
        mStartX = startX*scale;
        // With scale 2 and view height 1000 the offset is (1000 − 960) / 2 = 20, so startY 50
        // becomes 120.
        mStartY = startY*scale+(getHeight()-scale*480f)/2;
        invalidate();
    }
    /**
     * Scales and centres five points like the eight-float overload. It then slides point 1 toward
     * point 4 and point 2 toward point 3 by an amount, percent, that PointUtil derives from point
     * 5 and segment 1–2.
     */
    public void setRect (float x1,float y1,float x2,float y2,float x3,float y3,float x4 ,float y4,float x5,float y5){
        this.x1=x1*scale;
        this.y1=y1*scale+(getHeight()-scale*480f)/2;
        this.x2=x2*scale;
        this.y2=y2*scale+(getHeight()-scale*480f)/2;
        this.x3=x3*scale;
        this.y3=y3*scale+(getHeight()-scale*480f)/2;
        this.x4=x4*scale;
        this.y4=y4*scale+(getHeight()-scale*480f)/2;
        this.x5=x5*scale;
        this.y5=y5*scale+(getHeight()-scale*480f)/2;
        // Logged before the shift, so the log shows the scaled points before points 1 and 2 move.
        Log.i(TAG, "setRect1: "+toString());
        double a1=(float)PointUtil.lineDis(this.x4,this.y4,this.x1,this.y1);
        double a2=(float)PointUtil.lineDis(this.x2,this.y2,this.x3,this.y3);
        double percent=PointUtil.alSegmentDis(this.x5,this.y5,new PointF(this.x1,this.y1), new PointF(this.x2,this.y2));
        // Each point moves along its own edge by percent/a1 (or percent/a2) of that edge's vector.
        // For example, a1 = 100 and percent = 25 moves point 1 a quarter of the way to point 4. A
        // zero a1 or a2 makes the result NaN or infinite.
        double x6=this.x1+(this.x4-this.x1)*percent/a1;
        double y6=this.y1+(this.y4-this.y1)*percent/a1;
        double x7=this.x2+(this.x3-this.x2)*percent/a2;
        double y7=this.y2+(this.y3-this.y2)*percent/a2;
        // Only points 1 and 2 are replaced; points 3, 4 and 5 keep their scaled values.
        this.x1= (float) x6;
        this.y1= (float) y6;
        this.x2= (float) x7;
        this.y2= (float) y7;
        invalidate();
    }
    /**
     * Scales and centres four corner points with the same mapping as the other overloads, leaving
     * x5 and y5 as an earlier call set them.
     */
    public void setRect(float x1,float y1,float x2,float y2,float x3,float y3,float x4 ,float y4){
        this.x1=x1*scale;
        this.y1=y1*scale+(getHeight()-scale*480f)/2;
        this.x2=x2*scale;
        this.y2=y2*scale+(getHeight()-scale*480f)/2;
        this.x3=x3*scale;
        this.y3=y3*scale+(getHeight()-scale*480f)/2;
        this.x4=x4*scale;
        this.y4=y4*scale+(getHeight()-scale*480f)/2;
        Log.i(TAG, "setRect: "+toString());
        invalidate();
    }

    @Override
    public String toString() {
        return "SamplingFrameView{" +
                "x1=" + x1 +
                ", y1=" + y1 +
                ", x2=" + x2 +
                ", y2=" + y2 +
                ", x3=" + x3 +
                ", y3=" + y3 +
                ", x4=" + x4 +
                ", y4=" + y4 +
                ", x5=" + x5 +
                ", y5=" + y5 +
                '}';
    }

    /**
     * Package-visible view-space coordinates written by the setRect overloads and printed by
     * toString.
     */
    float x1,y1,x2,y2,x3,y3,x4,y4,x5,y5;
}
