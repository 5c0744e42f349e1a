package com.bravolor.sdk.util;

import android.os.Build;

public class SystemParamUtil {

    /**
     * The phone's model name, used as its name on the projection link.
     */
    public static String getModelName() {
        return Build.MODEL;
    }
}
