/*
 * Draws one red cubic Bezier curve inside a rectangle placed by setRect. setRect takes reference
 * units of a 640-wide frame, which is scaled to the view width and centered vertically as a
 * 640×480 band. A press inside the rectangle picks the start, the end or a control point, and
 * dragging moves only that point's y. On release the curve is sampled at 640 points, and the
 * listener gets the samples, their y values and four key points in reference units. Touch is
 * ignored until setRect has run.
 */
package zalribex.com.zk.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.xutils.common.util.LogUtil;

import java.util.ArrayList;

public class BezierNewView extends View {

    private Paint mPaint;
    private float bitmapWidth;
    private float bitmapHeight;
    private float mStartY;
    private float mEdgeWidth;
    private float mEdgeHeight;
    private float mStartX;
    private PointF start;
    private PointF end;
    private PointF control1;
    private PointF control2;
    private PointF mLastControl1;
    private PointF mLastControl2;
    private boolean mode = true;
    //控制点的移动状态
    private enum State {
        START,
        POINT1,
        POINT2,
        END
    }

    /**
     * Which point the current drag moves; it is chosen on ACTION_DOWN and kept for the rest of the
     * gesture.
     */
    private State mState = State.POINT1;
    float height;
    private float scale;  //缩放系数
    private float mEndY;
    private ArrayList<PointF> mPointFArrayList;
    /**
     * Reused buffer of sampled y values; the listener gets this same array on every release, and
     * the next release overwrites it.
     */
    private float[] pointY;
    float point1y;
    float point2y;
    private onBrzieListerner mListerner;
    private boolean isFirst = true;
    boolean isModify;
    private int centerY;
    private int centerX;
    float rectHeight;

    //移动点监听
    public void setOnBrzieListerner(onBrzieListerner listerner){
        mListerner = listerner;
    }
    public BezierNewView(Context context) {
        this(context, null);
    }

    public BezierNewView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BezierNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(1);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        pointY = new float[640];

        start = new PointF(0, 0);
        end = new PointF(0, 0);
        control1 = new PointF(0, 0);
        control2 = new PointF(0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // Pixels per reference unit, for example 2 for a 1280-px width; it is 0 before the first
        // layout, so setRect must run after it.
        scale = w / 640.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Path path = new Path();
        path.moveTo(start.x, start.y);
        path.cubicTo(control1.x, control1.y, control2.x, control2.y, end.x, end.y);
        canvas.drawPath(path, mPaint);

    }

    /**
     * Example: a 1280×1200 view gives scale 2, so the 960-px band is offset by (1200 − 960) / 2 =
     * 120, and y = 100 puts the rectangle top at 320 px.
     */
    public void setRect(float width,float height,float x,float y) {

        this.rectHeight = height;
        this.height = height;
        mEdgeWidth = width*scale;
        mEdgeHeight = height*scale;
        mStartX = x*scale;
        mStartY = y*scale+(getHeight() - 480 * scale)/2;

        start.x = mStartX;
        start.y = mStartY + mEdgeHeight / 2;
        end.x = mStartX + mEdgeWidth;
        end.y = mStartY + mEdgeHeight / 2;
        control1.x = mStartX + mEdgeWidth / 3;
        // The controls start at the thirds of the width, 20 px above and below the middle line;
        // this offset is in pixels and is not scaled.
        control1.y = mStartY + mEdgeHeight / 2 - 20 ;
        control2.x = mStartX + mEdgeWidth * 2 / 3 ;
        control2.y = mStartY + mEdgeHeight / 2 + 20;

        // These alias control1 and control2, so dragging a control updates them too; their
        // becoming non-null is what enables touch.
        mLastControl1 = control1;
        mLastControl2 = control2;


        LogUtil.i("setRect: "+getWidth());
        LogUtil.i("setRect: start:"+start.x+","+start.y);
        LogUtil.i("setRect: end:"+end.x+","+end.y);
        LogUtil.i("setRect: control1:"+control1.x+","+control1.y);
        LogUtil.i("setRect: control2:"+control2.x+","+control2.y);
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mLastControl1 == null) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the rectangle returns false, so this view does not take the
                // gesture.
                if(event.getX() < mStartX
                        || event.getX() > mStartX + mEdgeWidth
                        || event.getY() < mStartY
                        || event.getY() > mStartY + mEdgeHeight){
                    isModify = false;
                    return false;
                }
                isModify = true;
                PointF point = new PointF(event.getX(), event.getY());

                // Distances compare x only and take the square root of the gap, so the threshold
                // of 10 means a horizontal gap under 100 px; a press 64 px right of start gives 8.
                // Ties between the two controls go to POINT1.
                double distance1 = calculationDistance(mLastControl1, point);
                double distance2 = calculationDistance(start, point);
                double distance3 = calculationDistance(end, point);
                double distance4 = calculationDistance(mLastControl2, point);
                // An endpoint is taken over a control only when the press is nearer to it.
                if (distance2 < 10 && distance2 < distance1) {
                    mState = State.START;
                } else if (distance3 < 10 && distance3 < distance4) {
                    mState = State.END;
                } else if (distance1 > distance4) {
                    mState = State.POINT2;
                } else {
                    mState = State.POINT1;
                }
                changePoint(mState, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if(!isModify){
                    return false;
                }
                changePoint(mState, event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_UP:
                if(!isModify){
                    isModify = true;
                    return false;
                }

                mLastControl1 = control1;
                mLastControl2 = control2;
                collectPoint(start, mLastControl1, mLastControl2, end);
                if(mListerner != null){
                    mListerner.onBresizCollect(mPointFArrayList,pointY);
                    // basicPoint reads point1y and point2y, so it must follow collectPoint.
                    mListerner.basicPoint(calculationPoint());
                }

                break;
            default:
                break;
        }
        return true;
    }

    private double calculationDistance(PointF point1, PointF point2) {
        return Math.sqrt(Math.abs(point1.x - point2.x));
    }

    /**
     * Only y ever changes, so x positions stay where setRect placed them. Start and end are
     * clamped to the rectangle: a top of 320 and a height of 200 turn y 600 into 520. Control
     * points are not clamped and may leave the rectangle.
     */
    private void changePoint(State state, float x, float y) {

        switch (state) {
            case START:
                if (y < mStartY) {
                    start.y = mStartY;
                } else if (y > mStartY + mEdgeHeight) {
                    start.y = mStartY + mEdgeHeight;
                } else {
                    start.y = y;
                }
                break;
            case POINT1:
                control1.y = y;
                break;
            case POINT2:
                control2.y = y;
                break;
            case END:
                if (y < mStartY) {
                    end.y = mStartY;
                } else if (y > mStartY + mEdgeHeight) {
                    end.y = mStartY + mEdgeHeight;
                } else {
                    end.y = y;
                }
                break;
            default:
                break;
        }
        invalidate();
    }


    /**
     * Evaluates the cubic at t = i × 0.0015625 = i / 640 for i from 0 to 639, so i = 320 is t =
     * 0.5 and the end point at t = 1 is not sampled. If several samples fall within 1 px of a
     * control's x, the last one wins. If none do, point1y or point2y keeps its previous value.
     */
    private void collectPoint(PointF start, PointF mLastControl1, PointF mLastControl2, PointF end) {

        mPointFArrayList = new ArrayList<>();
        for (int i = 0; i < 640; i++) {
            PointF pointF = new PointF();
            pointF.x = (float) (start.x * Math.pow((1 - (0.0015625F * i)), 3) + 3 * mLastControl1.x * (0.0015625F * i) * Math.pow((1 - (0.0015625F * i)), 2)
                    + 3 * mLastControl2.x * Math.pow((0.0015625F * i), 2) * (1 - (0.0015625F * i)) + end.x * Math.pow((0.0015625F * i), 3));
            pointF.y = (float) (start.y * Math.pow((1 - (0.0015625F * i)), 3) + 3 * mLastControl1.y * (0.0015625F * i) * Math.pow((1 - (0.0015625F * i)), 2)
                    + 3 * mLastControl2.y * Math.pow((0.0015625F * i), 2) * (1 - (0.0015625F * i)) + end.y * Math.pow((0.0015625F * i), 3));
            pointY[i] = pointF.y;

            if(control1.x - 1 < pointF.x && pointF.x < control1.x + 1){
                point1y = pointF.y;
            }

            if(control2.x - 1 < pointF.x && pointF.x < control2.x + 1){
                point2y = pointF.y;
            }

            mPointFArrayList.add(pointF);

        }

    }

    /**
     * Divides by scale to return reference units, with x measured from start.x and y measured from
     * the rectangle top. Example: scale 2, start.x 100 and a 300-wide rectangle give x values 0,
     * 100, 200 and 300. Rows 1 and 2 hold each control's x paired with the curve's y at that x,
     * not the control's own y.
     */
    private float[][] calculationPoint() {

        float[][] points = new float[4][2];


        float time = start.x/scale;

        points[0][0] = start.x/scale - time;
        points[0][1] = (start.y - mStartY)/scale;
        points[1][0] = control1.x/scale - time;
        points[1][1] = (point1y - mStartY)/scale;

        points[2][0] = control2.x/scale - time ;
        points[2][1] = (point2y -  mStartY)/scale;
        points[3][0] = end.x/scale - time;
        points[3][1] = (end.y - mStartY)/scale;

        return points;
    }


    public interface onBrzieListerner {

        void onBresizCollect(ArrayList<PointF>pointFArrayList,float[] pointY);

        void basicPoint(float[][] points);
    }
}
