/*
 * Shared constants: string keys, default integer levels for filter, brightness and contrast, and
 * two storage directory paths. Several keys begin with an underscore, which sets them apart from
 * the plain keys such as "is_first". The two paths are built from
 * Environment.getExternalStorageDirectory() rather than written out as literals.
 */
package zalribex.com.zk.kids.constant;

import android.os.Environment;

/**
 * The path constants are computed once, when the class is first loaded, so they keep that
 * directory for the life of the process. PATH_SD_ODSMARVOTO_RAW must stay declared after
 * PATH_SD_ODSMARVOTO, because Java rejects a forward reference in a static initializer.
 */
public class OtherFinals {

    /**是否第一次进入*/
    public static final String IS_FIRST = "is_first";
    /**是否记住密码*/
    public static final String IS_REMEMBER_PASSWORD ="is_remember_password";
    /**定位*/
    public static final String LOCATION ="location";
    /**用户数据缓存*/
    public static final String USER_DATA_CACHE ="user_data_cache";
    /** 是否有新通知 */
    public static final String IS_NOTICE = "is_notice";
    /** 登录时间 */
    public static final String LOGIN_TIME = "login_time";
    /** 是否手机号登录 */
    public static final String IS_PHONE_LOGIN = "is_phone_login";
    /** 是否刷新 */
    public static final String IS_REFRESH = "is_refresh";
    /** 个人资料 */
    public static final String IS_PERSONAL_DATA = "is_personal_data";
    /** 用户个人信息 */
    public static final String USER_PERSONAL_INFO = "user_personal_info";
    /** 默认滤镜值 */
    public static final int FILTER_DEFAULT = 30;
    /** 所有设备的key */
    public static final String All_DEVICE_KEY = "AllDevice";
    /** 设备模式的key */
    public static final String DEVICE_MODE_KEY = "_device_mode";
    /** 设备工作状态的key */
    public static final String DEVICE_WORK_KEY = "_device_work";
    /** 是否是体验模式 */
    public static final String IS_EXPERIENCE_MODE = "is_experience_mode";
    /** 设备wifi默认密码 */
    public static final String DEVICE_WIFI_PASSWORD = "12345678";
    /** 自动冻屏 key */
    public static final String AUTO_FREEZE_KEY = "_auto_freeze";
    /** 深度选择 1 */
    public static final String DEPTH_1_KEY = "_depth_1_select";
    /** 深度选择 2 */
    public static final String DEPTH_2_KEY = "_depth_2_select";
    /** 深度选择 3 */
    public static final String DEPTH_3_KEY = "_depth_3_select";
    /** 深度选择选项 */
    public static final String DEPTH_SLECT_KEY = "_depth_select";
    /** 默认亮度值 */
    public static final int BRIGHTNESS_DEFAULT = 45;
    /** 默认对比度 */
    public static final int CONTRAST_DEFAULT = 30;
    /** 外部存储目录 */
    public static final String PATH_SD_ODSMARVOTO = Environment.getExternalStorageDirectory() + "/odsmarvoto";
    /** raw 文件目录 */
    public static final String PATH_SD_ODSMARVOTO_RAW = PATH_SD_ODSMARVOTO + "/raw";

    /** 拍摄照片引导 */
    public static final String CAMERA_PHOTO_GUIDE = "camera_photo_guide";
}
