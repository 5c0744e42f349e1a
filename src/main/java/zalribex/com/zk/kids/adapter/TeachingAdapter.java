/*
 * Shows a list of forum posts (Bbs) as rows of the item_teaching layout, one post per row, and
 * keeps each row's looked-up TextViews in a ViewHolder stored in the row's tag so recycled rows
 * skip findViewById. The constructor or setDatas supplies the list; getView reads the post at the
 * row's position and fills title, date, page views and a like count it computes from the post's
 * comments.
 */
package zalribex.com.zk.kids.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravolor.sdk.entity.Bbs;
import com.bravolor.sdk.entity.BbsComment;
import com.bravolor.sdk.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.R;

/**
 * 教程/论坛帖子列表: each row shows the title, the date, the page views and the like count.
 */
public class TeachingAdapter extends BaseAdapter {

    private Context mContext;
    private List<Bbs> mDatas;
    private OnItemSelectListener mOnItemSelectListener;

    public TeachingAdapter(Context context, List<Bbs> datas) {
        mContext = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        mDatas = datas == null ? new ArrayList<Bbs>() : datas;
    }

    /**
     * 设置数据; the list is kept as given, so the caller's later changes show on the next refresh.
     */
    public void setDatas(List<Bbs> datas) {
        mDatas = datas == null ? new ArrayList<Bbs>() : datas;
        notifyDataSetChanged();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mOnItemSelectListener = listener;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Bbs getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with false applies the parent's layout params without attaching the
            // row; the list attaches it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_teaching, parent, false);
            holder = new ViewHolder();
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mTvRead = (TextView) convertView.findViewById(R.id.tv_read);
            holder.mTvThumbsUp = (TextView) convertView.findViewById(R.id.tv_thumbs_up);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Bbs bbs = mDatas.get(position);
        holder.mTvTitle.setText(bbs.getTitle());
        // A missing create time shows an empty date; otherwise the date is formatted with the
        // pattern yyyy/MM/dd.
        holder.mTvTime.setText(bbs.getCreateTime() == null ? "" : DateUtil.date2Str(bbs.getCreateTime(), "yyyy/MM/dd"));
        // The read label and the page view number are joined directly, with no separator added
        // here.
        holder.mTvRead.setText(mContext.getString(R.string.app_teaching_read) + bbs.getPageview());
        // comments of type 2 are likes
        int praises = 0;
        // Likes are counted again on each bind by scanning every comment; a null comment list
        // shows 0, and comments of types 1, 2, 2 show "2".
        if (bbs.getComments() != null) {
            for (BbsComment comment : bbs.getComments()) {
                if (comment.getType() == 2) {
                    praises++;
                }
            }
        }
        // String.valueOf is needed because setText(int) would treat the count as a string resource
        // id.
        holder.mTvThumbsUp.setText(String.valueOf(praises));
        return convertView;
    }

    static class ViewHolder {
        TextView mTvTitle;
        TextView mTvTime;
        TextView mTvRead;
        TextView mTvThumbsUp;
    }

    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }
}
