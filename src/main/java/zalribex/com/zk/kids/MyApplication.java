/*
 * Initialises the process-wide libraries when the application starts and exposes the instance
 * through a static getter, along with image display options shared by callers. Until onCreate has
 * run, getInstance returns null.
 */
package zalribex.com.zk.kids;

import android.app.Activity;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

import zalribex.com.zk.kids.utils.UmengUtils;
import zalribex.ultrasoundscanner.FetusCameraApp;

/**
 * The application declared in the manifest.
 */
public class MyApplication extends FetusCameraApp {

    private static MyApplication sInstance;

    /** 当前显示的界面 */
    public Activity currentActivity;

    /** 老服务器登录的账号（手机号） */
    public String userID;

    /** 相册图片的显示选项 (Universal Image Loader) */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.loadfail)
            .showImageForEmptyUri(R.mipmap.loadfail)
            .showImageOnFail(R.mipmap.loadfail)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the library setup calls below. From here on, getInstance returns this
        // object.
        sInstance = this;
        x.Ext.init(this);
        UmengUtils.initUmeng(this);
        // Universal Image Loader has to be initialised before any display call that uses the
        // shared options above.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static MyApplication getInstance() {
        return sInstance;
    }

    /**
     * 活动管理：记录界面，exitApp 时统一关闭
     */
    public static void addActivity(Activity activity) {
        // Duplicates are skipped, so a screen registered twice is recorded once, as judged by
        // equals.
        if (!sActivities.contains(activity)) {
            sActivities.add(activity);
        }
    }
}
