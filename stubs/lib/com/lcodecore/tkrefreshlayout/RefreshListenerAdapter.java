/*
 * Stand-in for RefreshListenerAdapter of the TwinklingRefreshLayout library
 * (com.lcodecore.tkrefreshlayout, not served by any registry): the listener with empty defaults that
 * callers override.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    /** While pulling down; fraction is the pulled distance over the refresh threshold. */
    public void onPullingDown(TwinklingRefreshLayout refreshLayout, float fraction) {
    }

    /** A pull down released past the threshold. */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** A pull up released past the threshold. */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
