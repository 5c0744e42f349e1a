/*
 * Stand-in for Baidu EasyEdge's SNPE detector, an on-device neural network model that no
 * registry serves and that cannot be had. This stand-in holds no model: detect() finds nothing
 * and returns an empty list. The app's own asset check (SnpeConfig) still applies.
 */
package com.baidu.ai.edge.core.snpe;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.ai.edge.core.base.BaseException;
import com.baidu.ai.edge.core.detect.DetectionResultModel;
import com.baidu.ai.edge.core.infer.InferInterface;

import java.util.ArrayList;
import java.util.List;

public class SnpeManager implements InferInterface {

    public SnpeManager(Context context, SnpeConfig config, String serialNum) throws BaseException {
    }

    @Override
    public List<DetectionResultModel> detect(Bitmap bitmap, float confidence) throws BaseException {
        return new ArrayList<DetectionResultModel>();
    }
}
