/*
 * Draws the corners of a sampling quadrilateral as short bracket strokes over a view that shows a
 * 640 by 480 image, scaled to the view's width and centred vertically. onSizeChanged fixes the
 * scale, a setRect overload maps image coordinates to view pixels and invalidates, and onDraw then
 * draws two strokes at each corner along its two edges.
 */
package com.bravolor.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bravolor.sdk.util.PointUtil;

public class SamplingFrameView extends View {
    private Paint mPaint;
    private float mEdgeWidth;
    private float mEdgeHeight;
    private float mStartX, mStartY;
    private Context mContext;
    private static final int sLegth = 20;
    private float scale;
    /**
     * Corners in view pixels, ordered so that 1-2, 2-3, 3-4 and 4-1 are the edges; x5,y5 is the
     * reference point of the ten-argument setRect.
     */
    float x1,y1,x2,y2,x3,y3,x4,y4,x5,y5;

    private static final String TAG = "MarginView";

    public SamplingFrameView(Context context) {
        this(context, null);
    }

    public SamplingFrameView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SamplingFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setStrokeWidth(3f);
        mPaint.setColor(Color.parseColor("#fff13451"));
        mPaint.setAntiAlias(true);
    }

    public void setIsClick(boolean isCheck) {
        // True restores the colour set in initView, and false draws the strokes white.
        mPaint.setColor(isCheck ? Color.parseColor("#fff13451") : Color.WHITE);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // scale stays 0 until the first size change, so a setRect made before layout maps every
        // corner to the origin.
        super.onSizeChanged(w, h, oldw, oldh);
        // 图像原始宽高(640, 480)
        scale = w / 640f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 在四个角各画两段长度为 sLegth 的短边
        float e12 = (float) PointUtil.lineDis(x1,y1,x2,y2);
        float e41 = (float) PointUtil.lineDis(x4,y4,x1,y1);
        float e23 = (float) PointUtil.lineDis(x2,y2,x3,y3);
        float e34 = (float) PointUtil.lineDis(x3,y3,x4,y4);
        // Each stroke adds the unit vector of its edge times sLegth: with corner 1 at (0,0) and
        // corner 2 at (200,0), e12 is 200 and this stroke ends at (20,0).
        canvas.drawLine(x1, y1, x1+(x2-x1)*sLegth/e12, y1+(y2-y1)*sLegth/e12, mPaint);
        canvas.drawLine(x1, y1, x1+(x4-x1)*sLegth/e41, y1+(y4-y1)*sLegth/e41, mPaint);
        canvas.drawLine(x2, y2, x2-(x2-x1)*sLegth/e12, y2-(y2-y1)*sLegth/e12, mPaint);
        canvas.drawLine(x2, y2, x2+(x3-x2)*sLegth/e23, y2+(y3-y2)*sLegth/e23, mPaint);
        canvas.drawLine(x3, y3, x3-(x3-x2)*sLegth/e23, y3-(y3-y2)*sLegth/e23, mPaint);
        canvas.drawLine(x3, y3, x3-(x3-x4)*sLegth/e34, y3-(y3-y4)*sLegth/e34, mPaint);
        canvas.drawLine(x4, y4, x4-(x4-x1)*sLegth/e41, y4-(y4-y1)*sLegth/e41, mPaint);
        canvas.drawLine(x4, y4, x4+(x3-x4)*sLegth/e34, y4+(y3-y4)*sLegth/e34, mPaint);


    }

    /**
     * 设置区域，坐标按 640 * 480 图像换算到视图
     */
    public void setRect(float width, float height, float x, float y) {
        // Sizes scale like positions, and y also gets the centring offset: scale 2 in a 1000-tall
        // view gives (1000 - 960) / 2 = 20, so image y 50 lands at view y 120.
        mEdgeWidth = width * scale;
        mEdgeHeight = height * scale;
        mStartX = x * scale;
        //纵向居中偏移 (getHeight() - 480f * scale) / 2
        mStartY = y * scale + (getHeight() - 480f * scale) / 2;
        // Corner 1 is top-left, 2 top-right, 3 bottom-right and 4 bottom-left, the order onDraw
        // walks.
        this.x1 = mStartX;
        this.y1 = mStartY;
        this.x2 = mStartX + mEdgeWidth;
        this.y2 = mStartY;
        this.x3 = mStartX + mEdgeWidth;
        this.y3 = mStartY + mEdgeHeight;
        this.x4 = mStartX;
        this.y4 = mStartY + mEdgeHeight;
        invalidate();
    }

    //x1,y1 与 x2,y2 按点(x5,y5)到 1-2 边的距离沿侧边移动
    public void setRect(float x1, float y1,
                        float x2, float y2,
                        float x3, float y3,
                        float x4, float y4,
                        float x5, float y5) {
        this.x1 = x1 * scale;
        this.y1 = y1 * scale + (getHeight() - 480f * scale) / 2;
        this.x2 = x2 * scale;
        this.y2 = y2 * scale + (getHeight() - 480f * scale) / 2;
        this.x3 = x3 * scale;
        this.y3 = y3 * scale + (getHeight() - 480f * scale) / 2;
        this.x4 = x4 * scale;
        this.y4 = y4 * scale + (getHeight() - 480f * scale) / 2;
        this.x5 = x5 * scale;
        this.y5 = y5 * scale + (getHeight() - 480f * scale) / 2;
        Log.i(TAG, "setRect1: "+toString());
        float e41 = (float) PointUtil.lineDis(this.x4,this.y4,this.x1,this.y1);
        float e23 = (float) PointUtil.lineDis(this.x2,this.y2,this.x3,this.y3);
        double sD = PointUtil.alSegmentDis(this.x5,this.y5,new PointF(this.x1,this.y1),new PointF(this.x2,this.y2));
        // Dividing by the side length turns sD into a fraction of that side: on a 100-pixel side
        // with sD 30, corner 1 moves 30% of the way toward corner 4, corner 2 moves likewise
        // toward 3, and corners 3 and 4 stay put.
        this.x1= (float) (this.x1+(this.x4-this.x1)*sD/e41);
        this.y1= (float) (this.y1+(this.y4-this.y1)*sD/e41);
        this.x2= (float) (this.x2+(this.x3-this.x2)*sD/e23);
        this.y2= (float) (this.y2+(this.y3-this.y2)*sD/e23);
        invalidate();
    }

    /**
     * 设置四个顶点，坐标按 640 * 480 图像换算到视图
     */
    public void setRect(float x1, float y1,
                        float x2, float y2,
                        float x3, float y3,
                        float x4, float y4) {
        // Each corner is mapped on its own, so any quadrilateral can be shown; scale and
        // getHeight() both come from layout.
        this.x1 = x1 * scale;
        this.y1 = y1 * scale + (getHeight() - 480f * scale) / 2;
        this.x2 = x2 * scale;
        this.y2 = y2 * scale + (getHeight() - 480f * scale) / 2;
        this.x3 = x3 * scale;
        this.y3 = y3 * scale + (getHeight() - 480f * scale) / 2;
        this.x4 = x4 * scale;
        this.y4 = y4 * scale + (getHeight() - 480f * scale) / 2;
        Log.i(TAG, "setRect: "+toString());
        invalidate();
    }

    @Override
    public String toString() {
        return "SamplingFrameView{x1=" + x1 +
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
}
