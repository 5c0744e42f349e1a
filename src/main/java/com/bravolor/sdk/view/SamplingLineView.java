/*
 * Shows an editable dashed cubic Bezier curve laid across a quadrilateral whose corners come in a
 * 640-by-480 source space and are mapped into view pixels by onSizeChanged's scale plus a vertical
 * centering offset. initPoint or setRect place the corners and the four curve points, and initData
 * derives two guide lines for the control points. onTouchEvent then drags each point along its
 * edge or guide line through changePoint. After the draw that follows a placement, and after every
 * finger release, calculationPoint turns the points back into source-unit distances, saves them in
 * shared preferences and passes them to the registered listener. Placement needs the view to be
 * measured first, because every mapping multiplies by scale.
 */
package com.bravolor.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bravolor.sdk.entity.Coordinate;
import com.bravolor.sdk.util.JsonUtil;
import com.bravolor.sdk.util.PointUtil;
import com.bravolor.sdk.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SamplingLineView extends View{
    private Paint mPaint;
    /**
     * Curve endpoints and control points, all in view pixels; start stays on the left edge p0–p3,
     * end on the right edge p1–p2, and each control point on its own guide line.
     */
    private PointF start, control1, control2, end;


    private float mStartX;
    private float mStartY;
    private float mEndY;
    private float[] pointY;
    private ArrayList<PointF> mPointFArrayList;
    /**
     * View pixels per source unit, set in onSizeChanged; it stays 0 until the first layout, which
     * would collapse every mapped corner to x 0.
     */
    private float scale;
    private int centerX;
    private int centerY;
    private float mEdgeWidth;
    private float mEdgeHeight;
    private float bitmapWidth;
    private float bitmapHeight;
    private static final String TAG = "BezierNewView";

    private enum State {
        START, POINT1, POINT2, END
    }

    /**
     * Which point a drag moves; chosen on ACTION_DOWN and reused for every following ACTION_MOVE.
     */
    private State mState = State.POINT1;
    private boolean isFirst = true;
    /**
     * Width and height of the quadrilateral in source units, measured on the top and left edges
     * before scaling; returned as row 4 of calculationPoint.
     */
    double rectWidth;
    double rectHeight;
    /**
     * Set when points are placed programmatically so the next onDraw reports them once to the
     * listener.
     */
    boolean isSettingLine = false;



    float p0X; //左上角
    /**
     * Top-left corner before the optional shift by the fifth point; calculationPoint measures from
     * these originals rather than from p0X, p0Y.
     */
    float originX0;
    float p1X; //右上角
    float originX1;
    /**
     * p2 is the lower-right corner and p3 the lower-left, so p0–p3 is the left edge and p1–p2 the
     * right edge; p4 is an optional fifth point that pushes the top corners down.
     */
    float p2X;
    float p3X;
    float p4X;

    float p0Y; //左上角
    float originY0;
    float p1Y; //右上角
    float originY1;
    float p2Y;
    float p3Y;
    float p4Y;


    /**
     * Ends of two guide lines crossing the quadrilateral from one third and two thirds along the
     * top edge to the same fractions along the bottom edge; control1 slides on the first, control2
     * on the second.
     */
    float control1StartX;
    float control1StartY;
    float control1EndX;
    float control1EndY;
    float control2StartX;
    float control2StartY;
    float control2EndX;
    float control2EndY;


    /**
     * Key under which calculationPoint saves the curve and initPoint reads it back.
     */
    private static final String sSAMPLINEVIEW = "samplineview";

    private boolean mode = true;


    public void setOnBrzieListerner(onBrzieListerner mListerner) {
        this.mListerner = mListerner;
    }

    private onBrzieListerner mListerner;
    private boolean mIsClick;

    /**
     * Both callbacks fire together, after the draw that follows a placement and after each finger
     * release; basicPoint receives the array built by calculationPoint.
     */
    public interface onBrzieListerner {
        void onBresizCollect(ArrayList<PointF> pointFList, float[] pointYs);

        void basicPoint(float[][] points);
    }

    public SamplingLineView(Context context) {
        this(context, null);
    }


    public SamplingLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SamplingLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#fff13451"));
        mPaint.setStrokeWidth(1f);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 10 pixels drawn and 10 skipped, with the pattern starting 3 pixels in.
        mPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 3));
        pointY = new float[640];

        start = new PointF(0, 0);
        end = new PointF(0, 0);
        control1 = new PointF(0, 0);
        control2 = new PointF(0, 0);
    }

    public void setIsClick(boolean isClick) {
        mIsClick = isClick;
        // When false the curve turns white and onTouchEvent hands events to the default handler,
        // so nothing can be dragged.
        mPaint.setColor(isClick ? Color.parseColor("#fff13451") : Color.WHITE);
        invalidate();
    }


    /**
     * 初始化线点
     */
    public void initPoint(String skinArea) {
        // A non-empty saved string restores the curve points exactly as stored, in view pixels,
        // and rebuilds only the quadrilateral and guide lines from the JSON; initData is skipped,
        // so restored points are neither re-seeded nor clamped. Without a saved string, setRect
        // seeds everything from the JSON.
        String line = SharedPreferencesUtil.getString(getContext(), sSAMPLINEVIEW, "");
        if (!line.equals("")) {
            // Fields 0 to 7 are start, control1, control2 and end as x,y pairs, in the order
            // calculationPoint writes them; its trailing comma adds no element because split drops
            // trailing empty strings.
            start.x = Float.parseFloat(line.split(",")[0]);
            start.y = Float.parseFloat(line.split(",")[1]);
            control1.x = Float.parseFloat(line.split(",")[2]);
            control1.y = Float.parseFloat(line.split(",")[3]);
            control2.x = Float.parseFloat(line.split(",")[4]);
            control2.y = Float.parseFloat(line.split(",")[5]);
            end.x = Float.parseFloat(line.split(",")[6]);
            end.y = Float.parseFloat(line.split(",")[7]);

            try {
                Coordinate quadrilateralBean = JsonUtil.getBean(Coordinate.class, skinArea);
                originX0 = p0X = quadrilateralBean.getX0().intValue() * scale;
                // Source y is scaled and then shifted by half the unused height, which centers the
                // 480-unit-tall source vertically; x needs no offset because the width maps
                // exactly onto 640 units.
                originY0 = p0Y = quadrilateralBean.getY0().intValue() * scale + (getHeight() - scale * 480.0F) / 2;
                originX1 = p1X = quadrilateralBean.getX1().intValue() * scale;
                originY1 = p1Y = quadrilateralBean.getY1().intValue() * scale + (getHeight() - scale * 480.0F) / 2;
                p2X = quadrilateralBean.getX2().intValue() * scale;
                p2Y = quadrilateralBean.getY2().intValue() * scale + (getHeight() - scale * 480.0F) / 2;
                p3X = quadrilateralBean.getX3().intValue() * scale;
                p3Y = quadrilateralBean.getY3().intValue() * scale + (getHeight() - scale * 480.0F) / 2;


                if (quadrilateralBean.getX4() != null) {
                    p4X = quadrilateralBean.getX4().intValue() * scale;
                    p4Y = quadrilateralBean.getY4().intValue() * scale + (getHeight() - scale * 480.0F) / 2;


                    // p0 moves toward p3 and p1 toward p2 by the fraction distance / edge length
                    // of each side edge, while the unshifted corners stay in the origin fields.
                    float p0_p3Distance = (float) PointUtil.lineDis(p3X, p3Y, p0X, p0Y);
                    float p1_p2Distance = (float) PointUtil.lineDis(p1X, p1Y, p2X, p2Y);
                    double distance = PointUtil.alSegmentDis(p4X, p4Y, new PointF(p0X, p0Y), new PointF(p1X, p1Y));
                    p0X = (float) (p0X + (p3X - p0X) * distance / p0_p3Distance);
                    p0Y = (float) (p0Y + (p3Y - p0Y) * distance / p0_p3Distance);
                    p1X = (float) (p1X + (p2X - p1X) * distance / p1_p2Distance);
                    p1Y = (float) (p1Y + (p2Y - p1Y) * distance / p1_p2Distance);
                }

                // Same guide lines that initData builds.
                control1StartX = p0X + (p1X - p0X) / 3;
                control1StartY = p0Y + (p1Y - p0Y) / 3;
                control1EndX = p3X + (p2X - p3X) / 3;
                control1EndY = p3Y + (p2Y - p3Y) / 3;
                control2StartX = p0X + (p1X - p0X) * 2 / 3;
                control2StartY = p0Y + (p1Y - p0Y) * 2 / 3;
                control2EndX = p3X + (p2X - p3X) * 2 / 3;
                control2EndY = p3Y + (p2Y - p3Y) * 2 / 3;


                // Measured on the raw integer coordinates, so width and height stay in source
                // units.
                rectWidth = PointUtil.lineDis(quadrilateralBean.getX0().intValue(), quadrilateralBean.getY0().intValue(), quadrilateralBean.getX1().intValue(), quadrilateralBean.getY1().intValue());
                rectHeight = PointUtil.lineDis(quadrilateralBean.getX0().intValue(), quadrilateralBean.getY0().intValue(), quadrilateralBean.getX3().intValue(), quadrilateralBean.getY3().intValue());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Makes the next onDraw report and save the restored curve.
            isSettingLine = true;
            invalidate();
        } else {
            try {
                Coordinate quadrilateralBean = JsonUtil.getBean(Coordinate.class, skinArea);
                // A present x4 selects the ten-argument setRect, which also shifts the top
                // corners.
                if (quadrilateralBean.getX4() != null) {
                    setRect(quadrilateralBean.getX0().intValue(), quadrilateralBean.getY0().intValue(), quadrilateralBean.getX1().intValue(), quadrilateralBean.getY1().intValue(), quadrilateralBean.getX2().intValue(), quadrilateralBean.getY2().intValue(), quadrilateralBean.getX3().intValue(), quadrilateralBean.getY3().intValue(), quadrilateralBean.getX4().intValue(), quadrilateralBean.getY4().intValue());
                } else {
                    setRect(quadrilateralBean.getX0().intValue(), quadrilateralBean.getY0().intValue(), quadrilateralBean.getX1().intValue(), quadrilateralBean.getY1().intValue(), quadrilateralBean.getX2().intValue(), quadrilateralBean.getY2().intValue(), quadrilateralBean.getX3().intValue(), quadrilateralBean.getY3().intValue());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * scale maps the 640-unit source width onto the view width; for w = 1080 and h = 1920, scale
     * is 1.6875, the source height becomes 810 pixels and the vertical offset is (1920 − 810) / 2
     * = 555, so source y 100 lands at 723.75.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;

        //获取缩放比例
        scale = w / 640.0F;
    }

    /**
     * The path is rebuilt on every draw from the four current points.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        path.moveTo(start.x, start.y);
        path.cubicTo(control1.x, control1.y, control2.x, control2.y, end.x, end.y);
        canvas.drawPath(path, mPaint);

        // Cleared before the callbacks so a placement is reported once and not on every redraw;
        // calculationPoint also rewrites the preferences here.
        if (isSettingLine) {
            isSettingLine = false;
            if (mListerner != null) {
                mListerner.onBresizCollect(mPointFArrayList, pointY);
                mListerner.basicPoint(calculationPoint());
            }
        }
    }


    float mLastY1;

    /**
     * Maps five source-space points into view pixels; x4, y4 set how far the top corners are
     * pushed down their side edges before initData runs.
     */
    public void setRect(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        rectWidth = PointUtil.lineDis(x0, y0, x1, y1);
        rectHeight = PointUtil.lineDis(x0, y0, x3, y3);
        // Keeps the previous top-left y so initData can tell a first placement (value near 0) from
        // a move, and shift the curve by the difference.
        mLastY1 = p0Y;
        Log.i(TAG, "setRect: mLastY1:" + mLastY1 + ",y1:" + y0);
        originX0 = p0X = x0 * scale;
        originY0 = p0Y = y0 * scale + (getHeight() - scale * 480.0F) / 2;
        originX1 = p1X = x1 * scale;
        originY1 = p1Y = y1 * scale + (getHeight() - scale * 480.0F) / 2;
        p2X = x2 * scale;
        p2Y = y2 * scale + (getHeight() - scale * 480.0F) / 2;
        p3X = x3 * scale;
        p3Y = y3 * scale + (getHeight() - scale * 480.0F) / 2;
        p4X = x4 * scale;
        p4Y = y4 * scale + (getHeight() - scale * 480.0F) / 2;

        // Same shift as in initPoint: each top corner moves down its side edge by the fraction
        // distance / edge length, and the origin fields keep the unshifted corners.
        float p0_p3Distance = (float) PointUtil.lineDis(p3X, p3Y, p0X, p0Y);
        float p1_p2Distance = (float) PointUtil.lineDis(p1X, p1Y, p2X, p2Y);
        double distance = PointUtil.alSegmentDis(p4X, p4Y, new PointF(p0X, p0Y), new PointF(p1X, p1Y));
        p0X = (float) (p0X + (p3X - p0X) * distance / p0_p3Distance);
        p0Y = (float) (p0Y + (p3Y - p0Y) * distance / p0_p3Distance);
        p1X = (float) (p1X + (p2X - p1X) * distance / p1_p2Distance);
        p1Y = (float) (p1Y + (p2Y - p1Y) * distance / p1_p2Distance);
        initData();
    }

    /**
     * 用户修改参数，将矩形调整大小，点的个数固定为4个
     */
    public void setRect(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        // Same mapping as the ten-argument form without a fifth point, so the top corners are not
        // shifted.
        rectWidth = PointUtil.lineDis(x0, y0, x1, y1);
        rectHeight = PointUtil.lineDis(x0, y0, x3, y3);
        mLastY1 = p0Y;
        originX0 = p0X = x0 * scale;
        originY0 = p0Y = y0 * scale + (getHeight() - scale * 480.0F) / 2;
        originX1 = p1X = x1 * scale;
        originY1 = p1Y = y1 * scale + (getHeight() - scale * 480.0F) / 2;
        p2X = x2 * scale;
        p2Y = y2 * scale + (getHeight() - scale * 480.0F) / 2;
        p3X = x3 * scale;
        p3Y = y3 * scale + (getHeight() - scale * 480.0F) / 2;
        initData();
    }

    /**
     * Derives the guide lines, then either seeds the curve or carries it along with the
     * quadrilateral, and schedules a report through onDraw.
     */
    private void initData() {
        control1StartX = p0X + (p1X - p0X) / 3;
        control1StartY = p0Y + (p1Y - p0Y) / 3;
        control1EndX = p3X + (p2X - p3X) / 3;
        control1EndY = p3Y + (p2Y - p3Y) / 3;
        control2StartX = p0X + (p1X - p0X) * 2 / 3;
        control2StartY = p0Y + (p1Y - p0Y) * 2 / 3;
        control2EndX = p3X + (p2X - p3X) * 2 / 3;
        control2EndY = p3Y + (p2Y - p3Y) * 2 / 3;
        // A previous top-left y under 1 pixel counts as no earlier placement: start and end go one
        // third down their edges and the control points sit at the top ends of their guide lines.
        if (Math.abs(mLastY1) < 1) {
            start.x = p0X + (p3X - p0X) / 3;
            start.y = p0Y + (p3Y - p0Y) / 3;
            end.x = p1X + (p2X - p1X) / 3;
            end.y = p1Y + (p2Y - p1Y) / 3;


            control1.x = control1StartX;
            control1.y = control1StartY;


            control2.x = control2StartX;
            control2.y = control2StartY;
        } else {
            // Otherwise every point moves by how far the top-left corner moved; p0Y going from 200
            // to 260 adds 60 to each y.
            float offY = p0Y - mLastY1;

            start.y = start.y + offY;
            // start and end are clamped to the vertical span of their edge, then x is read off the
            // edge line: with p0 (0, 100) and p3 (20, 400), start.y 250 gives x = 150 · 20 / 300 =
            // 10.
            if (start.y > p3Y) {
                start.y = p3Y;
            } else if (start.y < p0Y) {
                start.y = p0Y;
            }
            start.x = (start.y - p0Y) * (p3X - p0X) / (p3Y - p0Y) + p0X;

            end.y = end.y + offY;

            if (end.y > p2Y) {
                end.y = p2Y;
            } else if (end.y < p1Y) {
                end.y = p1Y;
            }
            end.x = (end.y - p1Y) * (p2X - p1X) / (p2Y - p1Y) + p1X;
            // Control points are not clamped; their x is recomputed on the new guide line and may
            // extend past its ends.
            control1.y = control1.y + offY;

            control1.x = (control1.y - control1StartY) * (control1EndX - control1StartX) / (control1EndY - control1StartY) + control1StartX;

            control2.y = control2.y + offY;

            control2.x = (control2.y - control2StartY) * (control2EndX - control2StartX) / (control2EndY - control2StartY) + control2StartX;

        }
        isSettingLine = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsClick) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hit testing in view pixels against the left and right edges.
                double distance0_3 = PointUtil.alSegmentDis(event.getX(), event.getY(), new PointF(p0X, p0Y), new PointF(p3X, p3Y));
                double distance1_2 = PointUtil.alSegmentDis(event.getX(), event.getY(), new PointF(p1X, p1Y), new PointF(p2X, p2Y));
                if (!(distance0_3 < 60) && !(distance1_2 < 60) && !calculation(new PointF(event.getX(), event.getY()))) {
                    this.isModify = false;
                }
                double disControl1ToEnd = PointUtil.alSegmentDis(event.getX(), event.getY(), new PointF(control1StartX, control1StartY), new PointF(control1EndX, control1EndY));
                double disControl2ToEnd = PointUtil.alSegmentDis(event.getX(), event.getY(), new PointF(control2StartX, control2StartY), new PointF(control2EndX, control2EndY));
                // Within 30 pixels of the left edge grabs start, else within 30 of the right edge
                // grabs end; otherwise the nearer guide line picks the control point, and a tie
                // picks control1.
                if (distance0_3 < 30) {
                    mState = State.START;
                } else if (distance1_2 < 30) {
                    mState = State.END;
                } else if (disControl1ToEnd > disControl2ToEnd) {
                    mState = State.POINT2;
                } else {
                    mState = State.POINT1;
                }
                // Applying the move on touch-down makes the grabbed point jump to the finger's
                // height at once.
                changePoint(mState, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                changePoint(mState, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (!isModify) {
                    isModify = true;
                }
                mLastControl1 = control1;
                mLastControl2 = control2;
                // A release always reports, even if no point moved, and calculationPoint rewrites
                // the saved string each time.
                if (mListerner != null) {
                    mListerner.onBresizCollect(mPointFArrayList, pointY);
                    mListerner.basicPoint(calculationPoint());
                }

                break;
        }
        // Returning true claims the whole gesture, so ACTION_MOVE and ACTION_UP keep arriving.
        return true;
    }

    private double calculationDistance(PointF point0, PointF point1) {
        return Math.sqrt(Math.abs(point0.x - point1.x));
    }

    /**
     * Only the finger's Y is used; x is recomputed so each point stays on its line.
     */
    private void changePoint(State state, float X, float Y) {
        switch (state) {
            case START:
                // Outside the edge's vertical span start snaps to the nearer corner; inside, x is
                // interpolated on the left edge.
                if (Y < p0Y) {
                    start.y = p0Y;
                    start.x = p0X;
                } else if (Y > p3Y) {
                    start.y = p3Y;
                    start.x = p3X;
                } else {
                    start.y = Y;
                    start.x = (Y - p0Y) * (p3X - p0X) / (p3Y - p0Y) + p0X;
                }
                break;
            case POINT1:
                // No clamping here, so a control point can be dragged above or below the
                // quadrilateral along the extension of its guide line.
                control1.y = Y;
                control1.x = (Y - control1StartY) * (control1EndX - control1StartX) / (control1EndY - control1StartY) + control1StartX;

                break;
            case POINT2:
                control2.y = Y;
                control2.x = (Y - control2StartY) * (control2EndX - control2StartX) / (control2EndY - control2StartY) + control2StartX;

                break;
            case END:
                // Same as START, on the right edge between p1 and p2.
                if (Y < p1Y) {
                    end.y = p1Y;
                    end.x = p1X;
                } else if (Y > p2Y) {
                    end.y = p2Y;
                    end.x = p2X;
                } else {
                    end.y = Y;
                    end.x = (Y - p1Y) * (p2X - p1X) / (p2Y - p1Y) + p1X;
                }
                break;

        }
        invalidate();
    }

    private PointF mLastControl1;
    private PointF mLastControl2;
    private boolean isModify = false;

    /**
     * Every distance is divided by scale to return to source units.
     */
    private float[][] calculationPoint() {
        // 行0~3：起点、控制点1、控制点2、终点到左边和上边的距离；行4：矩形宽、高
        float[][] result = new float[5][2];
        PointF pointFP0 = new PointF(originX0, originY0);
        PointF pointFP1 = new PointF(originX1, originY1);
        PointF pointFP3 = new PointF(p3X, p3Y);
        result[0][0] = 0f;
        // Row 0 keeps x at 0 because start lies on the left edge; y is measured from the unshifted
        // top edge.
        result[0][1] = (float) (PointUtil.alSegmentDis(start.x, start.y, pointFP0, pointFP1) / scale);

        // Control-point x is measured from the left edge, built from the original top-left corner
        // and the current p3.
        result[1][0] = (float) (PointUtil.alSegmentDis(control1.x, control1.y, pointFP0, pointFP3) / scale);

        // By the law of cosines, |c−p3|² exceeding |p0−p3|² + |c−p0|² means the angle at p0 in
        // triangle c, p0, p3 is obtuse, so the control point lies on the far side of p0 from p3
        // and its y gets a negative sign.
        if (PointUtil.lineDis(control1.x, control1.y, p3X, p3Y) * PointUtil.lineDis(control1.x, control1.y, p3X, p3Y) > PointUtil.lineDis(originX0, originY0, p3X, p3Y) * PointUtil.lineDis(originX0, originY0, p3X, p3Y) + PointUtil.lineDis(control1.x, control1.y, originX0, originY0) * PointUtil.lineDis(control1.x, control1.y, originX0, originY0)) {
            result[1][1] = -(float) (PointUtil.alSegmentDis(control1.x, control1.y, pointFP0, pointFP1) / scale);
        } else {
            result[1][1] = (float) (PointUtil.alSegmentDis(control1.x, control1.y, pointFP0, pointFP1) / scale);
        }
        result[2][0] = (float) (PointUtil.alSegmentDis(control2.x, control2.y, pointFP0, pointFP3) / scale);

        // Same sign test for control2.
        if (PointUtil.lineDis(control2.x, control2.y, p3X, p3Y) * PointUtil.lineDis(control2.x, control2.y, p3X, p3Y) > PointUtil.lineDis(originX0, originY0, p3X, p3Y) * PointUtil.lineDis(originX0, originY0, p3X, p3Y) + PointUtil.lineDis(control2.x, control2.y, originX0, originY0) * PointUtil.lineDis(control2.x, control2.y, originX0, originY0)) {
            result[2][1] = -(float) (PointUtil.alSegmentDis(control2.x, control2.y, pointFP0, pointFP1) / scale);
        } else {
            result[2][1] = (float) (PointUtil.alSegmentDis(control2.x, control2.y, pointFP0, pointFP1) / scale);
        }
        result[3][0] = (float) (PointUtil.alSegmentDis(end.x, end.y, pointFP0, pointFP3) / scale);
        result[3][1] = (float) (PointUtil.alSegmentDis(end.x, end.y, pointFP0, pointFP1) / scale);
        // Row 4 returns the unscaled width and height kept from the last placement.
        result[4][0] = (float) rectWidth;
        result[4][1] = (float) rectHeight;
        // Eight comma-separated view-pixel values, in the order initPoint parses them.
        SharedPreferencesUtil.savaString(getContext(), sSAMPLINEVIEW, start.x + "," + start.y + "," + control1.x + "," + control1.y + "," + control2.x + "," + control2.y + "," + end.x + "," + end.y + ",");
        return result;
    }


    /**
     * 判断点是否在四边形中
     */
    private boolean calculation(PointF point) {
        // Corners are truncated to whole pixels before the polygon test.
        List<PointF> list = new ArrayList<>();
        PointF p0 = new PointF((int) p0X, (int) p0Y);
        PointF p1 = new PointF((int) p1X, (int) p1Y);
        PointF p2 = new PointF((int) p2X, (int) p2Y);
        PointF p3 = new PointF((int) p3X, (int) p3Y);
        list.add(p0);
        list.add(p1);
        list.add(p2);
        list.add(p3);
        return PointUtil.isPtInPoly(point, list);
    }


}
