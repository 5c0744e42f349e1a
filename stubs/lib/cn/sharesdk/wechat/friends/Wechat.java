/*
 * Stand-in for the WeChat platform of ShareSDK (cn.sharesdk.wechat.friends, not served by any registry): its NAME for
 * ShareSDK.getPlatform; sharing goes through Android's ACTION_SEND chooser (see Platform).
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
