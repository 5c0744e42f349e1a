/*
 * Draws a dashed cubic Bézier curve inside a four-cornered frame, lets the user drag its four
 * handles along fixed lines, and reports where the handles sit. setRect or initPoint maps the
 * frame corners into view pixels using the scale set in onSizeChanged, so the view must have a
 * size first. initData then places the handles and raises isSettingLine, so the next onDraw
 * reports to the listener. Touches go through the GestureDetector, whose onShowPress picks the
 * handle in mState; onScroll or onTouchMove moves it through changePoint, and onTouchUp reports
 * the result. Touches that pick no handle become swipe or pinch commands, sent to the device
 * manager on release.
 */
package zalribex.com.zk.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.entity.Coordinate;
import zalribex.com.zk.kids.utils.PointUtil;
import zalribex.com.zk.kids.utils.SPUtil;

/**
 * Handle positions are kept in view pixels; calculationPoint divides distances by scale to report
 * them in source units.
 */
public class SamplingLineView extends View {

    private static final String TAG = "BezierNewView";
    private boolean mode=true;

    /**
     * The listener gets onBresizCollect and basicPoint after each frame setup and each finished
     * handle drag; with no listener set, nothing is reported.
     */
    public void setOnBrzieListerner(onBrzieListerner mListerner) {
        this.mListerner = mListerner;
    }

    /**
     * cubic方法 贝塞尔控制点
     */
    private PointF start, end, control1, control2;
    /**
     * mPosX/mPosY hold where an idle touch went down and mCurPosX/mCurPosY the latest
     * single-finger position; onTouchUp reads their difference as a swipe.
     */
    private float mPosX;
    private float mPosY;
    private float mCurPosX;
    private float mCurPosY;
    /**
     * Change in the spread between two fingers since ACTION_POINTER_DOWN, in pixels; onTouchUp
     * compares it with plus or minus 50 and then resets it to zero.
     */
    private float mDifferentValue;
    private float mStartX;
    private float mStartY;
    private float mEndY;
    private int centerX;
    private int centerY;
    private float mEdgeWidth;
    private float mEdgeHeight;
    private float bitmapHeight;
    private float bitmapWidth;
    private GestureDetector mGestureDetector;
    private Paint mPaint, mPaintCircule, mPaintCirculeHight;
    /**
     * Spread between the first two pointers, recorded when an extra finger goes down; it is the
     * baseline for mDifferentValue.
     */
    private float doubleFingerDistance;
    private boolean isModify = false;
    private boolean isFirst = true;

    /**
     * Switches the curve and the plain handle circles between the highlight colour and white, then
     * redraws; the paint for the active handle keeps its colour.
     */
    public void setIsClick(boolean isClick) {
        mIsClick = isClick;
        mPaint.setColor(mIsClick ? Color.parseColor("#fff13451") : Color.WHITE);
        mPaintCircule.setColor(mIsClick ? Color.parseColor("#55f13451") : Color.WHITE);
        invalidate();
    }

    private boolean mIsClick;
    BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface mDeviceCommonInterface;

    /**
     * Set by onTouchDown and cleared by onTouchUp, so the release after any two-finger touch is
     * read as a pinch rather than a swipe.
     */
    private boolean isMultiFingered = false;
    /**
     * Frame width (top-left to top-right) and height (top-left to bottom-left), measured on the
     * unscaled input coordinates and reported as the last row of calculationPoint.
     */
    double rectHeight;
    double rectWidth;
    /**
     * Frame top-left corner in pixels; when an extra point is given it is moved down the left
     * edge, while originalTopLeftX/Y keep the corner as given.
     */
    float topLeftX;
    float topLeftY;

    public void setDeviceCommonInterface(BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {
        mDeviceCommonInterface = deviceCommonInterface;
    }

    /**
     * Which handle the current touch drags; IDLE means the touch is treated as a swipe or pinch.
     */
    private enum State {
        START, POINT1, POINT2, END, IDLE
    }

    private State mState = State.IDLE;

    /**
     * Both this list and pointY, which initView allocates with 640 entries, are passed as they are
     * to onBresizCollect.
     */
    private ArrayList<PointF> mPointFArrayList;
    private float[] pointY;

    private onBrzieListerner mListerner;

    public interface onBrzieListerner {
        void onBresizCollect(ArrayList<PointF> pointFs, float[] floats);

        void basicPoint(float[][] point);
    }

    public SamplingLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SamplingLineView(Context context) {
        this(context, null);
    }

    public SamplingLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the three paints, the gesture detector and the four handles. The curve paint dashes
     * 30 pixels on and 20 off with a phase of 3; plain and highlighted circles use separate
     * paints.
     */
    private void initView() {
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#fff13451"));
        mPaint.setStrokeWidth(3);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        PathEffect effect = new DashPathEffect(new float[]{30, 20}, 3);
        mPaint.setPathEffect(effect);

        mPaintCircule = new Paint();
        mPaintCircule.setColor(Color.parseColor("#33f13451"));
        mPaintCircule.setStrokeWidth(3);
        mPaintCircule.setAntiAlias(true);
        mPaintCircule.setStyle(Paint.Style.STROKE);

        mPaintCirculeHight = new Paint();
        mPaintCirculeHight.setColor(Color.parseColor("#fff13451"));
        mPaintCirculeHight.setStrokeWidth(3);
        mPaintCirculeHight.setAntiAlias(true);
        mPaintCirculeHight.setStyle(Paint.Style.STROKE);

        mGestureDetector = new GestureDetector(getContext(), new StartPointModifyGesture());
        pointY = new float[640];

        // (-10,-10) is the value checkInit tests for: handles still at it get no circle, although
        // the curve path still runs through them.
        start = new PointF(-10, -10);
        end = new PointF(-10, -10);
        control1 = new PointF(-10, -10);
        control2 = new PointF(-10, -10);
    }

    private float scale;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // scale maps a source x of 640 to the full width, so w = 1080 gives 1.6875. setRect and
        // initPoint multiply by it, so before this runs every corner comes out at zero.
        super.onSizeChanged(w, h, oldw, oldh);
        // View的中心点坐标
        centerX = w / 2;
        centerY = h / 2;
        scale = w / 640f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is rebuilt on every frame from start, through control1 and control2, to end,
        // and is dashed by mPaint.
        Path path = new Path();
        path.moveTo(start.x, start.y);
        path.cubicTo(control1.x, control1.y, control2.x, control2.y, end.x, end.y);
        canvas.drawPath(path, mPaint);

        // Each placed handle gets a circle; the one named by mState is drawn at radius 50 with the
        // highlight paint, the others at radius 40.
        if (!checkInit(control1)) {
            if (mState == State.POINT1) {
                canvas.drawCircle(control1.x, control1.y, 50, mPaintCirculeHight);
            } else {
                canvas.drawCircle(control1.x, control1.y, 40, mPaintCircule);
            }
        }
        if (!checkInit(control2)) {
            if (mState == State.POINT2) {
                canvas.drawCircle(control2.x, control2.y, 50, mPaintCirculeHight);
            } else {
                canvas.drawCircle(control2.x, control2.y, 40, mPaintCircule);
            }
        }
        if (!checkInit(start)) {
            if (mState == State.START) {
                canvas.drawCircle(start.x, start.y, 50, mPaintCirculeHight);
            } else {
                canvas.drawCircle(start.x, start.y, 40, mPaintCircule);
            }
        }
        if (!checkInit(end)) {
            if (mState == State.END) {
                canvas.drawCircle(end.x, end.y, 50, mPaintCirculeHight);
            } else {
                canvas.drawCircle(end.x, end.y, 40, mPaintCircule);
            }
        }

        // Reporting waits for the first draw after initData or initPoint raised the flag, and
        // clears the flag first, so each frame setup is reported once; calculationPoint also saves
        // the handle positions.
        if (isSettingLine) {
            isSettingLine = false;
            if (mListerner != null) {
                mListerner.onBresizCollect(mPointFArrayList, pointY);
                mListerner.basicPoint(calculationPoint());
            }
        }

    }

    float topRightX;
    float topRightY;
    float bottomRightX;
    float bottomRightY;
    float bottomLeftX;
    float bottomLeftY;


    float control1StartX, control1StartY, control1EndX, control1EndY, control2StartX, control2StartY, control2EndX, control2EndY;
    float mLastY1;

    float originalTopLeftX;
    float originalTopLeftY;
    float originalTopRightX;
    float originalTopRightY;
    float extraPointX;
    float extraPointY;

    /**
     * Ten-argument form: x4,y4 is an extra point whose distance from the top edge lowers both top
     * corners. For a left edge from (100,100) to (100,300), length 200, a distance of 50 moves
     * top-left to 100 + 200*50/200 = 150; the right corner moves the same distance along its own
     * edge.
     */
    public void setRect(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        rectWidth = (PointUtil.lineDis(x0, y0, x1, y1));
        rectHeight = (PointUtil.lineDis(x0, y0, x3, y3));
        // Keeps the previous top-left y before it is overwritten; initData shifts the handles by
        // the change, and a value under 1 is read as no earlier frame.
        mLastY1 = topLeftY;
        Log.i(TAG, "setRect: mLastY1:" + mLastY1 + ",y1:" + y0);
        originalTopLeftX = topLeftX = x0 * scale;
        // Pixel y adds half the height left over by a 480-unit-tall source area; height 1000 and
        // scale 1.5 give (1000 - 720)/2 = 140.
        originalTopLeftY = topLeftY = y0 * scale + (getHeight() - scale * 480) / 2;
        originalTopRightX = topRightX = x1 * scale;
        originalTopRightY = topRightY = y1 * scale + (getHeight() - scale * 480) / 2;
        bottomRightX = x2 * scale;
        bottomRightY = y2 * scale + (getHeight() - scale * 480) / 2;
        bottomLeftX = x3 * scale;
        bottomLeftY = y3 * scale + (getHeight() - scale * 480) / 2;
        extraPointX = x4 * scale;
        extraPointY = y4 * scale + (getHeight() - scale * 480) / 2;
        float leftLineHeight = (float) PointUtil.lineDis(bottomLeftX, bottomLeftY, topLeftX, topLeftY);
        float rightLineHeight = (float) PointUtil.lineDis(topRightX, topRightY, bottomRightX, bottomRightY);
        double topHeight2 = PointUtil.alSegmentDis(extraPointX, extraPointY, new PointF(topLeftX, topLeftY), new PointF(topRightX, topRightY));
        // Each side is cut at the fraction topHeight2 / side length, so both side lengths must be
        // nonzero.
        float yl = (float) (topLeftY + (bottomLeftY - topLeftY) * topHeight2 / leftLineHeight);
        float yr = (float) (topRightY + (bottomRightY - topRightY) * topHeight2 / rightLineHeight);
        float xl = (float) (topLeftX + (bottomLeftX - topLeftX) * topHeight2 / leftLineHeight);
        float xr = (float) (topRightX + (bottomRightX - topRightX) * topHeight2 / rightLineHeight);
        topLeftX = xl;
        topLeftY = yl;
        topRightX = xr;
        topRightY = yr;
        initData();
    }

    /**
     * True only when both coordinates equal the exact value set in initView.
     */
    private boolean checkInit(PointF point) {
        return point.x == -10 && point.y == -10;
    }

    /**
     * Eight-argument form: the top corners stay where the input puts them, then initData places
     * the handles.
     */
    public void setRect(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        rectWidth = (PointUtil.lineDis(x0, y0, x1, y1));
        rectHeight = (PointUtil.lineDis(x0, y0, x3, y3));
        mLastY1 = topLeftY;
        originalTopLeftX = topLeftX = x0 * scale;
        originalTopLeftY = topLeftY = y0 * scale + (getHeight() - scale * 480) / 2;
        originalTopRightX = topRightX = x1 * scale;
        originalTopRightY = topRightY = y1 * scale + (getHeight() - scale * 480) / 2;
        bottomRightX = x2 * scale;
        bottomRightY = y2 * scale + (getHeight() - scale * 480) / 2;
        bottomLeftX = x3 * scale;
        bottomLeftY = y3 * scale + (getHeight() - scale * 480) / 2;

        initData();
    }

    private void initData() {
        // The line for each control point joins the point one third (or two thirds) across the top
        // edge to the matching point on the bottom edge.
        control1StartX = topLeftX + (topRightX - topLeftX) / 3;
        control1StartY = topLeftY + (topRightY - topLeftY) / 3;
        control1EndX = bottomLeftX + (bottomRightX - bottomLeftX) / 3;
        control1EndY = bottomLeftY + (bottomRightY - bottomLeftY) / 3;
        control2StartX = topLeftX + (topRightX - topLeftX) * 2 / 3;
        control2StartY = topLeftY + (topRightY - topLeftY) * 2 / 3;
        control2EndX = bottomLeftX + (bottomRightX - bottomLeftX) * 2 / 3;
        control2EndY = bottomLeftY + (bottomRightY - bottomLeftY) * 2 / 3;
        // First frame (previous top-left y near 0): start goes a third of the way down the left
        // edge, end a third down the right edge, and each control point to the top end of its
        // line.
        if (Math.abs(mLastY1) < 1) {
            /**
             $Description  初始化start点以及end点在框中的位置
             */
            start.x = topLeftX + (bottomLeftX - topLeftX) / 3;
            start.y = topLeftY + (bottomLeftY - topLeftY) / 3;
            end.x = topRightX + (bottomRightX - topRightX) / 3;
            end.y = topRightY + (bottomRightY - topRightY) / 3;

        /*
            $Description  设置贝塞尔曲线上第一个控制点位置
         */
            control1.x = control1StartX;
            control1.y = control1StartY;
        /*
            $Description  设置贝塞尔曲线上第二个控制点位置
         */
            control2.x = control2StartX;
            control2.y = control2StartY;
        } else {
            // Later frames: every handle moves by the change dy in the top-left y. Start and end
            // are then clamped to their edges and their x is recomputed on the edge line; the
            // control points are moved back onto their lines without clamping.
            float dy = topLeftY - mLastY1;
            start.y = start.y + (dy);
            if (start.y > bottomLeftY) {
                start.y = bottomLeftY;
            } else if (start.y < topLeftY) {
                start.y = topLeftY;
            }
            start.x = (bottomLeftX - topLeftX) * (start.y - topLeftY) / (bottomLeftY - topLeftY) + topLeftX;
            end.y = end.y + (dy);
            if (end.y > bottomRightY) {
                end.y = bottomRightY;
            } else if (end.y < topRightY) {
                end.y = topRightY;
            }
            end.x = (bottomRightX - topRightX) * (end.y - topRightY) / (bottomRightY - topRightY) + topRightX;
            control1.y = control1.y + (dy);
            control1.x = (control1EndX - control1StartX) * (control1.y - control1StartY) / (control1EndY - control1StartY) + control1StartX;

            control2.y = control2.y + (dy);
            control2.x = (control2EndX - control2StartX) * (control2.y - control2StartY) / (control2EndY - control2StartY) + control2StartX;
        }
        // The flag makes the next onDraw report the new positions.
        isSettingLine = true;
        invalidate();
    }

    boolean isSettingLine = false;

    /**
     * onShowPress picks a handle and onScroll drags it; onDown, onFling and onSingleTapUp return
     * false, so onTouchEvent's own switch still sees those events.
     */
    class StartPointModifyGesture implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Every new touch starts idle and records its position as both origin and current
            // point for swipe measurement.
            mState = State.IDLE;
            mCurPosX = mPosX = motionEvent.getX();
            mCurPosY = mPosY = motionEvent.getY();
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
            // 点击不动
            double startDistance = PointUtil.lineDis(motionEvent.getX(), motionEvent.getY(), start.x, start.y);
            // This hit test runs only once GestureDetector sees the finger held still, so a drag
            // that starts at once stays idle.
            double endDistance = PointUtil.lineDis(motionEvent.getX(), motionEvent.getY(), end.x, end.y);
            // This first chain only clears isModify, and only when the press is more than 60 px
            // from start and end and outside the frame polygon.
            if (startDistance < 60) {
            } else if (endDistance < 60) {
            } else if (calculation(new PointF(motionEvent.getX(), motionEvent.getY()))) {
            } else {
                isModify = false;
            }
            double control1Distance = PointUtil.lineDis(motionEvent.getX(), motionEvent.getY(), control1.x, control1.y);
            double control2Distance = PointUtil.lineDis(motionEvent.getX(), motionEvent.getY(), control2.x, control2.y);
            // Start wins first, then end, then the nearer control point within 60 px: 30 px from
            // control1 and 20 from control2 picks POINT2, while 30 and 40 picks POINT1.
            if (startDistance < 60) {
                mState = State.START;
            } else if (endDistance < 60) {
                mState = State.END;
            } else if (control1Distance > control2Distance && control2Distance < 60) {
                mState = State.POINT2;
            } else if (control1Distance < 60) {
                mState = State.POINT1;
            } else {

                // Nothing was hit: the touch stays idle and its swipe origin is reset to this
                // point.
                mState = State.IDLE;
                mCurPosX = mPosX = motionEvent.getX();
                mCurPosY = mPosY = motionEvent.getY();
            }

        }


        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            // An idle scroll feeds swipe or pinch tracking. With a handle selected, y is clamped
            // to 0 to height before changePoint. Returning true makes onTouchEvent skip its switch
            // for this event.
            if (mState == State.IDLE) {
                if (motionEvent1.getPointerCount() == 1) {
                    mCurPosX = motionEvent1.getX();
                    mCurPosY = motionEvent1.getY();
                } else {
                    mDifferentValue = getDoubleFingerDistance(motionEvent1) - doubleFingerDistance;
                }
                return true;
            }
            boolean isModify = SamplingLineView.this.isModify;
            float cur_y = motionEvent1.getY();
            if (motionEvent1.getY() > getHeight()) {
                cur_y = getHeight();
            } else if (motionEvent1.getY() < 0) {
                cur_y = 0;
            }
            changePoint(mState, motionEvent1.getX(), cur_y);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            // 按下后长时间不移动，且不抬起（此情况可能为长按操作）
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            // 手指在触摸屏上的滑动
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {

            return false;
        }
    }

    /**
     * Restores the frame from a JSON Coordinate. A saved handle string is read in the order start,
     * control1, control2, end, the order calculationPoint writes. Corners and control lines are
     * then recomputed as in setRect, but the handles stay where they were saved. Without a saved
     * string, setRect places the handles. An IOException from JsonUtil is printed, and the frame
     * is left unchanged.
     */
    public void initPoint(String jsonString) {
        String sampling = SPUtil.getString(getContext(), "samplineview", "");
        if (!sampling.equals("")) {
            // split drops the trailing empty piece left by the final comma, so index 7 is the last
            // value; a string with fewer than eight fields makes these lookups throw.
            start.x = Float.parseFloat(sampling.split(",")[0]);
            start.y = Float.parseFloat(sampling.split(",")[1]);
            control1.x = Float.parseFloat(sampling.split(",")[2]);
            control1.y = Float.parseFloat(sampling.split(",")[3]);
            control2.x = Float.parseFloat(sampling.split(",")[4]);
            control2.y = Float.parseFloat(sampling.split(",")[5]);
            end.x = Float.parseFloat(sampling.split(",")[6]);
            end.y = Float.parseFloat(sampling.split(",")[7]);

            try {
                Coordinate bean = JsonUtil.getBean(Coordinate.class, jsonString);
                originalTopLeftX = topLeftX = bean.getX0() * scale;
                originalTopLeftY = topLeftY = bean.getY0() * scale + (getHeight() - scale * 480) / 2;
                originalTopRightX = topRightX = bean.getX1() * scale;
                originalTopRightY = topRightY = bean.getY1() * scale + (getHeight() - scale * 480) / 2;
                bottomRightX = bean.getX2() * scale;
                bottomRightY = bean.getY2() * scale + (getHeight() - scale * 480) / 2;
                bottomLeftX = bean.getX3() * scale;
                bottomLeftY = bean.getY3() * scale + (getHeight() - scale * 480) / 2;
                // A null X4 means no extra point, so the top corners stay as given.
                if (bean.getX4() != null) {
                    extraPointX = bean.getX4() * scale;
                    extraPointY = bean.getY4() * scale + (getHeight() - scale * 480) / 2;
                    float leftLineHeight = (float) PointUtil.lineDis(bottomLeftX, bottomLeftY, topLeftX, topLeftY);
                    float rightLineHeight = (float) PointUtil.lineDis(topRightX, topRightY, bottomRightX, bottomRightY);
                    double topHeight2 = PointUtil.alSegmentDis(extraPointX, extraPointY, new PointF(topLeftX, topLeftY), new PointF(topRightX, topRightY));
                    float yl = (float) (topLeftY + (bottomLeftY - topLeftY) * topHeight2 / leftLineHeight);
                    float yr = (float) (topRightY + (bottomRightY - topRightY) * topHeight2 / rightLineHeight);
                    float xl = (float) (topLeftX + (bottomLeftX - topLeftX) * topHeight2 / leftLineHeight);
                    float xr = (float) (topRightX + (bottomRightX - topRightX) * topHeight2 / rightLineHeight);
                    topLeftX = xl;
                    topLeftY = yl;
                    topRightX = xr;
                    topRightY = yr;
                }
                control1StartX = topLeftX + (topRightX - topLeftX) / 3;
                control1StartY = topLeftY + (topRightY - topLeftY) / 3;
                control1EndX = bottomLeftX + (bottomRightX - bottomLeftX) / 3;
                control1EndY = bottomLeftY + (bottomRightY - bottomLeftY) / 3;
                control2StartX = topLeftX + (topRightX - topLeftX) * 2 / 3;
                control2StartY = topLeftY + (topRightY - topLeftY) * 2 / 3;
                control2EndX = bottomLeftX + (bottomRightX - bottomLeftX) * 2 / 3;
                control2EndY = bottomLeftY + (bottomRightY - bottomLeftY) * 2 / 3;
                rectWidth = (PointUtil.lineDis(bean.getX0(), bean.getY0(), bean.getX1(), bean.getY1()));
                rectHeight = (PointUtil.lineDis(bean.getX0(), bean.getY0(), bean.getX3(), bean.getY3()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            isSettingLine = true;
            invalidate();
        } else {
            try {
                Coordinate bean = JsonUtil.getBean(Coordinate.class, jsonString);
                // The presence of X4 picks which setRect form runs.
                if (bean.getX4() != null) {
                    setRect(bean.getX0(), bean.getY0(), bean.getX1(), bean.getY1(), bean.getX2(), bean.getY2(), bean.getX3(), bean.getY3(), bean.getX4(), bean.getY4());
                } else {
                    setRect(bean.getX0(), bean.getY0(), bean.getX1(), bean.getY1(), bean.getX2(), bean.getY2(), bean.getX3(), bean.getY3());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Every event goes to the detector first; when it reports the event handled, as for an
     * accepted scroll, super gets it and the switch is skipped. ACTION_MASK strips the pointer
     * index, so any extra finger matches ACTION_POINTER_DOWN, and returning true keeps later
     * events coming.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 如果手势处理，直接返回
        if (mGestureDetector.onTouchEvent(event))
            return super.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;

        }
        return true;
    }

    private PointF mLastControl1, mLastControl2;

    private void onTouchUp(MotionEvent event) {
        // On release, an idle touch becomes a device command, but only while the device manager
        // reports a connection; a finished handle drag is reported instead.
        if (mState == State.IDLE) {
            //处理手指抬起事件
            if (BravolorDeviceManager.getInstance().isConnected()) {
                if (!isMultiFingered) {
                    float distanceX = mCurPosX - mPosX;
                    float distanceY = mCurPosY - mPosY;
                    // The larger axis wins and must pass 25 px. dx = -40 and dy = 10 send left
                    // mode, and because screen y grows downward, a positive dy sends down mode.
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        //手指按下和抬起横坐标差值的绝对值大于竖坐标差值的绝对值时为水平滑动
                        if (Math.abs(distanceX) > 25) {
                            if (distanceX > 0) {
                                BravolorDeviceManager.getInstance().setUltraVoiRightMode(mDeviceCommonInterface);
                            } else {
                                BravolorDeviceManager.getInstance().setUltraVoiLeftMode(mDeviceCommonInterface);
                            }
                        }
                    } else {
                        //反之则为竖直滑动
                        if (Math.abs(distanceY) > 25) {
                            if (distanceY > 0) {
                                BravolorDeviceManager.getInstance().setUltraVoiDownMode(mDeviceCommonInterface);
                            } else {
                                BravolorDeviceManager.getInstance().setUltraVoiUpMode(mDeviceCommonInterface);
                            }
                        }
                    }
                } else {
                    isMultiFingered = false;
                    Log.i(TAG, "onTouch: " + mDifferentValue);
                    // A spread grown by more than 50 px calls zoom-out mode and one shrunk by more
                    // than 50 calls zoom-in mode; smaller changes send nothing.
                    if (mDifferentValue > 50) {
                        BravolorDeviceManager.getInstance().setUltraVoiZoomOutMode(mDeviceCommonInterface);
                    } else if (mDifferentValue < -50) {
                        BravolorDeviceManager.getInstance().setUltraVoiZoomInMode(mDeviceCommonInterface);
                    }
                    mDifferentValue = 0;
                }
            }
        } else {
            // Handle drag finished: marks the frame modified, reports positions (which also saves
            // them), and returns to idle.
            Log.i(TAG, "onTouchEvent: 5");
            if (!isModify) {
                isModify = true;
            }
            mLastControl1 = control1;
            mLastControl2 = control2;
            if (mListerner != null) {
                mListerner.onBresizCollect(mPointFArrayList, pointY);
                mListerner.basicPoint(calculationPoint());
            }
            mState = State.IDLE;
            invalidate();
        }
    }

    /**
     * Handles moves the detector did not consume, the same way onScroll does: idle tracking, or y
     * clamped to the view before changePoint.
     */
    private void onTouchMove(MotionEvent event) {
        if (mState == State.IDLE) {
            if (event.getPointerCount() == 1) {
                mCurPosX = event.getX();
                mCurPosY = event.getY();
            } else {
                mDifferentValue = getDoubleFingerDistance(event) - doubleFingerDistance;
            }
        } else {
            boolean isModify = SamplingLineView.this.isModify;
            float y = event.getY();
            if (event.getY() > getHeight()) {
                y = getHeight();
            } else if (event.getY() < 0) {
                y = 0;
            }
            changePoint(mState, event.getX(), y);
        }
    }

    /*
        $Description 状态机改动控制点位置
     */
    private void changePoint(State mState, float x, float y) {
        // Each case keeps its handle on a line: the finger's y is used and x is linearly
        // interpolated. For START with the left edge from (100,100) to (80,300), y = 200 gives x =
        // (80-100)*(200-100)/(300-100) + 100 = 90.
        switch (mState) {
            /*
                $Description  start点控制: 高于左上角点时移到左上角, 低于左下角点时移到左下角, 其间沿左边线移动
             */
            case START:
                // A y above or below the left edge snaps start onto the nearer corner.
                if (y < topLeftY) {
                    start.y = topLeftY;
                    start.x = (topLeftX);
                } else if (y > bottomLeftY) {
                    start.y = bottomLeftY;
                    start.x = (bottomLeftX);

                } else {
                    start.y = y;
                    start.x = ((bottomLeftX - topLeftX) * (y - topLeftY) / (bottomLeftY - topLeftY) + topLeftX);
                }
                break;
            /*
                $Description  contro1点控制, 沿其起止点连线移动
             */
            case POINT1:

                // Control points are not clamped to the ends of their lines, only to the view
                // height by the callers; the line must not be horizontal, or the denominator is
                // zero.
                control1.y = y;
                {
                    control1.x = ((control1EndX - control1StartX) * (y - control1StartY) / (control1EndY - control1StartY) + control1StartX);
                }


                break;
            /*
                $Description  contro2点控制, 沿其起止点连线移动
             */
            case POINT2:
                control2.y = y;
                {
                    control2.x = ((control2EndX - control2StartX) * (y - control2StartY) / (control2EndY - control2StartY) + control2StartX);
                }
                break;
            /*
                $Description  end点控制
             */
            case END:
                // End mirrors start on the right edge, snapping to the top-right or bottom-right
                // corner.
                if (y < topRightY) {
                    end.y = topRightY;
                    end.x = (topRightX);
                } else if (y > bottomRightY) {
                    end.y = bottomRightY;
                    end.x = (bottomRightX);
                } else {
                    end.y = y;
                    end.x = ((bottomRightX - topRightX) * (y - topRightY) / (bottomRightY - topRightY) + topRightX);

                }
                break;
            default:

                break;
        }
        invalidate();

    }

    /**
     * Returns five rows in source units, as pixel distances divided by scale. Distances are
     * measured against the top edge as given, before any lowering, and the left edge from that
     * top-left to bottom-left. Row 0 is start as (0, top distance); rows 1 to 3 are control1,
     * control2 and end as (left distance, top distance); row 4 is frame width and height. Each
     * call also overwrites the saved handle positions.
     */
    private float[][] calculationPoint() {
        float p[][] = new float[5][2];
        PointF topLeftPointF = new PointF(originalTopLeftX, originalTopLeftY);
        PointF topRightPointF = new PointF(originalTopRightX, originalTopRightY);
        PointF bottomLeftPointF = new PointF(bottomLeftX, bottomLeftY);
        p[0][0] = 0;
        p[0][1] = (float) (PointUtil.alSegmentDis(start.x, start.y, topLeftPointF, topRightPointF) / scale);
        p[1][0] = (float) (PointUtil.alSegmentDis(control1.x, control1.y, topLeftPointF, bottomLeftPointF) / scale);
        double distance1 = PointUtil.lineDis(control1.x, control1.y, bottomLeftX, bottomLeftY);
        double distance2 = PointUtil.lineDis(originalTopLeftX, originalTopLeftY, bottomLeftX, bottomLeftY);
        double distance3 = PointUtil.lineDis(control1.x, control1.y, originalTopLeftX, originalTopLeftY);
        // By the law of cosines, d1² > d2² + d3² when the angle at top-left between bottom-left
        // and the control point is obtuse, so the point lies beyond the top, and its top distance
        // is negated. With a vertical left edge 200 long and control1 30 px above top-left: 230² =
        // 52900 > 40000 + 900.
        if (distance1 * distance1 > distance2 * distance2 + distance3 * distance3) {
            p[1][1] = -(float) (PointUtil.alSegmentDis(control1.x, control1.y, topLeftPointF, topRightPointF) / scale);
        } else {
            p[1][1] = (float) (PointUtil.alSegmentDis(control1.x, control1.y, topLeftPointF, topRightPointF) / scale);
        }
        p[2][0] = (float) (PointUtil.alSegmentDis(control2.x, control2.y, topLeftPointF, bottomLeftPointF) / scale);
        double distance4 = PointUtil.lineDis(control2.x, control2.y, bottomLeftX, bottomLeftY);
        double distance5 = PointUtil.lineDis(originalTopLeftX, originalTopLeftY, bottomLeftX, bottomLeftY);
        double distance6 = PointUtil.lineDis(control2.x, control2.y, originalTopLeftX, originalTopLeftY);
        // Same sign rule for control2.
        if (distance4 * distance4 > distance5 * distance5 + distance6 * distance6) {
            p[2][1] = -(float) (PointUtil.alSegmentDis(control2.x, control2.y, topLeftPointF, topRightPointF) / scale);
        } else {
            p[2][1] = (float) (PointUtil.alSegmentDis(control2.x, control2.y, topLeftPointF, topRightPointF) / scale);
        }
        p[3][0] = (float) (PointUtil.alSegmentDis(end.x, end.y, topLeftPointF, bottomLeftPointF) / scale);
        p[3][1] = (float) (PointUtil.alSegmentDis(end.x, end.y, topLeftPointF, topRightPointF) / scale);
        p[4][0] = (float) rectWidth;
        p[4][1] = (float) rectHeight;
        // Values are written in the order initPoint reads them, each followed by a comma.
        SPUtil.savaString(getContext(), "samplineview", start.x + "," + start.y + "," + control1.x + "," + control1.y + ","
                + control2.x + "," + control2.y + "," + end.x + "," + end.y + ",");
        return p;
    }

    /**
     * Frame corners are truncated to whole pixels, ordered top-left, top-right, bottom-right,
     * bottom-left, and tested with PointUtil.isPtInPoly.
     */
    private boolean calculation(PointF pointF) {
        List<PointF> points = new ArrayList<>();
        PointF leftTop = new PointF((int) topLeftX, (int) topLeftY);
        PointF rightTop = new PointF((int) topRightX, (int) topRightY);
        PointF rightBottom = new PointF((int) bottomRightX, (int) bottomRightY);
        PointF leftBottom = new PointF((int) bottomLeftX, (int) bottomLeftY);
        points.add(leftTop);
        points.add(rightTop);
        points.add(rightBottom);
        points.add(leftBottom);

        return PointUtil.isPtInPoly(pointF, points);
    }

    /**
     * Straight-line distance between pointers 0 and 1, so the event needs at least two pointers;
     * offsets of 3 and 4 give 5.
     */
    public static float getDoubleFingerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 多指按下事件，记录双指初始距离
     *
     * @param event
     */
    private void onTouchDown(MotionEvent event) {
        doubleFingerDistance = getDoubleFingerDistance(event);
        isMultiFingered = true;
        // Forces idle, so even with a handle selected, the release is read as a pinch.
        mState = State.IDLE;
    }

    private double calculationDistance(PointF pf1, PointF pf2) {
        return (Math.sqrt(Math.abs(pf1.x - pf2.x)));
    }


}
