package zalribex.com.zk.kids.view.widget;

/**
 * Listener fired by a wheel view after its current value changes, given the old and the new value.
 */
public interface OnWheelChangedListener {
    /**
     * 当当前值改变时，调用此接口
     *
     * @param wheel
     *            是滚轮视图，其值已经改变
     * @param OldValue
     *            之前的值
     * @param newValue
     *            当前的值
     */
    void onChanged(WheelView wheel, int OldValue, int newValue);
}
