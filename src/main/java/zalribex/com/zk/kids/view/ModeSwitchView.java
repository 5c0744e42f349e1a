/*
 * Two-option horizontal mode picker: the width is split into three equal slots, the selected label
 * sits in the middle and the other shows beside it. mMoveLength holds the current drag offset in
 * pixels, and checkCirculation turns an offset of a full slot into a change of mSelected with the
 * remainder kept. A drag releases into a Scroller snap driven by computeScroll, and a tap on a
 * side label runs a ValueAnimator through the private computeScroll overload. Both paths end in
 * notifySelected, which clears the offset and reports mSelected to the listener. Only the
 * constructor taking attributes builds the labels, paints, scroller, detector and animator.
 */
package zalribex.com.zk.kids.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import org.xutils.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zalribex.com.zk.kids.R;

public class ModeSwitchView extends View {
    private static final String TAG = "ModeSwitchView";

    private TextPaint mPaint;
    private Paint mCiclePaint;
    List<CharSequence> mData;
    /**
     * Last scroller or animator X position; each frame adds only the change since this value to
     * mMoveLength.
     */
    private int mLastScrollY = 0;
    private int mLastScrollX = 0;
    private float mLastMoveX;
    private float mMoveLength = 0;
    private Scroller mScroller;
    private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_CENTER;
    private GestureDetector mGestureDetector;
    private OnSelectedListener mOnSelectedListener;
    private boolean mIsMovingCenter;
    private ValueAnimator mAutoScrollAnimator;
    private static final SlotInterpolator sAutoScrollInterpolator = new SlotInterpolator();
    private int mItemHeight = 0;
    private int mItemWidth = 0;
    /**
     * Index of the centred label, kept to 0 or 1 by the touch code.
     */
    private int mSelected = 1;

    public ModeSwitchView(Context context) {
        super(context);
    }

    public ModeSwitchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mData = new ArrayList<>(Arrays.asList(context.getString(R.string.app_camera_new_professional_mode), context.getString(R.string.app_camera_new_advanced_mode)));
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#474443"));
        mPaint.setTextSize(DensityUtil.dip2px(10f));

        mCiclePaint = new Paint();
        mCiclePaint.setColor(Color.parseColor("#FFFFA7AF"));

        mScroller = new Scroller(getContext());
        mGestureDetector = new GestureDetector(getContext(), new FlingOnGestureListener());
        mAutoScrollAnimator = ValueAnimator.ofInt(0, 0);
    }

    public ModeSwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemHeight = getMeasuredHeight();
        // One slot per label plus one; with two labels a 300-pixel-wide view gives 100-pixel
        // slots.
        mItemWidth = getMeasuredWidth() / (mData.size() + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i(TAG, "onDraw: " + mMoveLength);
        // With item 1 centred, item 0 is drawn in the left slot; otherwise item 1 goes in the
        // right slot, so the unselected label sits on the side a drag would pull it in from.
        if (mSelected == 1) {
            drawItem(canvas, mData, 0, 0, 0, mMoveLength);
        } else {
            drawItem(canvas, mData, 1, 0, 0, mItemWidth * 2 + mMoveLength);
        }

        drawItem(canvas, mData, mSelected, 0, 0, mItemWidth + mMoveLength);
        // Small dot marking the centre slot at the bottom edge.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() - DensityUtil.dip2px(3f), DensityUtil.dip2px(1.5f), mCiclePaint);
    }

    private void drawItem(Canvas canvas, List<CharSequence> data, int index, int position, float scaleX, float moveLength) {

        CharSequence name = data.get(index);
        // Wraps the label at 300 pixels and centres its lines; the result is then centred inside
        // the slot starting at moveLength.
        StaticLayout staticLayout = new StaticLayout(name, 0, name.length(), mPaint, 300, mAlignment, 1F, 0F, true, null, 0);
        float startX = moveLength + (mItemWidth - staticLayout.getWidth()) / 2;
        float startY = (mItemHeight - staticLayout.getHeight()) / 2;
        canvas.save();
        canvas.translate(startX, startY);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps are handled by the gesture listener first, which consumes them, so the switch below
        // sees only drags and releases.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mLastMoveX = event.getX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Sub-pixel jitter is ignored to avoid needless redraws.
                if (Math.abs(event.getX() - mLastMoveX) < 0.1f) {
                    return true;
                }
                // With item 0 centred nothing lies to the left, so a rightward drag is blocked;
                // with item 1 centred a leftward drag is blocked.
                if (event.getX() > mLastMoveX && (mSelected == 0)) {
                    return true;
                } else if (event.getX() < mLastMoveX && (mSelected == 1)) {
                    return true;
                }
                mMoveLength += event.getX() - mLastMoveX;
                mLastMoveX = event.getX();
                checkCirculation();
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                mLastMoveX = event.getX();
                // A release away from the rest position animates to the nearest slot; a release
                // exactly at rest reports the selection straight away.
                if (mMoveLength != 0f) {
                    moveToCenter();
                } else {
                    notifySelected();
                }
                break;
            }
        }
        return true;
    }

    private void checkCirculation() {
        // Example with 100-pixel slots: an offset of 130 with item 1 selected gives move 1,
        // selects item 0 and leaves an offset of 30.
        if (mMoveLength >= mItemWidth) {
            if (mMoveLength > mItemWidth * 2) {
                // Caps the offset at two slots so the index shifts by at most two, and the clamp
                // below keeps it at 0 or 1.
                mMoveLength = mItemWidth * 2;
            }
            int move = (int) (mMoveLength / mItemWidth);
            mSelected -= move;

            if (mSelected < 0) {
                mSelected = 0;
            } else if (mSelected > 1) {
                mSelected = 1;
            }
            // An offset of exactly one slot becomes 0, so a snap that lands on a slot boundary
            // ends with no offset.
            mMoveLength = (mMoveLength - mItemWidth) % mItemWidth;

        } else if (mMoveLength <= -mItemWidth) {
            if (mMoveLength < (mItemWidth * -2)) {
                mMoveLength = mItemWidth * -2;
            }
            int move = (int) (-mMoveLength / mItemWidth);
            mSelected += move;

            if (mSelected < 0) {
                mSelected = 0;
            } else if (mSelected > 1) {
                mSelected = 1;
            }
            mMoveLength = (mMoveLength + mItemWidth) % mItemWidth;
        }
    }

    private void moveToCenter() {
        if (mMoveLength > 0) {
            // Snaps back to 0 when under half a slot, otherwise on to a full slot; half the width
            // uses integer division, so 101 gives 50.
            if (mMoveLength < mItemWidth / 2) {
                scroll(mMoveLength, 0);
            } else {
                scroll(mMoveLength, mItemWidth);
            }
        } else {
            if (-mMoveLength < mItemWidth / 2) {
                scroll(mMoveLength, 0);
            } else {
                scroll(mMoveLength, -mItemWidth);
            }
        }
    }

    private void scroll(float moveLength, int x) {
        mLastScrollX = (int) moveLength;
        mIsMovingCenter = true;
        // A zero-length scroll that setFinalX then stretches to the target, so the Scroller runs
        // from the current offset to x with its default duration.
        mScroller.startScroll((int) moveLength, 0, 0, 0);
        mScroller.setFinalX(x);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Adds this frame's progress to the offset; checkCirculation changes the selection
            // once a full slot is crossed.
            mMoveLength += mScroller.getCurrX() - mLastScrollX;
            mLastScrollY = mScroller.getCurrY();
            mLastScrollX = mScroller.getCurrX();
            checkCirculation();
            invalidate();
        } else if (mIsMovingCenter) {
            notifySelected();
            invalidate();
        }
    }

    public void autoScrollTo(final int lastX, long duration, Interpolator interpolator, boolean isLeft) {
        mAutoScrollAnimator.cancel();
        // The animated value runs from 0 to lastX, so mLastScrollX must start at 0 for the deltas
        // to add up to exactly lastX.
        mAutoScrollAnimator.setIntValues(0, lastX);
        mAutoScrollAnimator.setInterpolator(interpolator);
        mAutoScrollAnimator.setDuration(duration);
        mAutoScrollAnimator.removeAllUpdateListeners();
        mAutoScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long playTime = animation.getCurrentPlayTime();
                long duration = animation.getDuration();
                // Fraction of the duration elapsed; the overload below treats 1 or more as the
                // last frame.
                float percent = (float) playTime * 1.0f / (float) duration;
                computeScroll((Integer) animation.getAnimatedValue(), lastX, percent);
            }
        });
        mAutoScrollAnimator.removeAllListeners();
        mAutoScrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        mAutoScrollAnimator.start();
    }

    private void computeScroll(int currX, int wholeX, float percent) {
        // On the last frame the value is not added; the offset is rounded to 0 or a full slot and
        // folded into the selection instead.
        if (percent < 1.0f) {
            mMoveLength += (currX - mLastScrollX);
            mLastScrollX = currX;
            checkCirculation();
            invalidate();
        } else {
            mIsMovingCenter = false;
            mLastScrollY = 0;
            mLastScrollX = 0;
            if (mMoveLength > 0) {
                if (mMoveLength < mItemWidth / 2) {
                    mMoveLength = 0;
                } else {
                    mMoveLength = mItemWidth;
                }
            } else {
                if (-mMoveLength < mItemWidth / 2) {
                    mMoveLength = 0;
                } else {
                    mMoveLength = -mItemWidth;
                }
            }
            checkCirculation();
            notifySelected();
            invalidate();
        }
    }

    /**
     * Stops any snap and clears the scroll bookkeeping but leaves mMoveLength unchanged.
     */
    public void cancelScroll() {
        mLastScrollY = 0;
        mLastScrollX = 0;
        mIsMovingCenter = false;
        mScroller.abortAnimation();
    }

    private void notifySelected() {
        mMoveLength = 0;
        cancelScroll();
        if (mOnSelectedListener != null) {
            mOnSelectedListener.onSelected(mSelected);
        }
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    /**
     * Callers must pass 0 or 1, because onDraw reads the label at this index and a larger value is
     * out of range; the listener is notified at once.
     */
    public void setSelected(int selected) {
        mSelected = selected;
        invalidate();
        notifySelected();
    }

    public int getSelected() {
        return mSelected;
    }

    public interface OnSelectedListener {
        void onSelected(int selected);

    }

    private static class SlotInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float v) {
            // Ease-in-out curve: 0 gives cos(pi)/2 + 0.5 = 0, 0.5 gives 0.5 and 1 gives 1.
            return (float) (Math.cos((v + 1) * Math.PI) / 2.0f) + 0.5f;
        }
    }

    private class FlingOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            float x = e.getX();
            // A tap on the middle slot counts as a click; a tap on the visible side label animates
            // it into the centre by one slot width over 150 ms.
            if (x > mItemWidth && x < mItemWidth * 2) {
                performClick();
            } else if (x < mItemWidth && mSelected == 1) {
                autoScrollTo(mItemWidth, 150, sAutoScrollInterpolator, false);
            } else if (x > mItemWidth * 2 && mSelected == 0) {
                autoScrollTo(-mItemWidth, 150, sAutoScrollInterpolator, true);
            }
            return true;
        }
    }
}
