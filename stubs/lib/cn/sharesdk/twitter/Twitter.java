/*
 * Stand-in for the Twitter platform of ShareSDK (cn.sharesdk.twitter, not served by any registry): its NAME for
 * ShareSDK.getPlatform; sharing goes through Android's ACTION_SEND chooser (see Platform).
 */
package cn.sharesdk.twitter;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {

    public static final String NAME = "Twitter";

    public Twitter(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
