package com.bravolor.sdk.xutils.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SDK's additions to xUtils' FileUtil (org.xutils.common.util.FileUtil, which cannot be
 * extended); getCacheDir hands on to it.
 */
public class FileUtil {

    public static File getCacheDir(String dirName) {
        return org.xutils.common.util.FileUtil.getCacheDir(dirName);
    }

    /**
     * Makes the folder (with its parents) when missing; true when a folder is there afterwards.
     */
    public static boolean createOrExistsDir(String dirPath) {
        if (dirPath == null || dirPath.trim().length() == 0) {
            return false;
        }
        File dir = new File(dirPath);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * Deletes a single file; true when it is gone afterwards.
     */
    public static boolean deleteFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        return !file.exists() || (file.isFile() && file.delete());
    }

    /**
     * Writes the stream to filePath (its folder is made when missing) and closes the stream.
     */
    public static boolean copyFile(InputStream in, String filePath) throws IOException {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            in.close();
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }
}
