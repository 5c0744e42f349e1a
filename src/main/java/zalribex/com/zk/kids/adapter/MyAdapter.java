package zalribex.com.zk.kids.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base: holds the context and the items; subclasses build the rows.
 */
public abstract class MyAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList = new ArrayList<>();

	public MyAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Shows the given items; the adapter keeps the caller's list.
	 */
	public void setList(List<T> list) {
		mList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
