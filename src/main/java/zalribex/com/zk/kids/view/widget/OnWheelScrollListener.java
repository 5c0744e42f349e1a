package zalribex.com.zk.kids.view.widget;

/**
 * Listener pair bracketing a wheel scroll, one call at the start and one at the finish.
 */
public interface OnWheelScrollListener {
    /**
     * 当滚动开始时调用此接口
     *
     * @param wheel 是滚轮视图，其中滚动开始
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 当滚动完成时，调用此接口
     *
     * @param wheel 是滚轮视图，其中滚动已完成
     */
    void onScrollingFinished(WheelView wheel);
}
