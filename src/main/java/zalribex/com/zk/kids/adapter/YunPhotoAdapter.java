/*
 * Backs a list view with a flat sequence built from grouped photos. setData turns each BabyPhoto
 * into one date header entry followed by that group's Photo entries, and getView draws each entry
 * either as a date header or as an image. Headers and photos share the Photo type, and getView
 * tells them apart only by an empty img_url. getCount, getItem and getItemId all index that same
 * flat list.
 */
package zalribex.com.zk.kids.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.adapter.PhotoPagerAdapter;

import zalribex.com.zk.kids.entity.BabyPhoto;
import zalribex.com.zk.kids.entity.Photo;
import zalribex.com.zk.kids.R;

public class YunPhotoAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Flat list of headers and photos in display order. setData replaces its contents in place,
     * and getData returns this same list object.
     */
    private List<Photo> list;

    public YunPhotoAdapter(Context context, List<BabyPhoto> photoList) {
        this.context = context;

        this.inflater = LayoutInflater.from(context);

        list = new ArrayList<>();

        setData(photoList);
    }

    public List<Photo> getData() {
        return list;
    }

    /**
     * Clears the list first, so each call replaces the contents rather than appending to them. The
     * list view shows the new contents only after the adapter is notified. For two groups with two
     * photos and one photo, the list becomes header, photo, photo, header, photo, which is five
     * entries.
     */
    public void setData(List<BabyPhoto> photoList) {
        list.clear();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        for (BabyPhoto babyPhoto : photoList) {


            //add date header entry
            Date date = new Date(babyPhoto.getTime());
            // getTime is passed to Date as milliseconds and formatted in the default time zone,
            // giving the yyyy-MM-dd text that getView later splits on '-'.
            String str = sdf.format(date);

            list.add(new Photo(str));

            //add photos
            for (Photo photo : babyPhoto.getPhoto()) {
                list.add(photo);
            }
        }
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = this.inflater.inflate(R.layout.adapter_yun_photo, null, false);

            viewHolder.nian = (TextView) convertView.findViewById(R.id.txt_nian);
            viewHolder.yue = (TextView) convertView.findViewById(R.id.txt_yue);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.txt_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the image visibility and both texts because a recycled row may still
        // show the state of the header or photo it displayed last.
        Photo photo = list.get(position);

        if (TextUtils.isEmpty(photo.getImg_url())) {
            viewHolder.image.setVisibility(View.GONE);

            // A header text YYYY-MM-DD splits into three parts: the first text view shows YYYY and
            // the second shows MM.DD.
            String[] s = photo.getTime().split("-");

            viewHolder.nian.setText(s[0]);
            viewHolder.yue.setText(s[1] + "." + s[2]);
        } else {
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.nian.setText("");
            viewHolder.yue.setText("");

            // If img_url begins with http:, breviary_url is loaded instead of img_url. Any other
            // img_url is prefixed with PhotoPagerAdapter.urlServer.
            if (photo.getImg_url().startsWith("http:")) {
                Glide.with(context).load(photo.getBreviary_url()).into(viewHolder.image);
            } else {
                Glide.with(context)
                        .load(PhotoPagerAdapter.urlServer + photo.getImg_url())
                        .into(viewHolder.image);
            }
        }

        return convertView;
    }

    /**
     * Holds the three row views in the row's tag, so findViewById runs only when a new row is
     * inflated.
     */
    class ViewHolder {
        TextView nian;
        TextView yue;
        ImageView image;
    }

}
