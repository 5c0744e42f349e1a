/*
 * Vertical wheel picker that draws an adapter's item views directly onto its canvas, reusing a
 * single cached view for every row. The position is held as currentItem plus a pixel scrollOffset.
 * Touch moves change that offset, and on release justify snaps the offset to a whole row using a
 * Scroller. computeScroll then moves the scroller's position into the offset, and finishScrolling
 * folds whole rows into currentItem through setCurrentItem, which notifies the listeners.
 */
package zalribex.com.zk.kids.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.view.widget.adapters.WheelViewAdapter;

/**
 * Vertical wheel picker. It shows visibleItems rows of the adapter's item views, the current item
 * in the middle between two lines; dragging turns the wheel and it stops on a whole item. Every
 * change of the current item, by touch or by setCurrentItem, is reported to the changing listeners.
 */
public class WheelView extends View {

    private WheelViewAdapter viewAdapter;
    /**
     * Number of rows shown; it sets both the wanted height in onMeasure and the row height once
     * laid out.
     */
    private int visibleItems = 5;
    private int currentItem = 0;

    /** Drag offset in pixels from the current item; positive means later items. */
    private float scrollOffset;
    /**
     * Y of the previous touch event; each move adds the difference to scrollOffset.
     */
    private float lastY;
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Y of the down event; an up within touchSlop of it counts as a tap.
     */
    private float downY;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Scratch parent that item views are measured against. */
    private final FrameLayout itemParent;
    /**
     * Last view the adapter returned, passed back as the view to reuse, so every row is drawn with
     * one view.
     */
    private View cachedView;

    /**
     * Any change in the adapter's data remeasures, because item widths may change, and redraws.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        itemParent = new FrameLayout(context);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            // Unregistering here stops the old adapter's changes from redrawing this wheel.
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        // The cached view came from the old adapter and must not be reused by the new one.
        cachedView = null;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
            int count = viewAdapter.getItemsCount();
            // Clamps without notifying listeners; e.g. current 7 with 5 items becomes 4, and an
            // empty adapter gives 0.
            if (currentItem >= count) {
                currentItem = Math.max(0, count - 1);
            }
        }
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int count) {
        // Only a relayout is requested here; the row height is derived again from the new count.
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        // With no items the call changes nothing, and currentItem keeps its old value.
        if (count == 0) {
            return;
        }
        // Clamps to the list; e.g. with 10 items, -3 becomes 0 and 12 becomes 9.
        index = Math.max(0, Math.min(count - 1, index));
        // Stops a running snap, so computeScroll does not later add its offset on top of the new
        // item.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        scrollOffset = 0;
        // Listeners hear only real changes; the same index just resets the offset and redraws.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates over a copy so that a listener may add or remove listeners during the call.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** Lays out the adapter's view for index at the given width, reusing one view. */
    private View itemView(int index, int width) {
        View view = viewAdapter.getItem(index, cachedView, itemParent);
        if (view == null) {
            return null;
        }
        cachedView = view;
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A width of 0 measures the item at its natural width, as onMeasure needs; a positive
        // width forces the content width used in onDraw.
        view.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The view is laid out at the origin; onDraw translates the canvas to place each row.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private int itemHeight() {
        // Once laid out, the rows split the inner height evenly; e.g. 250 px inside with 5 visible
        // gives 50. The floor of 1 keeps later divisions by the row height away from zero.
        if (getHeight() > 0 && visibleItems > 0) {
            return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / visibleItems);
        }
        return measuredItemHeight();
    }

    private int measuredItemHeight() {
        if (itemsCount() > 0) {
            View view = itemView(0, 0);
            if (view != null && view.getMeasuredHeight() > 0) {
                return view.getMeasuredHeight();
            }
        }
        // With no items, or an item measuring 0 high, a 40 dp row is used.
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int count = itemsCount();
        // Every item is measured at its natural width to find the widest one.
        for (int i = 0; i < count; i++) {
            View view = itemView(i, 0);
            if (view != null) {
                maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
            }
        }
        int wantedW = maxWidth + getPaddingLeft() + getPaddingRight();
        // e.g. item 0 measures 48 px high with 5 visible and no padding, so the wanted height is
        // 240.
        int wantedH = measuredItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedW, widthMeasureSpec), resolveSize(wantedH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        int itemHeight = itemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Splits the offset into whole rows and a remainder in [0, itemHeight); e.g. with 50 px
        // rows an offset of 120 gives shift 2 and rest 20, and -30 gives shift -1 and rest 20.
        int shift = (int) Math.floor(scrollOffset / itemHeight);
        float rest = scrollOffset - shift * itemHeight;
        // One more than half the visible count, so rows partly scrolled in at either edge are
        // drawn; 5 visible draws i from -3 to 3.
        int half = visibleItems / 2 + 1;
        if (count > 0) {
            for (int i = -half; i <= half; i++) {
                int index = currentItem + shift + i;
                // Indices past either end are skipped, leaving empty rows before the first item
                // and after the last.
                if (index < 0 || index >= count) {
                    continue;
                }
                View view = itemView(index, width);
                if (view == null) {
                    continue;
                }
                // Row i is centred at centerY + i rows, raised by rest, with the view's own height
                // centred on that point.
                float top = centerY + i * itemHeight - rest - view.getMeasuredHeight() / 2f;
                int save = canvas.save();
                canvas.translate(getPaddingLeft(), top);
                view.draw(canvas);
                canvas.restoreToCount(save);
            }
        }
        // The two lines bound the current row's band, one row height around the centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means a disabled or empty wheel takes no part in the gesture.
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A running snap is stopped so that the finger continues from the current offset.
                scroller.forceFinished(true);
                lastY = downY = event.getY();
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up makes the offset grow, which turns the wheel towards later
                // items.
                scrollOffset += lastY - event.getY();
                lastY = event.getY();
                limitOffset();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    // a tap on another row turns the wheel to it
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // e.g. a tap 100 px below the centre with 50 px rows adds 2 rows, and
                    // limitOffset keeps the result inside the list.
                    scrollOffset += Math.round((event.getY() - centerY) / itemHeight()) * itemHeight();
                    limitOffset();
                }
                justify();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still snaps to a whole row, so the wheel never stays between
                // items.
                justify();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void limitOffset() {
        int itemHeight = itemHeight();
        // e.g. current item 2 of 10 with 50 px rows allows -100 to 350, so dragging stops at the
        // first and last items.
        float min = -currentItem * itemHeight;
        float max = (itemsCount() - 1 - currentItem) * itemHeight;
        scrollOffset = Math.max(min, Math.min(max, scrollOffset));
    }

    /** Turns the wheel to the nearest whole item. */
    private void justify() {
        int itemHeight = itemHeight();
        // e.g. offset 70 with 50 px rows has start 70 and target 50, so it scrolls -20 over 200
        // ms; an offset already on a row finishes at once.
        int start = Math.round(scrollOffset);
        int target = Math.round(scrollOffset / itemHeight) * itemHeight;
        if (start == target) {
            finishScrolling();
        } else {
            // The scroller's y is used only as the offset value; the view's own scroll position
            // stays untouched.
            scroller.startScroll(0, start, 0, target - start, 200);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Called while drawing, each step copies the scroller's position into the offset and
        // redraws until the scroller is done.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            if (scroller.isFinished()) {
                finishScrolling();
            }
            invalidate();
        }
    }

    private void finishScrolling() {
        // After a snap the offset is whole rows; e.g. 100 with 50 px rows resets the offset to 0
        // and moves two items on through setCurrentItem, which clamps the index and notifies
        // listeners.
        int items = Math.round(scrollOffset / itemHeight());
        scrollOffset = 0;
        setCurrentItem(currentItem + items);
        invalidate();
    }
}
