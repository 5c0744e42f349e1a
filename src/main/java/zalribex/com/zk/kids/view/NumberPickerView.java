/*
 * Draws a vertical picker wheel and turns touch into value changes. Dragging adds to a pixel
 * offset from the current row, limited to the range. On release, a tap jumps to the tapped row, a
 * fast swipe flings through the Scroller to a whole row, and anything else settles to the nearest
 * row. Once the offset rests, applyOffset turns it into whole rows, adds them to the value, zeroes
 * the offset and calls the listener if the value changed.
 */
package zalribex.com.zk.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Vertical picker wheel over a list of displayed strings. The value runs from minValue to
 * maxValue; the value minValue shows displayedValues[0]. The selected row is drawn in the middle
 * in a larger, darker text, its neighbours above and below in lighter text.
 */
public class NumberPickerView extends View {

    /** Rows shown at once; the middle one is the selected value. */
    private static final int SHOW_COUNT = 5;

    /**
     * Indexed by value - mMinValue; with no strings the range 0..-1 is empty.
     */
    private String[] mDisplayedValues = new String[0];
    private int mMinValue = 0;
    /**
     * A max below the min marks an empty range: clamp then returns mMinValue and touch is ignored.
     */
    private int mMaxValue = -1;
    private int mValue = 0;

    /** Scroll offset in pixels, relative to the row of mValue; positive moves to later rows. */
    private float mOffset;
    private float mLastY;
    private float mDownY;
    private final Scroller mScroller;
    /**
     * Obtained on the first event of a gesture and recycled on release or cancel.
     */
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    /**
     * Speed in pixels per second above which a release flings.
     */
    private final int mMinFling;

    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnValueChangeListener mOnValueChangeListener;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFling = vc.getScaledMinimumFlingVelocity();
        mSelectedPaint.setColor(0xFF333333);
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setTextSize(sp(18));
        mNormalPaint.setColor(0xFF999999);
        mNormalPaint.setTextAlign(Paint.Align.CENTER);
        mNormalPaint.setTextSize(sp(15));
        mDividerPaint.setColor(Color.LTGRAY);
        mDividerPaint.setStrokeWidth(sp(1));
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    /**
     * Replaces the displayed strings; the range becomes 0..length-1 and the value is kept when it
     * still lies inside it.
     */
    public void refreshByNewDisplayedValues(String[] display) {
        mDisplayedValues = display == null ? new String[0] : display;
        mMinValue = 0;
        mMaxValue = mDisplayedValues.length - 1;
        // A value past the new end is pulled in: a value of 7 with three strings becomes 2.
        mValue = clamp(mValue);
        // Any drag or fling offset is dropped, so an offset measured against the old strings is
        // not applied to the new ones.
        stopScrolling();
        // requestLayout is needed because onMeasure sizes the width from the longest string.
        requestLayout();
        invalidate();
    }

    public int getRawContentSize() {
        return mDisplayedValues.length;
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
        mValue = clamp(mValue);
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        mValue = clamp(mValue);
        invalidate();
    }

    /** Sets the value without calling the listener, as a start position. */
    public void setValue(int value) {
        stopScrolling();
        mValue = clamp(value);
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    /** The displayed string of the current value, or null when nothing is displayed there. */
    public String getContentByCurrValue() {
        int index = mValue - mMinValue;
        if (index < 0 || index >= mDisplayedValues.length) {
            return null;
        }
        return mDisplayedValues[index];
    }

    private int clamp(int value) {
        if (mMaxValue < mMinValue) {
            return mMinValue;
        }
        return Math.max(mMinValue, Math.min(mMaxValue, value));
    }

    private int rowHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The inner height is split into five equal rows, at least 1 px so the row can always be
        // divided by. A 500 px tall view without padding has 100 px rows.
        return Math.max(1, h / SHOW_COUNT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mSelectedPaint.getFontMetrics();
        // Each wanted row is the selected text's full font height plus 16 sp, and five rows plus
        // padding give the wanted height. resolveSize lets an exact or limiting size from the
        // parent win.
        int row = (int) (fm.bottom - fm.top + sp(16));
        int wantedH = row * SHOW_COUNT + getPaddingTop() + getPaddingBottom();
        float maxW = 0;
        for (String s : mDisplayedValues) {
            if (s != null) {
                maxW = Math.max(maxW, mSelectedPaint.measureText(s));
            }
        }
        // The width fits the widest string in the larger selected text, plus 32 sp.
        int wantedW = (int) (maxW + sp(32)) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedW, widthMeasureSpec), resolveSize(wantedH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int row = rowHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // dividers around the selected row
        canvas.drawLine(getPaddingLeft(), centerY - row / 2f, getWidth() - getPaddingRight(), centerY - row / 2f, mDividerPaint);
        canvas.drawLine(getPaddingLeft(), centerY + row / 2f, getWidth() - getPaddingRight(), centerY + row / 2f, mDividerPaint);

        // The offset splits into whole rows and a remainder in 0..row. With row 100 and offset
        // -130, shift is -2 and rest is 70, so value mValue-1 is drawn 30 px below the centre.
        int shift = (int) Math.floor(mOffset / row);
        float rest = mOffset - shift * row;
        // One extra row on each side, i from -3 to 3, keeps rows that are entering at the top or
        // bottom drawn while they are partly visible.
        int half = SHOW_COUNT / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int value = mValue + shift + i;
            if (value < mMinValue || value > mMaxValue) {
                continue;
            }
            int index = value - mMinValue;
            // Values inside the range but with no string, or with a null string, leave their row
            // blank.
            if (index >= mDisplayedValues.length || mDisplayedValues[index] == null) {
                continue;
            }
            float y = centerY + i * row - rest;
            // Whichever row lies within half a row of the centre takes the large selected text, so
            // the highlight moves during a drag.
            boolean selected = Math.abs(y - centerY) < row / 2f;
            Paint p = selected ? mSelectedPaint : mNormalPaint;
            Paint.FontMetrics fm = p.getFontMetrics();
            canvas.drawText(mDisplayedValues[index], centerX, y - (fm.ascent + fm.descent) / 2f, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled picker or one with an empty range does not take the touch.
        if (!isEnabled() || mMaxValue < mMinValue) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a running fling stops where it is; the row is settled on release
                mScroller.forceFinished(true);
                mLastY = mDownY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Moving the finger up makes the offset grow, which brings later values toward the
                // middle.
                mOffset += mLastY - y;
                mLastY = y;
                // The offset cannot pass the first or last value: at value 2 of 0..9 with row 100
                // it stays within -200..700.
                limitOffset();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000);
                float vy = mVelocityTracker.getYVelocity();
                if (Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    // a tap on a row above or below the middle moves to that row
                    int row = rowHeight();
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // A tap 1.6 rows below the centre rounds to 2 and moves two values later.
                    int rows = Math.round((event.getY() - centerY) / row);
                    mOffset += rows * row;
                    limitOffset();
                    settle();
                } else if (Math.abs(vy) > mMinFling) {
                    int start = Math.round(mOffset);
                    int row = rowHeight();
                    // The velocity is negated so that a finger moving down scrolls to earlier
                    // values; the fling is bounded to the same range as limitOffset.
                    mScroller.fling(0, start, 0, (int) -vy, 0, 0,
                            (mMinValue - mValue) * row, (mMaxValue - mValue) * row);
                    // end on a whole row
                    int end = Math.round(mScroller.getFinalY() / (float) row) * row;
                    mScroller.setFinalY(end);
                    invalidate();
                } else {
                    // A slow release rounds to the nearest row, either at once or through a 200 ms
                    // scroll.
                    settle();
                }
                recycleTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle();
                recycleTracker();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Scroller offsets replace the drag offset frame by frame; the value changes only when
            // the scroll has finished.
            mOffset = mScroller.getCurrY();
            if (mScroller.isFinished()) {
                applyOffset();
            }
            invalidate();
        }
    }

    private void limitOffset() {
        int row = rowHeight();
        mOffset = Math.max((mMinValue - mValue) * row, Math.min((mMaxValue - mValue) * row, mOffset));
    }

    /** Rounds the offset to the nearest row and takes it as the new value. */
    private void settle() {
        int row = rowHeight();
        int target = Math.round(mOffset / row) * row;
        // When the offset is already on a row the value is taken now. Otherwise a 200 ms scroll
        // runs, and computeScroll applies it when it ends.
        if (target == Math.round(mOffset)) {
            applyOffset();
        } else {
            mScroller.startScroll(0, Math.round(mOffset), 0, target - Math.round(mOffset), 200);
        }
        invalidate();
    }

    private void applyOffset() {
        // Rounding turns an offset of 298 with row 100 into 3 rows, and the clamp keeps the new
        // value inside the range.
        int rows = Math.round(mOffset / rowHeight());
        // The offset and value are updated before the listener runs, so the listener sees the
        // wheel at rest on the new value.
        mOffset = 0;
        int oldVal = mValue;
        mValue = clamp(mValue + rows);
        if (oldVal != mValue && mOnValueChangeListener != null) {
            mOnValueChangeListener.onValueChange(this, oldVal, mValue);
        }
        invalidate();
    }

    private void stopScrolling() {
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        mOffset = 0;
    }

    private void recycleTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
