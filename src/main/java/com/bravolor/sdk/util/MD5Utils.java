/*
 * Turns message digests into lower-case hex text: getMd5 hashes a byte array in one call,
 * getFileSHA1 streams a file through SHA-1 in 8 KB chunks, and both pass the raw digest to toHex.
 */
package com.bravolor.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static String toHex(byte[] digest) {
        char[] chars = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // Each byte becomes two digits, high nibble first; masking after the shift drops the
            // sign bits, so byte -1 (0xFF) gives "ff" rather than a negative index.
            chars[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[digest[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * MD5 of the bytes as 32 lower-case hex digits.
     */
    public static String getMd5(byte[] bytes) throws NoSuchAlgorithmException {
        // NoSuchAlgorithmException is passed on to the caller here, while getFileSHA1 turns it
        // into null.
        return toHex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    /**
     * SHA-1 of the file as 40 lower-case hex digits, or null when the file is missing or unreadable.
     */
    public static String getFileSHA1(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream is = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            is = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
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
