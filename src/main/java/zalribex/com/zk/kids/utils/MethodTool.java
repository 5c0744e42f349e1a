/*
 * Static helpers for screens that show pictures and recording times. Pictures are saved as PNG
 * into Constant.IMAGEPATH. They are later listed from there together with the SDK's scan folder,
 * newest first. Decoding for display is downsampled toward thumbnail size. Times are formatted
 * with Locale.US so the digits stay ASCII in any language.
 */
package zalribex.com.zk.kids.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravolor.sdk.common.BravolorConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 图片与时间的常用方法
 */
public class MethodTool {

    /**
     * 按缩略尺寸（边长不超过 200 像素）解码图片文件，失败时返回 null
     */
    public static Bitmap decodeFile(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int scale = 1;
        // Doubles the scale only while both halved sides stay at least 200. For 1600x1200, scale 2
        // passes (800x600), then scale 4 passes (400x300). The next check gives 150 for the height
        // and stops, so the image decodes at 400x300.
        while (bounds.outWidth / scale / 2 >= 200 && bounds.outHeight / scale / 2 >= 200) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * 录像时间：秒 -> HH:mm:ss
     */
    public static String GetRecTime(int seconds) {
        // Hours do not wrap at 24; for example, 3725 seconds gives 01:02:05.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 播放时间：毫秒 -> mm:ss
     */
    public static String GetRecTime2(int millis) {
        // Minutes are not capped at 59, so 3725000 ms gives 62:05.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 保存图片到 Constant.IMAGEPATH 下，name 以 "/" 开头
     */
    public static void saveImg(Bitmap bitmap, String name) throws IOException {
        File dir = new File(Constant.IMAGEPATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The path is joined by plain string concatenation, so name must supply the separator. PNG
        // is lossless, so the quality argument has no effect.
        FileOutputStream out = new FileOutputStream(Constant.IMAGEPATH + name);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Constant.IMAGEPATH 与 BravolorConstant.BRAVOLOR_PATH（冻结保存的扫描图）下的图片路径，最新的在前
     */
    public static List<String> getImagePathFromSD() {
        List<File> files = new ArrayList<>();
        // A folder that is missing or cannot be listed gives null and is skipped.
        for (String dir : new String[]{Constant.IMAGEPATH, BravolorConstant.BRAVOLOR_PATH}) {
            File[] list = new File(dir).listFiles();
            if (list != null) {
                files.addAll(Arrays.asList(list));
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts by modification time, newest first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            // Filtering after the sort keeps the newest-first order. Subfolders and files with
            // other extensions are dropped, and extensions match regardless of case.
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }
}
