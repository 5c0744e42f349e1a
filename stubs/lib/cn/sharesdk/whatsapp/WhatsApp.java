/*
 * Stand-in for the WhatsApp platform of ShareSDK (cn.sharesdk.whatsapp, not served by any registry): its NAME for
 * ShareSDK.getPlatform; sharing goes through Android's ACTION_SEND chooser (see Platform).
 */
package cn.sharesdk.whatsapp;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WhatsApp extends Platform {

    public static final String NAME = "WhatsApp";

    public WhatsApp(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
