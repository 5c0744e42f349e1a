/*
 * App-wide static settings: group and message limits, server endpoint URLs, help video and page
 * URLs, runtime flags, storage paths and a weather icon table indexed in the order of its comment
 * (0 sun to 6 night). The server bases can be overridden by the JVM system properties
 * kids.server_url and kids.server. Every .do endpoint is joined to Server once, when the class
 * initializes, so assigning Server later leaves the endpoints unchanged. The paths are built from
 * external storage and from MyApplication's files directory at class load.
 * MyApplication.getInstance() must therefore return an instance before any member of Constant is
 * first used.
 */
package zalribex.com.zk.kids.utils;

import android.os.Environment;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;

public class Constant {
    public static final String TYPE_PRIVATE_GROUP = "Private";//好友工作群 ChatRoom AVChatRoom
    public static final String TYPE_CHAT_ROOM = "ChatRoom";//临时会议群
    public static final String TYPE_PUBLIC_GROUP = "Public";//陌生人工作群

    public static final int MAX_GROUP_NAME_LENGTH = 30;
    public static final int MAX_GROUP_INTRODUCE_LENGTH = 120;
    public static final int MAX_GROUP_NOTICE_LEN = 150;
    public static final int MAX_GROUP_MEMBER_NUM = 2000;
    /**
     * 28 * 1024 * 1024 = 29,360,128 bytes.
     */
    public static final int MAX_SEND_FILE_LEN = 28 * 1024 * 1024;

    // 发送内容最大长度
    public static final int MAX_TEXT_MSG_LENGTH = 1024;

    public static final int TEXT_MSG_FAILED_FOR_TOO_LOGNG = 85;


    public final static String QQApp_id = "YOUR_IM_SDK_APP_ID";

    /**
     * 发送消息失败Code： 对端未登录
     */
    public static final int SEND_MSG_FAILED_FOR_PEER_NOT_LOGIN = 6011;

    /**
     * 语音消息长度小于 1秒!
     */
    public static final int MIN_VOICE_RECORD_TIME = 1000;
    public static final int HAVE_SENSITIVE_WORD = 80001;
    // 用户名字最大长度
    public static final int MAX_USER_NICK_NAME = 64;

    public static final String accountType = "YOUR_IM_ACCOUNT_TYPE";


    /**
     * System.getProperty returns the second argument when the property is unset.
     */
    public static String Server_URL = System.getProperty("kids.server_url", "http://app.example:8082/weixin/app/mt/");
    public static String Server = System.getProperty("kids.server", "http://203.0.113.10:8080/ssm/mt/");
    /**
     * Server's default ends in a slash, so each endpoint is just the base plus its .do name.
     */
    public static String sendCode_Url = Server + "sendCode.do";
    public static String Register_Url = Server + "register.do";
    public static String Login_Url = Server + "login.do";
    public static String forgetPassWord_Url =Server+"forgetPassWord.do";
    public static String findProblem =Server+"findProblem.do";
    public static String updatePassWord= Server+"updatePassWord.do";
    public static String boundInformation=Server+"boundInformation.do";
    /**
     * The field name and the server path differ: unboundInformation calls relieveBound.do.
     */
    public static String unboundInformation=Server+"relieveBound.do";
    public static String findAboutMT=Server+"findAboutMT.do";
    public static String saveSuggest=Server+"saveSuggest.do";
    public static String updateUserInfo=Server+"updateUserInfo.do";
    public static String getUserInfo=Server+"getUserInfo.do";
    public static String uploadHeadImage=Server+"uploadHeadImage.do";
    public static String uploadImage=Server+"uploadImage.do";
    public static String uploadLogImage=Server+"uploadLogImage.do";
    public static String findPicture=Server+"findPicture.do";
    public static String findUserLog=Server+"findUserLog.do";
    /**
     * Holds the same value as forgetPassWord_Url.
     */
    public static String forgetPassWord=Server+"forgetPassWord.do";
    public static String sendEmailUpdatePwd=Server+"sendEmailUpdatePwd.do";
    public static String deleteUserLog=Server+"deleteUserLog.do";
    public static String updateUserLog=Server+"updateUserLog.do";
    /**
     * Separate from Login_Url: this one calls theLogin.do.
     */
    public static String login_in=Server+"theLogin.do";
    public static String check_firmware=Server+"checkFirmware.do";
    public static String download_firmware=Server+"downloadFirmware.do";

    //使用教程视频、体验视频和常见问题页面
    public static String sVIDEO_USER_EXPERIENCE_URL = System.getProperty("kids.video_user_experience_url", "http://share.example/video/user_experience.mp4");
    /**
     * Each help URL has its own system property that overrides it.
     */
    public static String sVIDEO_USER_GUIDE_CN_URL = System.getProperty("kids.video_user_guide_cn_url", "http://share.example/video/user_guide_cn.mp4");
    public static String sVIDEO_USER_GUIDE_HK_URL = System.getProperty("kids.video_user_guide_hk_url", "http://share.example/video/user_guide_hk.mp4");
    public static String sVIDEO_USER_GUIDE_EN_URL = System.getProperty("kids.video_user_guide_en_url", "http://share.example/video/user_guide_en.mp4");
    public static String sCOMMON_PROBLEM = System.getProperty("kids.common_problem_url", "http://share.example/help/common_problem_en.html");
    public static String sCOMMON_PROBLEM_CN = System.getProperty("kids.common_problem_cn_url", "http://share.example/help/common_problem_cn.html");

    //调试版
    public static boolean isDebug = false;
    //是否使用 ODS 图像算法
    public static boolean isSupportOds = true;
    //实时图像的计时（收到的帧数）和是否已提示
    public static int sRecordTime = 0;
    /**
     * Mutable process-wide statics: they keep their values for the life of the process and change
     * only when some code assigns them.
     */
    public static boolean sIsShowDialog = false;



    public static String Share_url = "http://share.example/admin/templates/download_app.html";


    public static String WorkUrl = "http://share.example/admin/work.php?works_id=";
    //超时时间
    public static long MESSAGEUPTIME = 30 * 1000;

    public static String Designer = "http://192.168.199.160/JuRan/app/api.php";
    //论坛主页
    public static String ForumUrl = "http://203.0.113.11/forum/api/synlogin.php";
    public static String home = Server+"act=home.load";



    //存放路径
    public static final String DEFPATH = Environment.getExternalStorageDirectory() + "/DCIM/Camera";//系统相机用此目录
    /**
     * The app's own folder under the external storage root; the cache directory and the ICON file
     * below hang from it.
     */
    public static final String MYPATH =Environment.getExternalStorageDirectory()+"/Bravolor";
    /**
     * Media subfolders sit under the system camera directory, not under MYPATH.
     */
    public static final String IMAGEPATH = DEFPATH + "/image";
    public static final String AVATARPATH = DEFPATH + "/icon";
    public static final String VOICEPATH = DEFPATH + "/voice";
    public static final String MOIVEPATH = DEFPATH + "/moive";
    //头像缓存目录和头像文件
    public static final String CACH_PHONE_MIDIR = MYPATH + "/cache";
    public static final String ICON = CACH_PHONE_MIDIR + "/icon.jpg";

    /**
     * Evaluated once at class load through MyApplication, and ends in a slash so file names can be
     * appended directly.
     */
    public static String TH_IMG_CACHE_DIR = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/TH_IMG/";
    public static String ORG_IMG_CACHE_DIR = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/ORG_IMG/";


    /**
     * 目录
     */
    public static String FILE_DIR = Environment.getExternalStorageDirectory() + "/tencent/IMSDK_DEMO/FILE/";
    /**
     * Like FILE_DIR, these end in a slash so file names append directly.
     */
    public static String IMAG_DIR = Environment.getExternalStorageDirectory() + "/tencent/IMSDK_DEMO/IMG/";
    public static String VEDIO_DIR = Environment.getExternalStorageDirectory() + "/tencent/IMSDK_DEMO/VEDIO/";

    //s天气 0 晴  1阴 2.多云 3 小雨 4大雨  5雪天 6夜晚
    public static int weathers[] = {
            R.mipmap.weather_sun ,R.mipmap.weather_overcast,R.mipmap.weather_cloudy
            ,R.mipmap.weather_light_rain,R.mipmap.weather_heavy_rain,R.mipmap.weather_snow,
            R.mipmap.weather_moon
    };




}
