/*
 * Builds one timeline row per BravolorLog from a single layout that holds both a video frame and a
 * photo grid, then hides whichever one the log does not use. The connectivity flag is computed
 * once in the constructor through init. init counts the app as online only when some network is
 * connected and the Wi-Fi SSID does not name the device's own access point. Rows built later keep
 * using that flag. The shared DisplayImageOptions load the video thumbnail and, through the inner
 * PhotoAdapter, every photo thumbnail.
 */
package zalribex.com.zk.kids.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import com.bravolor.sdk.entity.BravolorLog;
import com.bravolor.sdk.entity.DeviceMedia;
import com.bravolor.sdk.entity.User;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.view.MyGridNoTouch;

/**
 * Log timeline; each item shows either its video or a grid of its photos (the log's medias), with
 * the log's text, time and weather.
 */
public class HomeFragmentAdapter extends BaseAdapter {
    private Context context;
    private List<BravolorLog> list;
    private  boolean isOnline;
    /** The stored profile, re-read by updateUserInfo. */
    private User user;
    /**
     * Every image shows the loadfail picture while loading, for an empty URI and on failure.
     * Images are cached in memory and on disk, decoded with power-of-two subsampling in RGB_565,
     * and faded in over 1500 ms.
     */
    public DisplayImageOptions options;
    public HomeFragmentAdapter(Context context, List<BravolorLog> list){
        this.context = context;
        this.list = list;
        // isOnline is set only here, so a connection change after the adapter is built does not
        // change how later rows are drawn.
        isOnline =  init();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.loadfail)
                .showImageForEmptyUri(R.mipmap.loadfail)
                .showImageOnFail(R.mipmap.loadfail)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1500))
                .build();
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder1 holder;
        // ViewHolder1 is stored in the row tag on first inflation, so recycled rows skip the
        // findViewById lookups.
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.homefragmentadapter_video_item,null,false);
            holder = new ViewHolder1();
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.weather = (ImageView) view.findViewById(R.id.weather);
            holder.video_player = (ImageView)view.findViewById(R.id.video_player);
            holder.video = (JCVideoPlayer)view.findViewById(R.id.video);
            holder.video_fore = (ImageView) view.findViewById(R.id.video_foreground);
            holder.photo = (MyGridNoTouch) view.findViewById(R.id.photo);
            holder.video_fram = (FrameLayout) view.findViewById(R.id.video_fram);
            holder.video_time = (TextView) view.findViewById(R.id.time_video);
            view.setTag(holder);
        }else{
            holder = (ViewHolder1) view.getTag();
        }
        final BravolorLog hfi = (BravolorLog) getItem(i);
        // For a null item the row is returned without rebinding, so a recycled row keeps showing
        // the previous log's content.
        if(hfi!=null){
            // A null text is replaced with an empty string; otherwise a recycled row would keep
            // the previous log's text.
            if(hfi.getLogContent()!=null){
                holder.content.setText(hfi.getLogContent());
            }else{
                holder.content.setText("");
            }
            holder.time.setText(hfi.getLogTime());
            // getLogWeather must be a decimal integer that indexes Constant.weathers; for example
            // "2" shows the icon Constant.weathers[2].
            holder.weather.setImageResource(Constant.weathers[Integer.parseInt(hfi.getLogWeather())]);
            // Photo taps are not handled: the grid's item click listener is reset to null on every
            // bind.
            holder.photo.setOnItemClickListener(null);
            // findVideo iterates the medias, so getMedias must return a list for the row to bind.
            DeviceMedia video = findVideo(hfi.getMedias());
            if(video!=null){
                // A log with any video shows only the video frame, even if its other medias are
                // photos.
                holder.video_fram.setVisibility(View.VISIBLE);
                holder.photo.setVisibility(View.GONE);
                // Online, the video is set up; offline, a cover with a no-network toast is shown.
                if(isOnline){
                    holder.video_fore.setVisibility(View.GONE);
                    holder.video_player.setVisibility(View.GONE);
                    holder.video.setUp(video.getVideoUrl(), JCVideoPlayer.SCREEN_LAYOUT_LIST, "");
                    ImageLoader.getInstance().displayImage(video.getVideoImgUrl(), ((JCVideoPlayerStandard) holder.video).thumbImageView, options);
                }else{
                    holder.video_fore.setVisibility(View.VISIBLE);
                    holder.video_player.setVisibility(View.VISIBLE);
                    // Setting a new listener replaces the earlier one, so a recycled row does not
                    // stack handlers.
                    holder.video_fore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(context,"没有网络",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                Log.d("---","--视频地址--"+video.getVideoUrl());
                Log.d("---","--缩略图片路径-"+video.getVideoImgUrl());
                // The video frame has its own time label, filled with the same log time as the
                // row.
                holder.video_time.setText(hfi.getLogTime());
            }else{
                holder.video_fram.setVisibility(View.GONE);
                holder.photo.setVisibility(View.VISIBLE);
                // A new PhotoAdapter is built on every bind, so the grid shows this log's medias
                // rather than those of the row it was recycled from.
                holder.photo.setAdapter(new PhotoAdapter(context,hfi.getMedias()));
            }
        }
        return view;
    }

    class ViewHolder1{
        TextView time;
        TextView content;
        ImageView weather;
        ImageView video_player;
        JCVideoPlayer video;
        ImageView video_fore;
        MyGridNoTouch photo;
        FrameLayout video_fram;
        TextView video_time;
    }


    /**
     * The first media of a log that carries a video, or null when the log has only photos.
     */
    private DeviceMedia findVideo(List<DeviceMedia> medias){
        // Media order decides the result: the first media with a non-null video URL wins, so
        // [photo, video A, video B] gives video A.
        for(DeviceMedia media : medias){
            if(media.getVideoUrl()!=null){
                return media;
            }
        }
        return null;
    }

    /**
     * Lets the rows see the current profile; the fragment calls it on every resume.
     */
    public void updateUserInfo(){
        user = SPUtil.getObject(context, "user_personal_info", User.class);
    }

    /**
     * Photo grid for one log item: the thumbnails of its medias.
     */
    class PhotoAdapter extends BaseAdapter{
        private  Context context;
        private List<DeviceMedia> hfi;

        public PhotoAdapter(Context context, List<DeviceMedia> hfi){
            this.context = context;
            this.hfi = hfi;
        }
        @Override
        public int getCount() {
            return hfi.size();
        }

        @Override
        public Object getItem(int i) {
            return hfi.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Each cell is inflated anew rather than recycled, and its thumbnail is loaded from
            // getBreviaryUrl with the outer adapter's options.
            View v = LayoutInflater.from(context).inflate(R.layout.homefragment_item_photo_item,null,false);
            ImageView image = (ImageView)v.findViewById(R.id.image);
            DeviceMedia ph = hfi.get(i);
            ImageLoader.getInstance().displayImage(ph.getBreviaryUrl(),image,options);
            return v;
        }
    }




    /**
     * Returns true only when the phone is off the device's access point and some network is
     * connected. On the access point it returns false, even if mobile data is up.
     */
    private boolean init(){
        if(!isConnectedToDeviceAPMode()){
            if(isNetwork(context)){
                return true;
            }
        }
        return false;
    }
    private boolean isConnectedToDeviceAPMode(){
        boolean flag = false;
        WifiManager wifiMgr = (WifiManager) context.getSystemService("wifi");
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String ssid = null;
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        // Matching uses contains and is case-sensitive against the two spellings shown, so the
        // prefix still matches when other characters, such as quotes, surround it.
        flag = ssid != null && (ssid.contains("bravolor_m1_")
                || ssid.contains("Bravolor_M1_"));
        return flag;
    }
    private boolean isNetwork(Context context){
        boolean flag = false;
        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (cwjManager != null) {
            NetworkInfo[] info = cwjManager.getAllNetworkInfo();
            // Any network in the CONNECTED state is enough, whatever its type; the loop stops at
            // the first one found.
            if (info != null&& info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState()== NetworkInfo.State.CONNECTED) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }
}
