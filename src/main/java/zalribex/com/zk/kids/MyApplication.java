package zalribex.com.zk.kids;

import android.app.Activity;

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

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        x.Ext.init(this);
        UmengUtils.initUmeng(this);
    }

    public static MyApplication getInstance() {
        return sInstance;
    }

    /**
     * 活动管理：记录界面，exitApp 时统一关闭
     */
    public static void addActivity(Activity activity) {
        if (!sActivities.contains(activity)) {
            sActivities.add(activity);
        }
    }
}
