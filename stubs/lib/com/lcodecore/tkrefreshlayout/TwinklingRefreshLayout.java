/*
 * Stand-in for TwinklingRefreshLayout of the TwinklingRefreshLayout library
 * (com.lcodecore.tkrefreshlayout, not served by any registry). A FrameLayout around one scrolling
 * content view: a vertical drag at the top of the content past a threshold calls onRefresh, one at
 * the bottom calls onLoadMore; finishRefreshing/finishLoadmore end them. The header view is shown
 * while pulling down and refreshing; in float mode it lies over the content, otherwise the content
 * moves with the drag.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

/**
 * Reads the drag itself: finger travel is halved by DRAG_RATE, so a 120 dp move reaches the 60 dp
 * threshold. Past it, a pull at the top calls onRefresh and a pull at the bottom calls onLoadMore,
 * with the header and content moved by plain view translation. Unlike the library, it has no
 * footer view and no over-scroll effect.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private static final float DRAG_RATE = 0.5f;

    private View headerView;
    private RefreshListenerAdapter listener;
    private boolean floatRefresh;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    /**
     * This flag, the three show flags below it and enableOverScroll's setter are stored but never
     * read. No over-scroll bounce ever happens here, unlike the library, which bounces the content
     * on a fling past its edge when over-scroll is on.
     */
    private boolean enableOverScroll = true;
    private boolean overScrollTopShow = true;
    private boolean overScrollBottomShow = true;
    private boolean overScrollRefreshShow = true;

    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    private final int threshold;
    private float downY;
    private boolean dragging;
    /** +1 pulling down (refresh), -1 pulling up (load more). */
    private int direction;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        if (header != null) {
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, Gravity.TOP));
            header.setVisibility(GONE);
        }
    }

    public void setFloatRefresh(boolean floatRefresh) {
        this.floatRefresh = floatRefresh;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    public void setEnableOverScroll(boolean enableOverScroll) {
        this.enableOverScroll = enableOverScroll;
    }

    public void setOverScrollTopShow(boolean show) {
        this.overScrollTopShow = show;
    }

    public void setOverScrollBottomShow(boolean show) {
        this.overScrollBottomShow = show;
    }

    public void setOverScrollRefreshShow(boolean show) {
        this.overScrollRefreshShow = show;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void finishRefreshing() {
        refreshing = false;
        if (headerView != null) {
            headerView.setVisibility(GONE);
            if (headerView instanceof ProgressLayout) {
                ((ProgressLayout) headerView).reset();
            }
        }
        settle();
    }

    public void finishLoadmore() {
        loadingMore = false;
        settle();
    }

    /** The child that scrolls: the first one that is not the header. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                return child;
            }
        }
        return null;
    }

    private boolean atTop() {
        View c = content();
        return c == null || !c.canScrollVertically(-1);
    }

    private boolean atBottom() {
        View c = content();
        return c == null || !c.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || loadingMore) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && enableRefresh && atTop()) {
                    direction = 1;
                    dragging = true;
                } else if (dy < -touchSlop && enableLoadmore && atBottom()) {
                    direction = -1;
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || loadingMore) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                if (!dragging) {
                    if (dy > touchSlop && enableRefresh && atTop()) {
                        direction = 1;
                        dragging = true;
                    } else if (dy < -touchSlop && enableLoadmore && atBottom()) {
                        direction = -1;
                        dragging = true;
                    }
                }
                if (dragging) {
                    pulled(Math.max(0f, dy * direction) * DRAG_RATE);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (dragging) {
                    dragging = false;
                    float distance = Math.max(0f, (ev.getY() - downY) * direction) * DRAG_RATE;
                    boolean past = ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= threshold;
                    released(past);
                }
                return true;
            }
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void pulled(float distance) {
        float fraction = distance / threshold;
        View c = content();
        if (direction > 0) {
            if (headerView != null) {
                headerView.setVisibility(VISIBLE);
                headerView.setTranslationY(Math.min(distance, threshold) - threshold);
                if (headerView instanceof ProgressLayout) {
                    ((ProgressLayout) headerView).onPulling(fraction);
                }
            }
            if (!floatRefresh && c != null) {
                c.setTranslationY(distance);
            }
            if (listener != null) {
                listener.onPullingDown(this, fraction);
            }
        } else if (c != null) {
            c.setTranslationY(-distance);
        }
    }

    private void released(boolean past) {
        if (!past) {
            if (headerView != null && !refreshing) {
                headerView.setVisibility(GONE);
            }
            settle();
            return;
        }
        if (direction > 0) {
            refreshing = true;
            if (headerView != null) {
                headerView.setTranslationY(0);
                if (headerView instanceof ProgressLayout) {
                    ((ProgressLayout) headerView).startAnim();
                }
            }
            View c = content();
            if (!floatRefresh && c != null) {
                c.setTranslationY(threshold);
            }
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else {
            // No bottom view appears while loading more here, unlike the library, which shows its
            // bottom view until finishLoadmore.
            loadingMore = true;
            settle();
            if (listener != null) {
                listener.onLoadMore(this);
            }
        }
    }

    /** Puts the content back in place unless a refresh still holds it down. */
    private void settle() {
        View c = content();
        if (c != null && !(refreshing && !floatRefresh)) {
            c.animate().translationY(0).setDuration(200).start();
        }
    }
}
