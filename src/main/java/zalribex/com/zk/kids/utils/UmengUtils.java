/*
 * Starts Umeng analytics for a phone with SDK logging off. Activity duration tracking and
 * uncaught-exception capture are on only when Constant.isDebug is false, and the normal scenario
 * type is set.
 */
package zalribex.com.zk.kids.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UmengUtils {
    public static void initUmeng(Context context){
        //关闭日志输出
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE,null);
        MobclickAgent.openActivityDurationTrack(!Constant.isDebug);
        MobclickAgent.setCatchUncaughtExceptions(!Constant.isDebug);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }
}
