/*
 * Draws each Photo of one group as a grid cell. A remote URL is loaded through Glide with no
 * overlays, while a local path is loaded from its file and shows a selection mark and a video
 * badge where they apply.
 */
package zalribex.com.zk.kids.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import zalribex.com.zk.kids.entity.Photo;
import zalribex.com.zk.kids.R;

/**
 * GridView图片适配器
 */
public class PhotoImg extends MyAdapter<Photo> {
    public PhotoImg(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.photo_img_item, null);
        }
        // ViewHolder.get caches these views in the cell's tag across rebinds.
        ImageView iv = ViewHolder.get(convertView, R.id.photo_img_gv);
        ImageView select = ViewHolder.get(convertView, R.id.photo_select);
        ImageView video = ViewHolder.get(convertView, R.id.video_show);
        Photo photo = getItem(position);
        // Remote URLs only load the image and hide the selection mark and video badge; both are
        // shown only for local files.
        if(photo.getImg_url().contains("http://")){
            select.setVisibility(View.GONE);
            video.setVisibility(View.GONE);
            Glide.with(mContext).load(photo.getImg_url()).into(iv);
        }else {
            final File file = new File(photo.getImg_url());
            Glide.with(mContext).load(file).into(iv);
            // isSelected holds a string, so only exactly "true" shows the selection mark.
            if (photo.isSelected().equals("true")) {
                select.setVisibility(View.VISIBLE);
            } else {
                select.setVisibility(View.GONE);
            }
            if (isPhoto(file)) {
                video.setVisibility(View.GONE);
            } else {
                video.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private boolean isPhoto(File f) {
        // A file name containing "mp4" anywhere counts as a video: "clip.mp4" shows the video
        // badge and "img.jpg" hides it.
        if (!f.getName().contains("mp4")) {
            return true;
        } else {
            return false;
        }
    }


}
