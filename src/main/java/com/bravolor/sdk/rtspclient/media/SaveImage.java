package com.bravolor.sdk.rtspclient.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bravolor.sdk.common.BravolorConstant;
import com.bravolor.sdk.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves frames of the image stream as PNG files in the SDK folder and tells the media scanner
 * about them, so that galleries show them.
 */
public class SaveImage {
    private static SaveImage saveImage;

    public static synchronized SaveImage getInstance() {
        if (saveImage == null) {
            saveImage = new SaveImage();
        }
        return saveImage;
    }

    /**
     * Writes the bitmap as a PNG named fileName (e.g. "/1500000000000_b.png") into
     * BravolorConstant.BRAVOLOR_PATH and returns the file's path. Any failure throws, so callers
     * show their failure message.
     */
    public static String saveScreenshotBitmap(Bitmap bitmap, String fileName) throws IOException {
        if (!FileUtil.createOrExistsDir(BravolorConstant.BRAVOLOR_PATH)) {
            throw new IOException("no folder " + BravolorConstant.BRAVOLOR_PATH);
        }
        File file = new File(BravolorConstant.BRAVOLOR_PATH, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("not written: " + file);
            }
            out.flush();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Writes the bitmap as a JPG into the app's folder (external storage "/Bravolor"), tells the
     * media scanner, and returns the file's name, or null when it could not be written.
     */
    public String saveBitmapToJPG(Context context, Bitmap bitmap) {
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "Bravolor");
        String name = System.currentTimeMillis() + ".jpg";
        File file = new File(dir, name);
        try {
            if (!FileUtil.createOrExistsDir(dir.getPath())) {
                throw new IOException("no folder " + dir);
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("not written: " + file);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return null;
        }
        sendBroadcastMediaScannerScanFile(context, file.getPath());
        return name;
    }

    public void sendBroadcastMediaScannerScanFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }
}
