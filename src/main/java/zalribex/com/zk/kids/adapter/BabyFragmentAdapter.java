/*
 * Lists BabyPhoto groups, each row showing the group's day of month and year.month above a nested
 * grid of its photos drawn by PhotoAdapter. Selection is stored on the Photo objects as the
 * strings "true" and "false". When the listener from setSelectItemMode reports selection mode, a
 * tap toggles a photo and reports the total selected across every group; otherwise the tap opens
 * ImageViewActivity on the full image URL. setclear resets all marks and redraws.
 */
package zalribex.com.zk.kids.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

import zalribex.com.zk.kids.activity.ImageViewActivity;
import zalribex.com.zk.kids.entity.BabyPhoto;
import zalribex.com.zk.kids.entity.Photo;
import zalribex.com.zk.kids.interfaces.PhotoSelectItemLintener;
import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;

public class BabyFragmentAdapter extends BaseAdapter {
    private Context context;
    private List<BabyPhoto> bplist;
    private PhotoSelectItemLintener psil;

    public BabyFragmentAdapter(Context context, List<BabyPhoto> bplist) {
        this.context = context;
        this.bplist = bplist;
    }

    @Override
    public int getCount() {
        // bplist must be non-null here, unlike in setclear, which checks for null.
        return bplist.size();
    }

    @Override
    public Object getItem(int i) {
        return bplist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.babyfragment_item, null, false);
            holder = new ViewHolder();
            holder.item_day = (TextView) view.findViewById(R.id.item_day);
            holder.item_time = (TextView) view.findViewById(R.id.item_time);
            holder.photo = (GridView) view.findViewById(R.id.photo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        BabyPhoto bp = (BabyPhoto) getItem(i);
        Calendar calendar = Calendar.getInstance();
        // getTime is read as epoch milliseconds and shown in the device's default time zone.
        calendar.setTimeInMillis(bp.getTime());
        // The day label is the day of month of the photo time.
        holder.item_day.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
        // Calendar.MONTH is zero-based
        holder.item_time.setText(calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1));
        // A new PhotoAdapter is built on each bind and carries the row index i, which its clicks
        // use to find the group in bplist.
        holder.photo.setAdapter(new PhotoAdapter(context, bp, i));
        holder.photo.setTag(i);
        return view;
    }

    class ViewHolder {
        TextView item_day;
        TextView item_time;
        GridView photo;
    }


    /**
     * Holds one group and its row index so a click can update the shared Photo objects in bplist.
     */
    class PhotoAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        private int position;
        private BabyPhoto bp;

        public PhotoAdapter(Context context, BabyPhoto bp, int position) {
            this.context = context;
            this.bp = bp;
            this.position = position;
        }

        @Override
        public int getCount() {
            return bp.getPhoto().size();
        }

        @Override
        public Object getItem(int i) {
            return bp.getPhoto().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // No recycling: the passed view is ignored and a new cell is inflated on each call,
            // tagged with its photo index for onClick.
            View v = LayoutInflater.from(context).inflate(R.layout.homefragment_item_photo_item, null, false);
            ImageView image = (ImageView) v.findViewById(R.id.image);
            ImageView select_icon = (ImageView) v.findViewById(R.id.select);
            ImageLoader.getInstance().displayImage(Constant.Server_URL + bp.getPhoto().get(i).getImg_url(), image, MyApplication.options);
            // Only the exact string "true" shows the mark; any other value is drawn as unselected.
            if (bp.getPhoto().get(i).isSelected().equals("true")) {
                select_icon.setVisibility(View.VISIBLE);
            } else {
                select_icon.setVisibility(View.INVISIBLE);
            }
            v.setTag(i);
            v.setOnClickListener(this);
            return v;
        }

        @Override
        public void onClick(View view) {
            // psil must be set through setSelectItemMode before any tap, since it is read here
            // without a check.
            boolean is = psil.getMode();
            if (is) {
                boolean isSelect = bplist.get(position).getPhoto().get((Integer) view.getTag()).isSelected().equals("true");
                if (!isSelect) {
                    ((RelativeLayout) view).getChildAt(1).setVisibility(View.VISIBLE);
                    bplist.get(position).getPhoto().get((Integer) view.getTag()).setIsSelected("true");
                } else {
                    ((RelativeLayout) view).getChildAt(1).setVisibility(View.INVISIBLE);
                    bplist.get(position).getPhoto().get((Integer) view.getTag()).setIsSelected("false");
                }
                // Recounts every group rather than adjusting a running total, so the count stays
                // exact: groups with 2 and 1 marked photos report 3.
                int selectCount = 0;
                for (int i = 0; i < bplist.size(); i++) {
                    BabyPhoto bp = bplist.get(i);
                    for (int j = 0; j < bp.getPhoto().size(); j++) {
                        if (bp.getPhoto().get(j).isSelected().equals("true")) {
                            selectCount++;
                        }
                    }
                }
                psil.SelectItemCount(selectCount);
            } else {
                Intent intent = new Intent(context, ImageViewActivity.class);
                // The stored image URL is relative and is prefixed with the server base here, as in
                // the displayImage call above.
                intent.putExtra("url", Constant.Server_URL + bplist.get(position).getPhoto().get((Integer) view.getTag()).getImg_url());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Stores the listener that supplies the mode and receives the selected count.
     */
    public void setSelectItemMode(PhotoSelectItemLintener psil) {
        this.psil = psil;
    }

    /**
     * Marks every photo in every group unselected and redraws; with a null list it does nothing.
     */
    public void setclear() {
        if (bplist != null) {
            for (int i = 0; i < bplist.size(); i++) {
                BabyPhoto b = bplist.get(i);
                for (int j = 0; j < b.getPhoto().size(); j++) {
                    b.getPhoto().get(j).setIsSelected("false");
                }
            }
            notifyDataSetChanged();
        }
    }
}
