/*
 * Stand-in for Baidu EasyEdge (on-device AI detection engine, not served by any registry).
 * Only the members the app calls; see snpe/SnpeManager.java.
 */
package com.baidu.ai.edge.core.infer;

import android.graphics.Bitmap;

import com.baidu.ai.edge.core.base.BaseException;
import com.baidu.ai.edge.core.detect.DetectionResultModel;

import java.util.List;

public interface InferInterface {
    /**
     * Objects found in the bitmap with a confidence of at least the given threshold.
     */
    List<DetectionResultModel> detect(Bitmap bitmap, float confidence) throws BaseException;
}
