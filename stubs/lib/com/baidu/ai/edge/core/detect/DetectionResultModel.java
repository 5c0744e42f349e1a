/*
 * Stand-in for Baidu EasyEdge (on-device AI detection engine, not served by any registry).
 * Only the members the app calls; see snpe/SnpeManager.java.
 */
package com.baidu.ai.edge.core.detect;

import android.graphics.Rect;

/**
 * One detected object: its label, the confidence 0..1 and its box in image pixels.
 */
public class DetectionResultModel {
    private final String label;
    private final float confidence;
    private final Rect bounds;

    public DetectionResultModel(String label, float confidence, Rect bounds) {
        this.label = label;
        this.confidence = confidence;
        this.bounds = bounds;
    }

    public String getLabel() {
        return label;
    }

    public float getConfidence() {
        return confidence;
    }

    public Rect getBounds() {
        return bounds;
    }
}
