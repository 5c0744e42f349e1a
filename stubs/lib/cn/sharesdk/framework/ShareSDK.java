/*
 * Stand-in for ShareSDK (cn.sharesdk.framework, not served by any registry): hands out the
 * Platform named by a platform class's NAME. Sharing hands on to Android's ACTION_SEND chooser.
 */
package cn.sharesdk.framework;

import android.app.Application;
import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

public class ShareSDK {

    private static Context appContext;

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The platform of that NAME, or null for a name no platform class has. */
    public static Platform getPlatform(String name) {
        Context context = context();
        if (Facebook.NAME.equals(name)) {
            return new Facebook(context);
        } else if (Twitter.NAME.equals(name)) {
            return new Twitter(context);
        } else if (QQ.NAME.equals(name)) {
            return new QQ(context);
        } else if (QZone.NAME.equals(name)) {
            return new QZone(context);
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(context);
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(context);
        } else if (WhatsApp.NAME.equals(name)) {
            return new WhatsApp(context);
        } else if (Instagram.NAME.equals(name)) {
            return new Instagram(context);
        }
        return null;
    }

    /** The running application, else the context given to initSDK. */
    static Context context() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                return app;
            }
        } catch (ReflectiveOperationException ignored) {
            // falls back to the context given to initSDK
        }
        return appContext;
    }
}
