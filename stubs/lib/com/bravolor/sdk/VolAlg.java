/*
 * Stand-in for VolAlg (com.bravolor.sdk), the probe maker's native volume-algorithm class, which is
 * not in the tree: the size of the probe's image frames (640x480, as the frame bitmaps elsewhere).
 */
package com.bravolor.sdk;

public class VolAlg {

    public static final int IMG_WIDTH = 640;
    public static final int IMG_HEIGHT = 480;
}
