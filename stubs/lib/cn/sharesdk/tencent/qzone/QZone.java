/*
 * Stand-in for the QQ Zone platform of ShareSDK (cn.sharesdk.tencent.qzone, not served by any registry): its NAME for
 * ShareSDK.getPlatform; sharing goes through Android's ACTION_SEND chooser (see Platform).
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
