package zalribex.com.zk.kids.view.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View adapter for a wheel. Views may be recycled through convertView, and observers registered
 * here are told when the data changes, so the wheel can rebuild.
 */
public interface WheelViewAdapter
{
	/**
	 * 获取元素项总和
	 * 
	 * @return 项目总数
	 */
	int getItemsCount();
	
	/**
	 * 获取对滚轮中某个项目的查看
	 * 
	 * @param index 项目索引
	 * @param convertView 缓存的可用于存储项目视图的视图
	 * @param parent 滚轮视图时返回的父项
	 * @return 对应于该项目的滚轮视图
	 */
	View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * 获取空滚轮项的令牌视图
	 * 
	 * @param convertView 缓存的可用于存储项目视图的视图
	 * @param parent 返回滚轮视图时的父项
	 * @return 代表空滚轮项目的视图
	 */
    View getEmptyItem(View convertView, ViewGroup parent);
	
    /**
     * 注册DataSetObserver以接收有关数据和调用的相关更改
     * 导致它失效的事件，这样它就可以更新它的内部状态和模型中的视图
     * @param observer 观察者对象注册
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册先前使用的 DataSetObserver
     * 注册数据SetObserver
     * 
     * @param observer 观察者对象取消注册
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
