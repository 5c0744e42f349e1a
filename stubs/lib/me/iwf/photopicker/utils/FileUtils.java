/*
 * Stand-in for FileUtils of the (locally modified) PhotoPicker library (me.iwf.photopicker.utils,
 * not served by any registry).
 */
package me.iwf.photopicker.utils;

import java.io.File;

public class FileUtils {

    /** Creates the directory (and missing parents) when it does not exist yet. */
    public static void makeRootDirectory(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
