package com.bravolor.sdk.util;

import java.io.File;

public class FileUtil {

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Deletes a single file; true when it is gone afterwards.
     */
    public static boolean deleteFile(File file) {
        return file != null && (!file.exists() || (file.isFile() && file.delete()));
    }

    public static boolean deleteFile(String filePath) {
        return filePath != null && deleteFile(new File(filePath));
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
}
