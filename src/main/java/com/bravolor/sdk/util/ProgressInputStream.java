package com.bravolor.sdk.util;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a file being uploaded over FTP and tells the listener how many bytes have been read so
 * far, once per whole percent of the file's length.
 */
public class ProgressInputStream extends FilterInputStream {

    private static final String FTP_UPLOADING = "ftp文件正在上传";    //ftp文件正在上传

    private final FtpUtil.UploadProgressListener listener;
    private final File file;
    private long readSize = 0;
    private int lastPercent = -1;

    public ProgressInputStream(InputStream in, FtpUtil.UploadProgressListener listener, File file) {
        super(in);
        this.listener = listener;
        this.file = file;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            onRead(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = super.read(b, off, len);
        if (count > 0) {
            onRead(count);
        }
        return count;
    }

    private void onRead(int count) {
        readSize += count;
        long total = file.length();
        int percent = total > 0 ? (int) (readSize * 100 / total) : 100;
        if (percent != lastPercent) {
            lastPercent = percent;
            listener.onUploadProgress(FTP_UPLOADING, readSize, file);
        }
    }
}
