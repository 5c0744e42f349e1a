package zalribex.com.zk.kids.view.widget;

/**
 * Listener fired when a wheel item is clicked, given the clicked index.
 */
public interface OnWheelClickedListener {
    /**
     * 当点击某个滚轮项时，调用此接口
     *
     * @param wheel
     *            是滚动的滚轮视图
     * @param itemIndex 是被单击项的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
