package com.bravolor.sdk.entity;

import android.graphics.Rect;

/**
 * One AI detection result as the SDK hands it on: its 1-based index, label name, confidence and
 * box in image pixels.
 */
public class DetectResultModel {
    private int index;
    private String name;
    private float confidence;
    private Rect bounds;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
