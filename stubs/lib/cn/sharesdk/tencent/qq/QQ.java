/*
 * Stand-in for the QQ platform of ShareSDK (cn.sharesdk.tencent.qq, not served by any registry): its NAME for
 * ShareSDK.getPlatform; sharing goes through Android's ACTION_SEND chooser (see Platform).
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
