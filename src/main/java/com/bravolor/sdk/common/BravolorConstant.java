package com.bravolor.sdk.common;

import android.os.Environment;

public class BravolorConstant {

    /** Folder for the SDK's saved images and raw frames, inside DCIM. */
    public static final String BRAVOLOR_PATH = Environment.getExternalStorageDirectory() + "/DCIM/Bravolor";
}
