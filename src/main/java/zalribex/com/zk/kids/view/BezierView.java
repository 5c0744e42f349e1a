/*
 * Draws one cubic Bezier curve across the full view width, from the left edge to the right edge at
 * mid height, with two control points. A press picks the start, the end or a control point, and
 * dragging moves only its y. Start and end stay inside a vertically centered band with 640:480
 * proportions. After the first draw and after each release, the curve is sampled at 640 points and
 * the listener gets key points mapped into a 640×480 frame; the sample list goes out only on
 * release.
 */
package zalribex.com.zk.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import org.xutils.common.util.DensityUtil;

import java.util.ArrayList;

import zalribex.com.zk.kids.R;

public class BezierView extends View {

    private Paint mPaint;
    private PointF start;
    private PointF end;
    private PointF control1;
    private PointF control2;

    private static final String TAG = "Bezier";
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

    private State mState = State.POINT1;
    private int centerX;
    private int centerY;
    private float bitmapWidth;
    private float bitmapHeight;
    private float mStartY;
    private float mEndY;
    float point1y;
    float point2y;

    private boolean isFirst = true;
    private onBrzieListerner mListerner;
    private ArrayList<PointF> mPointFArrayList;
    private float[] pointY;

    //移动点监听
    public void setOnBrzieListerner(onBrzieListerner listerner){
        mListerner = listerner;
    }
    public BezierView(Context context) {
        this(context, null);
    }

    public BezierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(getContext().getResources().getColor(R.color.normal_backgroud));
        mPaint.setStrokeWidth(DensityUtil.dip2px(1));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        // Reused for every sampling; the listener gets this same array on each release, and the
        // next release overwrites it.
        pointY = new float[640];

        start = new PointF(0, 0);
        end = new PointF(0, 0);
        control1 = new PointF(0, 0);
        control2 = new PointF(0, 0);
    }

    public void setMode(boolean model){
        this.mode = model;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // Resets the curve on every size change. For a 1080×1500 view, start is (0, 750), end is
        // (1080, 750) and the controls are (440, 650) and (640, 850).
        start.x = 0;
        start.y = centerY;
        end.x = w;
        end.y = centerY;
        control1.x = centerX - 100;
        control1.y = centerY - 100;
        control2.x = centerX + 100;
        control2.y = centerY + 100;

        // These alias control1 and control2, so later drags update them as well.
        mLastControl1 = control1;
        mLastControl2 = control2;

        bitmapWidth = getWidth();
        // The band height keeps the 640:480 proportion of the width; for a 1080×1500 view it is
        // 810, spanning y 345 to 1155.
        bitmapHeight = (w*480/640f);
        mStartY = centerY - bitmapHeight /2;
        mEndY = centerY + bitmapHeight/2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every gesture is consumed, because true is returned for all actions wherever the press
        // lands.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PointF point = new PointF(event.getX(), event.getY());

                // Distances compare x only, as the square root of the gap. START wins for presses
                // under 100 px from the left edge, then END for presses under 100 px from the
                // right edge; otherwise the nearer control by x is chosen, with ties going to
                // POINT1.
                double distance1 = calculationDistance(mLastControl1, point);
                double distance2 = calculationDistance(start, point);
                double distance3 = calculationDistance(end, point);
                double distance4 = calculationDistance(mLastControl2, point);
                if (distance2 < 10) {
                    mState = State.START;
                } else if (distance3 < 10) {
                    mState = State.END;
                } else if (distance1 > distance4) {
                    mState = State.POINT2;
                } else {
                    mState = State.POINT1;
                }
                changePoint(mState, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                changePoint(mState, event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_UP:
                mLastControl1 = control1;
                mLastControl2 = control2;
                // onBresizCollect passes the list that collectPoint has just built, so this call
                // must come first.
                collectPoint(start, mLastControl1, mLastControl2, end);
                if(mListerner != null){
                    mListerner.onBresizCollect(mPointFArrayList,pointY);
                    mListerner.basicPoint(calculationPoint());
                }

                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Only y changes. Start and end are clamped to the band, so y 1200 becomes 1155 in a 1080×1500
     * view, while control points can move anywhere.
     */
    private void changePoint(State state, float x, float y) {

        switch (state) {
            case START:
                if (y < mStartY) {
                    start.y = mStartY;
                } else if (y > mEndY) {
                    start.y = mEndY;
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
                } else if (y > mEndY) {
                    end.y = mEndY;
                } else {
                    end.y = y;
                }
                break;
            default:
                break;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Path path = new Path();
        path.moveTo(start.x, start.y);
        path.cubicTo(control1.x, control1.y, control2.x, control2.y, end.x, end.y);
        canvas.drawPath(path, mPaint);

        // Runs once, on the first draw after construction, so the listener gets the initial key
        // points only if it is set before then; the sample list is not sent here.
        if (isFirst){
            isFirst = false;
            collectPoint(start, mLastControl1, mLastControl2, end);
            if(mListerner != null){
                mListerner.basicPoint(calculationPoint());
            }
        }
    }

    private double calculationDistance(PointF point1, PointF point2) {
        return Math.sqrt(Math.abs(point1.x - point2.x));
    }

    /**
     * Samples at t = i / 640 for i from 0 to 639, so the end point at t = 1 is not sampled. Each
     * sample is logged and its y is stored in pointY. point1y and point2y take the y of the last
     * sample within 1 px of each control's x.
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

            Log.i(TAG, "collectPoint: i:"+i+",x:"+pointF.x+"y:"+pointF.y);
            if(control1.x - 1 < pointF.x && pointF.x < control1.x + 1){
                Log.i(TAG, "collectPoint: ==============");
                point1y = pointF.y;
            }

            if(control2.x - 1 < pointF.x && pointF.x < control2.x + 1){
                Log.i(TAG, "collectPoint: ------------");
                point2y = pointF.y;
            }

            mPointFArrayList.add(pointF);

        }

    }

    /**
     * Maps view pixels into a 640×480 frame: x is scaled by 640 / width, and y is measured from
     * the band top and scaled by 480 / band height. For a 1080×1500 view, start.y 750 gives (750 −
     * 345) × 480 / 810 = 240, and control1.x 440 gives about 260.7. Start and end x are fixed at 0
     * and 640, and the controls report their own y.
     */
    private float[][] calculationPoint() {

        float[][] points = new float[4][2];

        points[0][0] = 0;
        points[0][1] = (start.y - (getHeight()/2 - bitmapHeight/2))*480/bitmapHeight;

        points[1][0] = 640*control1.x/bitmapWidth  ;
        points[1][1] = (control1.y - (getHeight()/2 - bitmapHeight/2))*480/bitmapHeight;

        points[2][0] = 640*control2.x/bitmapWidth ;
        points[2][1] = (control2.y - (getHeight()/2 - bitmapHeight/2))*480/bitmapHeight;

        points[3][0] = 640;
        points[3][1] = (end.y - (getHeight()/2 - bitmapHeight/2))*480/bitmapHeight;

        return points;
    }


    public interface onBrzieListerner {

        void onBresizCollect(ArrayList<PointF>pointFArrayList,float[] pointY);

        void basicPoint(float[][] points);
    }
}
