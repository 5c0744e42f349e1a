/*
 * Reads and writes raw byte files. Writing creates the target folder first and lets IO errors
 * reach the caller. Reading loads the whole file into memory and reports failure as null after
 * printing the stack trace.
 */
package zalribex.com.zk.kids.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 原始数据文件的读写
 */
public class FileUtil {

    /**
     * 把数据写到 dir/name，目录不存在时创建
     */
    public static void saveByteToFile(byte[] data, String dir, String name) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // An existing file with this name is overwritten, not appended to. close in finally
        // releases the handle even if write throws.
        OutputStream out = new FileOutputStream(new File(folder, name));
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * 读出整个文件，读不到时返回 null
     */
    public static byte[] readBytesByFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KiB chunks until read returns -1, so the file size never has to be known
            // in advance.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // in stays null when the file cannot be opened, so the close is guarded.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
