/*
 * Shared static values: a log tag, the key strings phoneIp and pcIp, a settable mask, and a
 * default 360 by 640 size.
 */
package com.bravolor.sdk.screenimage.constant;

public class Constants {
    public static final String TAG = "wtt";
    public static String PHONEIP = "phoneIp";
    public static String PCIP = "pcIp";
    public static long  MASK;
    public static int WIDTH = 360;
    public static int HEIGHT = 640;
}
