/*
 * Loads a detection model in the background and runs object detection on bitmaps through one
 * shared instance. init must be called first. Until the background load succeeds, mInferManager
 * stays null, so the list detect returns null and the bitmap detect returns its input unchanged.
 * The bitmap variant also needs autoDetect to be on, and it returns a new bitmap from BitmapUtil
 * only when something was found.
 */
package com.bravolor.sdk.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.baidu.ai.edge.core.base.BaseException;
import com.baidu.ai.edge.core.detect.DetectionResultModel;
import com.baidu.ai.edge.core.infer.InferInterface;
import com.baidu.ai.edge.core.snpe.SnpeConfig;
import com.baidu.ai.edge.core.snpe.SnpeManager;
import com.bravolor.sdk.entity.DetectResultModel;
import com.bravolor.sdk.util.BitmapUtil;
import com.bravolor.sdk.util.ToastUtil;
import org.xutils.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * AI detection
 */

public class AIDetectManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile AIDetectManager detectManager;
    private static Object obj = new Object();
    /**
     * Written on the AsyncTask's background thread and read by detect callers, so volatile makes
     * the loaded model visible across threads.
     */
    private volatile InferInterface mInferManager;
    private float confidence = 0.3f;    // 置信度 设置高了 可能就检测不出来
    private boolean aiEnable = false;
    private boolean autoDetect=false;

    public void setAutoDetect(boolean autoDetect){
        this.autoDetect=autoDetect;
    }

    public static AIDetectManager getInstance() {
        if (detectManager == null) {
            synchronized (obj) {
                // Rechecked under the lock so two threads that both saw null create only one
                // instance.
                if (detectManager == null) {
                    detectManager = new AIDetectManager();
                }
            }
        }
        return detectManager;
    }

    public interface ResultListener {

        interface DetectListener {
            void onResult(List<DetectResultModel> results);
        }
    }

    public void init(final Context context, final String serialNum) {
        // Set before the model loads, so this flag alone does not mean detection is ready.
        aiEnable = true;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    SnpeConfig snpeConfig = new SnpeConfig(context.getAssets(), "snpe-detect/config.json");
                    mInferManager = new SnpeManager(context, snpeConfig, serialNum);
                } catch (BaseException e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (mInferManager != null) {
                    ToastUtil.showToast(context, "初始化模型成功", Toast.LENGTH_LONG);
                }
            }
        }.execute();
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }


    /**
     * Returns null when the model is not ready or detection throws BaseException. The listener is
     * not called.
     */
    public List<DetectionResultModel> detect(Bitmap bitmap, ResultListener.DetectListener detectListener) {
        List<DetectionResultModel> results = null;
        try {
            // the model is loaded asynchronously, so it may not be ready yet
            if (aiEnable && mInferManager != null) {
                LogUtil.i("============AI=detect==start==");
                results = mInferManager.detect(bitmap, confidence);
                LogUtil.i("============AI=detect==end==");
                return results;
            }
        } catch (BaseException e) {
        }
        return results;
    }

      public Bitmap detect(final Bitmap bitmap) {
        if (aiEnable&&mInferManager != null&&autoDetect) {
            List<DetectionResultModel>  results = detect(bitmap, null);
             // A null or empty result falls through and returns the original bitmap.
             if (results != null && results.size()>0) {
                return BitmapUtil.detectByAiBitmap(bitmap, results);
            }
        }
        return bitmap;
    }

    private List<DetectResultModel> fillDetectionResultModel(List<DetectionResultModel> detect) {
        List<DetectResultModel> list = new ArrayList<>();
        for (int i = 0; i < detect.size(); i++) {
            DetectionResultModel model = detect.get(i);
            DetectResultModel ai = new DetectResultModel();
            // The index is 1-based, so the third detection gets index 3.
            ai.setIndex(i + 1);
            ai.setConfidence(model.getConfidence());
            ai.setName(model.getLabel());
            ai.setBounds(model.getBounds());
            list.add(ai);
        }
        return list;
    }

}
