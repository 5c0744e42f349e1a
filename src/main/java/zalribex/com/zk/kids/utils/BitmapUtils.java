/*
 * Bitmap helpers for shrinking picked images, saving JPEGs under Constant.IMAGEPATH, stacking
 * layers onto a background and pulling a thumbnail from a video. Large files are decoded with
 * power-of-two sampling before any in-memory work, and the compressor then re-encodes until the
 * JPEG fits a byte budget. The decoding methods return null instead of throwing when a file or
 * stream cannot be read.
 */
package zalribex.com.zk.kids.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 图片压缩、保存、合成和视频缩略图
 */
public class BitmapUtils {

    /**
     * 按边长不超过 1280 像素解码，再把 JPEG 质量降到 500K 以内
     */
    public static Bitmap getCompressImage(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int scale = 1;
        // Doubles the sample size until both sides fit 1280. For example, 4000x3000 needs scale 4
        // and decodes at 1000x750. If the bounds pass fails, the loop ends at scale 1.
        while (bounds.outWidth / scale > 1280 || bounds.outHeight / scale > 1280) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Lowers quality in steps of 10 until the JPEG is at most 500 KiB. It stops at quality 10
        // even if the file is still larger, so there are at most nine re-encodes (90 down to 10).
        while (out.size() > 500 * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        // The returned bitmap has the same pixel size; only the JPEG artifacts of the chosen
        // quality are added.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 保存为 Constant.IMAGEPATH/name (JPEG)
     */
    public static void saveImg(Bitmap bitmap, String name) throws IOException {
        File dir = new File(Constant.IMAGEPATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Closing in finally releases the file even when compress or flush throws, and the
        // exception still reaches the caller.
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 把若干图层按顺序画在第一张图上，图层缩放到底图大小
     */
    public static Bitmap compoundBitmap(Bitmap background, Bitmap... layers) {
        if (background == null) {
            return null;
        }
        // Drawing onto a mutable ARGB_8888 copy leaves the caller's background unchanged and works
        // even if the original is immutable.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Bitmap layer : layers) {
            if (layer == null) {
                continue;
            }
            // Every layer is stretched to the background size, ignoring aspect ratio. Layers are
            // drawn in argument order, so later ones cover earlier ones.
            Bitmap scaled = Bitmap.createScaledBitmap(layer, result.getWidth(), result.getHeight(), true);
            canvas.drawBitmap(scaled, 0, 0, null);
        }
        return result;
    }

    /**
     * 网络或本地视频的第一帧，缩放到 width x height；取不到时返回 null
     */
    public static Bitmap createVideoThumbnail(String url, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any string starting with http, including https, uses the network overload with an
            // empty header map. Anything else is treated as a local path.
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Release runs whether or not a frame was read, and its own failure is ignored so it
            // cannot replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (bitmap != null) {
            // extractThumbnail center-crops to the requested size, and OPTIONS_RECYCLE_INPUT frees
            // the full frame once the thumbnail exists.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}
