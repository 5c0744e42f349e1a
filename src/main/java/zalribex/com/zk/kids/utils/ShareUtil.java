/*
 * Shares text, a local image, a video or an image URL through the ShareSDK platform picked by
 * data.type. The first switch pairs each type with its platform and a params object. Title and
 * text are then filled in, and a second switch on data.ShareType sets the share kind and the media
 * path or URL. A listener is attached before share(sp) starts the action, and it shows success or
 * failure toasts for every type except weixin and whatsapp.
 */
package zalribex.com.zk.kids.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

import java.util.HashMap;

import me.iwf.photopicker.ShareData;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.view.ToastView;

public class ShareUtil {

    public static void share(final ShareData data, final Context context){

        Platform share = null;
        Platform.ShareParams sp = null;

        switch (data.type){
            case facebook:
                share = ShareSDK.getPlatform(Facebook.NAME);
                // Facebook and Twitter use their own ShareParams subclasses; every other platform
                // gets the base Platform.ShareParams.
                sp = new Facebook.ShareParams();
                break;
            case twitter:
                share = ShareSDK.getPlatform(Twitter.NAME);
                sp = new Twitter.ShareParams();
                break;
            case qq:
                share = ShareSDK.getPlatform(QQ.NAME);
                sp = new Platform.ShareParams();
                break;
            case weibo:
                share = ShareSDK.getPlatform(SinaWeibo.NAME);
                sp = new Platform.ShareParams();
                break;
            case weixin:
                share = ShareSDK.getPlatform(Wechat.NAME);
                sp = new Platform.ShareParams();
                break;
            case qqkongjian:
                share = ShareSDK.getPlatform(QZone.NAME);
                sp = new Platform.ShareParams();
                break;
            case pengyouquan:
                share = ShareSDK.getPlatform(WechatMoments.NAME);
                sp = new Platform.ShareParams();
                break;
            case whatsapp:
                share = ShareSDK.getPlatform(WhatsApp.NAME);
                sp = new Platform.ShareParams();
                break;
            case instagram:
                share = ShareSDK.getPlatform(Instagram.NAME);
                sp = new Platform.ShareParams();
                break;
        }

        // WhatsApp shares carry no text; every other type gets data.text, or the app name when the
        // text is null or empty.
        if (data.type != ShareData.TYPE.whatsapp) {
            if (data.text != null && !TextUtils.isEmpty(data.text)){
                sp.setText(data.text);
            }else {
                sp.setText(context.getString(R.string.app_name));
            }
        }

        // The title is the app name on every platform, whatever the text is.
        sp.setTitle(context.getString(R.string.app_name));

        switch (data.ShareType) {
            case image:
                sp.setShareType(Platform.SHARE_IMAGE);
                // Only facebook, twitter, qq and qqkongjian image shares also get the app name as
                // the site and a fixed title URL.
                switch (data.type) {
                    case facebook:
                    case twitter:
                    case qq:
                    case qqkongjian:
                        sp.setSite(context.getString(R.string.app_name));
                        sp.setTitleUrl("http://www.sharesdk.cn");
                        break;
                }

                switch (data.type) {
                    case weibo:
                    case weixin:
                    case pengyouquan:
                    case whatsapp:
                    case instagram:
                        break;
                }

                // Only the path string changes, with the prefix rewritten:
                // "/storage/emulated/0/DCIM/a.png" becomes "/sdcard/DCIM/a.png"; the file itself
                // is not moved.
                sp.setImagePath(data.imagePath.replace("/storage/emulated/0", "/sdcard"));

                break;
            case video:
                sp.setShareType(Platform.SHARE_VIDEO);
                // Most platforms receive the video through setFilePath, with the same prefix
                // rewrite as for images.
                switch (data.type) {
                    case facebook:
                    case twitter:
                    case qq:
                    case weibo:
                    case qqkongjian:
                    case whatsapp:
                    case instagram:
                        sp.setFilePath(data.FilePath.replace("/storage/emulated/0", "/sdcard"));
                        break;
                    // weixin and pengyouquan receive the video path through setImagePath instead
                    // of setFilePath.
                    case weixin:
                    case pengyouquan:
                        sp.setImagePath(data.FilePath.replace("/storage/emulated/0", "/sdcard"));
                        break;
                }

                break;
            case imageUrl:
                sp.setShareType(Platform.SHARE_IMAGE);
                // A remote image is passed as a URL as it is, with no path rewriting.
                sp.setImageUrl(data.imageUrl);

                break;
        }

        // The listener is set before share(sp) is called so that the platform callbacks reach it.
        share.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform plat, int action,
                                Throwable t) {

                // weixin and whatsapp get no toast on error or on completion; the last argument,
                // 1, is passed to ToastView as it stands.
                if (data.type != ShareData.TYPE.weixin && data.type != ShareData.TYPE.whatsapp) {
                    ToastView.makeTexts(context, context.getString(R.string.ssdk_oks_share_failed), 1).show();
                }
            }

            @Override
            public void onComplete(Platform plat, int action,
                                   HashMap<String, Object> res) {

                if (data.type != ShareData.TYPE.weixin && data.type != ShareData.TYPE.whatsapp) {
                    ToastView.makeTexts(context, context.getString(R.string.ssdk_oks_share_completed), 1).show();
                }

            }

            @Override
            public void onCancel(Platform plat, int action) {
                // A cancel only prints a line to standard output and shows no toast.
                System.out.println("shareSDK--->cancel");
            }
        });
        // 执行图文分享
        share.share(sp);
    }

}
