package com.bravolor.sdk.util;

import android.os.Environment;

import org.xutils.common.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Byte helpers for the probe's binary frames (big-endian, header "23E4" + type + length) and a
 * reachability check of the probe address.
 */
public class ByteUtil {

    /**
     * Reads two bytes at offset as an unsigned big-endian value (0..65535).
     */
    public static int getIntByShort(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }

    /**
     * Reads four bytes at offset as a big-endian int.
     */
    public static int getInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24)
                | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8)
                | (bytes[offset + 3] & 0xFF);
    }

    /**
     * Turns a hex string such as "23E40016" into its bytes; an odd trailing digit is ignored.
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        int len = hex.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                    + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return data;
    }

    /**
     * Whether the address answers within one second.
     */
    public static boolean pingIpAddress(String ipAddress) {
        if (ipAddress == null || ipAddress.length() == 0) {
            return false;
        }
        try {
            return InetAddress.getByName(ipAddress).isReachable(1000);
        } catch (IOException e) {
            LogUtil.e("ping " + ipAddress + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Stores raw volume data as odsmarvoto/raw/&lt;name&gt;.raw on external storage, beside the raw
     * volume the algorithm manager reads.
     */
    public static void writeBytesToFile(byte[] data, String name) {
        if (data == null) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/odsmarvoto/raw");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name + ".raw"));
            out.write(data);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
