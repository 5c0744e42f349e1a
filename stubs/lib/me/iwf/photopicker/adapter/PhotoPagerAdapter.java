/*
 * Stand-in for PhotoPagerAdapter of the (locally modified) PhotoPicker library
 * (me.iwf.photopicker.adapter, not served by any registry): pages of full-size images for the
 * preview. Paths that are neither URLs nor local files are server paths and get urlServer in front.
 */
package me.iwf.photopicker.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    /** Base address of server-relative image paths (same host as the app's media URLs). */
    public static String urlServer = System.getProperty("kids.server_url", "http://app.example:8082/weixin/app/mt/");

    private final List<String> paths;

    public PhotoPagerAdapter(List<String> paths) {
        this.paths = paths;
    }

    /** The address Glide loads for one entry. */
    public static String address(String path) {
        if (path == null || path.startsWith("http:") || path.startsWith("https:") || path.startsWith("/")
                || path.startsWith("file:") || path.startsWith("content:")) {
            return path;
        }
        return urlServer + path;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Glide.with(container.getContext()).load(address(paths.get(position))).into(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
