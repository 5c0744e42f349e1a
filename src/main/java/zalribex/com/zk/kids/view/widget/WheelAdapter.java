package zalribex.com.zk.kids.view.widget;

/**
 * Text adapter for a wheel; a negative maximum length leaves width sizing to the default
 * calculation.
 */
public interface WheelAdapter {
    /**
     *从此适配器中获取核算元素项
     *
     * @return 元素数
     */
    int getItemsCount();

    /**
     * 获取元素
     *
     * @param index 元素索引
     * @return 元素字符串或null
     */
    String getItem(int index);

    /**
     * 查找给定滚轮视图的最大长度小部件。
     * 如果返回的值为负，则用户对长度的需求由代码进行计算 默认的。
     *
     * @return 最大值 长度或负值
     */
    int getMaximumLength();
}
