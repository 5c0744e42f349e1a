package com.bravolor.sdk.common;

/**
 * Colour tables for the medical image's colour bar (BravolorMedicalAlgoManager.getColorBar).
 * The tint map holds 256 colours written "0xAARRGGBB"; the gray map holds 256 indices into the
 * tint map. Both are a plain grey ramp, the same for every level: entry i is grey level i.
 */
public class Parameters {

    private static final int SIZE = 256;

    public static String[] getTintMap(int leve) {
        String[] tint = new String[SIZE];
        for (int i = 0; i < SIZE; i++) {
            tint[i] = String.format("0xFF%02X%02X%02X", i, i, i);
        }
        return tint;
    }

    public static String[] getGrayMap(int leve) {
        String[] gray = new String[SIZE];
        for (int i = 0; i < SIZE; i++) {
            gray[i] = String.valueOf(i);
        }
        return gray;
    }
}
