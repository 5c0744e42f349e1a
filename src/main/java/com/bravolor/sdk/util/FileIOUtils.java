/*
 * Reads a whole file into memory through an 8 KB buffer, giving null for a null path, a path that
 * is not a regular file or any read error, and closing the stream in every case.
 */
package com.bravolor.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileIOUtils {

    /**
     * The whole file as bytes, or null when the path names no readable file.
     */
    public static byte[] readFile2BytesByStream(String filePath) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream os = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int len;
            // read gives -1 at end of file, so an empty file yields an empty array, not null.
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return os.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
