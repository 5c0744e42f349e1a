package com.bravolor.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import com.baidu.ai.edge.core.detect.DetectionResultModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Puts the imaging parts (image, rulers, markers, colour bar) together into one frame.
 */
public class BitmapUtil {

    /**
     * The depth ruler (or focus marker) joined to the right of the image; the taller one sets the height.
     */
    public static Bitmap addDepthBitmap(Bitmap image, Bitmap depth) {
        return addLandscape2Bitmap(image, depth);
    }

    /**
     * The depth ruler (or focus marker) joined to the left of the image.
     */
    public static Bitmap addLeftDepthBitmap(Bitmap image, Bitmap depth) {
        return addLandscape2Bitmap(depth, image);
    }

    /**
     * Left and right side by side, both from the top edge.
     */
    public static Bitmap addLandscape2Bitmap(Bitmap left, Bitmap right) {
        Bitmap result = Bitmap.createBitmap(left.getWidth() + right.getWidth(),
                Math.max(left.getHeight(), right.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(left, 0, 0, null);
        canvas.drawBitmap(right, left.getWidth(), 0, null);
        return result;
    }

    /**
     * Top above bottom, both from the left edge.
     */
    public static Bitmap addPortrait2Bitmap(Bitmap top, Bitmap bottom) {
        Bitmap result = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
                top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return result;
    }

    /**
     * The image above a time ruler (or one row above the next).
     */
    public static Bitmap addTimePerHPortrait2Bitmap(Bitmap image, Bitmap timeScale) {
        return addPortrait2Bitmap(image, timeScale);
    }

    /**
     * The sampling frame drawn over the top-left of the image, which keeps its size.
     */
    public static Bitmap addSampleBitmap(Bitmap image, Bitmap sample) {
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(sample, 0, 0, null);
        return result;
    }

    /**
     * A copy of the image with each detected object's box outlined and labelled with its name
     * and confidence.
     */
    public static Bitmap detectByAiBitmap(Bitmap image, List<DetectionResultModel> results) {
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(3);
        boxPaint.setColor(Color.GREEN);
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(20);
        textPaint.setColor(Color.GREEN);
        for (DetectionResultModel model : results) {
            Rect bounds = model.getBounds();
            canvas.drawRect(bounds, boxPaint);
            canvas.drawText(model.getLabel() + " " + NumberUtil.decimalPointStr(model.getConfidence(), 2),
                    bounds.left, Math.max(bounds.top - 4, 20), textPaint);
        }
        return result;
    }

    /**
     * Stores the bitmap as odsmarvoto/raw/&lt;name&gt;.png on external storage, beside the raw frame
     * of the same name (ByteUtil.writeBytesToFile); the file, or null on failure.
     */
    public static File saveFileByBitmap(Bitmap bitmap, String name) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/odsmarvoto/raw");
        if (!FileUtil.createOrExistsDir(dir.getAbsolutePath())) {
            return null;
        }
        File file = new File(dir, name + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
