/*
 * Shows groups of baby photos, one row per BabyPhoto with its date and a nested grid of its Photo
 * items drawn by PhotoImg. The static tag switches every instance between two click modes. In
 * selection mode a tap toggles the photo's isSelected string and keeps the static list of selected
 * photos in step. In viewing mode a tap passes the row and photo index to the onDianzan callback.
 * Both static fields are shared by all instances.
 */
package zalribex.com.zk.kids.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zalribex.com.zk.kids.entity.BabyPhoto;
import zalribex.com.zk.kids.entity.Photo;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.view.MyGridView;

/**
 * GridView适配器
 */
public class PhotoAdapter extends MyAdapter<BabyPhoto> {
    /**
     * Receives the selected list after every toggle in selection mode.
     */
    private Handler handler;
    public static boolean tag = false;//点赞显示标记
    public static List<Photo> list = new ArrayList<>();//批量点赞的图片集合
    public onDianzan onback;
    public interface onDianzan{
        void onDianzanCallBack(int arg,int arg1);
    }

    public PhotoAdapter(Context mContext, Handler handler) {
        super(mContext);
        this.handler = handler;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.photo_item, null);
        }
        // ViewHolder.get caches the looked-up views in the row's tag, so that tag must not be used
        // for anything else.
        TextView time = ViewHolder.get(convertView, R.id.photo_time);
        TextView time_r = ViewHolder.get(convertView, R.id.photo_time_r);
        final MyGridView img = ViewHolder.get(convertView, R.id.photo_img);
        final BabyPhoto babyPhoto = getItem(position);
        // getTime is read as milliseconds since the epoch and formatted in the default time zone.
        // The left label gets year and month joined by a dot, and the right label gets the day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(babyPhoto.getTime());
        String[] item = sdf.format(date).split("-");
        time.setText(item[0] + "." + item[1]);
        time_r.setText(item[2]);
        // A new PhotoImg is made on every bind and given the group's Photo list, so the grid shows
        // this row's photos.
        final PhotoImg adapter = new PhotoImg(mContext);
        adapter.setList(babyPhoto.getPhoto());
        Log.d("--","---"+babyPhoto.getPhoto().size());
        img.setAdapter(adapter);
        // tag is read at bind time, so a change to it affects only rows bound afterwards.
        if (tag) {
            img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // isSelected holds a string, so only exactly "true" counts as selected.
                    if (babyPhoto.getPhoto().get(i).isSelected().equals("true")) {
                        babyPhoto.getPhoto().get(i).setIsSelected("false");
                        if (list != null && list.contains(babyPhoto.getPhoto().get(i))) {
                            list.remove(babyPhoto.getPhoto().get(i));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        babyPhoto.getPhoto().get(i).setIsSelected("true");
                        if (list != null) {
                            if (!list.contains(babyPhoto.getPhoto().get(i))) {
                                list.add(babyPhoto.getPhoto().get(i));
                            }
                        } else {
                            list.add(babyPhoto.getPhoto().get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // handleMessage is called directly rather than the message being sent, so it
                    // runs at once on the clicking thread, with what 2 and the shared list as obj.
                    Message message = new Message();
                    message.obj = list;
                    message.what = 2;
                    handler.handleMessage(message);
                }
            });
        }else {
            img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    //点击放大
                    Log.d("--","-点击放大-"+i);
                    // onback must be set through setOnback before a photo is tapped in viewing
                    // mode.
                    onback.onDianzanCallBack(position,i);
                }
            });
        }
        return convertView;
    }
    public void setOnback(onDianzan onback) {
        this.onback = onback;
    }
}
