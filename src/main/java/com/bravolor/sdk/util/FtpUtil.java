/*
 * Uploads, downloads and deletes files on one FTP host through a single reused FTPClient,
 * reporting each stage to a caller-supplied listener as one of the status strings below. Every
 * public operation opens its own session with openConnect (connect, log in, passive mode, binary
 * type) and ends it with closeConnect. Because all calls on an instance share that one client,
 * they have to run one after another. Uploads first go through uploadBeforeOperate, which creates
 * and enters the remote directory, then stream each file through a ProgressInputStream. Downloads
 * resume from the local file's current length and report progress in percent steps.
 */
package com.bravolor.sdk.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUtil {
    /**
     * Status texts passed as currentStep to the listeners, so changing one changes exactly what
     * listeners receive.
     */
    private static final String FTP_CONNECT_SUCCESSS = "ftp连接成功";    //ftp连接成功
    private static final String FTP_CONNECT_FAIL = "ftp连接失败";    //ftp连接失败
    private static final String FTP_DISCONNECT_SUCCESS = "ftp断开连接";    //ftp断开连接
    private static final String FTP_FILE_NOTEXISTS = "ftp上文件不存在";    //ftp上文件不存在
    private static final String FTP_DOWN_LOADING = "ftp文件正在下载";    //ftp文件正在下载
    private static final String FTP_DOWN_SUCCESS = "ftp文件下载成功";    //ftp文件下载成功
    private static final String FTP_DOWN_FAIL = "ftp文件下载失败";    //ftp文件下载失败
    private static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";    //ftp文件上传成功
    private static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";    //ftp文件上传失败
    private static final String FTP_DELETEFILE_SUCCESS = "ftp文件删除成功";  //ftp文件删除成功
    private static final String FTP_DELETEFILE_FAIL = "ftp文件删除失败";    //ftp文件删除失败


    /**
     * openConnect connects and logs in this one client and closeConnect logs out and disconnects
     * it, so it holds a live session only between those two calls.
     */
    private FTPClient ftpClient;
    private String hostName;
    private int serverPort;
    private String userName;
    private String password;

    /**
     * From this class, onUploadProgress gets connection and result statuses with a size of 0, and
     * a null file for the connection steps. onError(-1) is sent only when the connection cannot be
     * opened, and onSuccess only from uploadSingleFile.
     */
    public interface UploadProgressListener {
        void onUploadProgress(String currentStep, long uploadSize, File file);

        void onSuccess(File file);

        void onError(int code);
    }
    /**
     * In this class downProcess carries a non-zero percent only with the downloading status, and
     * the file is non-null only on download success.
     */
    public interface DownLoadProgressListener {
        void onDownLoadProgress(String currentStep, long downProcess, File file);
    }
    public interface DeleteFileProgressListener {
        void onDeleteProgress(String currentStep);
    }

    /**
     * Port (setting kids.probe.ftp.port, default 21) and login are fixed; only the host varies per instance, and one FTPClient is reused
     * across every connect and close.
     */
    public FtpUtil(String url) {
        this.hostName = url;
        this.serverPort = Integer.getInteger("kids.probe.ftp.port", 21);
        this.userName = "linaro";
        this.password = "linaro";
        ftpClient = new FTPClient();
    }
    /**
     * Connects, stores the file under its own name inside ftpPath, reports success or failure and
     * disconnects. If the connection fails, the listener has already been told and the method
     * returns at once.
     */
    public void uploadSingleFile(File singleFile, String ftpPath, UploadProgressListener listener) throws IOException {
        if (!uploadBeforeOperate(ftpPath, listener)) {
            return;
        }
        boolean flag;
        flag = uploadingSingle(singleFile,listener);
        if (flag) {
            listener.onUploadProgress(FTP_UPLOAD_SUCCESS, 0, singleFile);
            listener.onSuccess(singleFile);
        } else {
            listener.onUploadProgress(FTP_UPLOAD_FAIL, 0, singleFile);
        }
        //操作后
        uploadAfterOperate(listener);
    }
    /**
     * Uses one session for the whole list, and a failed store is reported and the loop moves on to
     * the next file. An empty list still connects, creates the directory and disconnects without
     * any per-file report.
     */
    public void uploadMultiFile(LinkedList<File> fileList, String ftpPath, UploadProgressListener listener) throws IOException {
        if (!uploadBeforeOperate(ftpPath,listener)) {
            return;
        }
        boolean flag;
        for(File file:fileList) {
            flag = uploadingSingle(file, listener);
            if (flag) {
                listener.onUploadProgress(FTP_UPLOAD_SUCCESS, 0, file);
            } else {
                listener.onUploadProgress(FTP_UPLOAD_FAIL, 0, file);
            }
        }
        uploadAfterOperate(listener);
    }

    /**
     * Returns storeFile's result. The remote name is only the file's base name, resolved against
     * the working directory set in uploadBeforeOperate, so same-named files from different local
     * folders get the same remote name.
     */
    private boolean uploadingSingle(File singleFile,UploadProgressListener listener) throws IOException {
        boolean flag;
        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(singleFile));
        try {
            ProgressInputStream progressInputStream = new ProgressInputStream(inputStream, listener, singleFile);
            flag = ftpClient.storeFile(singleFile.getName(), progressInputStream);
        } finally {
            // Closed whether or not storeFile throws.
            inputStream.close();
        }
        return flag;
    }

    /**
     * On a connect failure the listener gets onError(-1) and this returns false, so the caller
     * uploads and closes nothing.
     */
    private boolean uploadBeforeOperate(String ftpPath,UploadProgressListener listener) throws IOException {
        try {
            openConnect();
            listener.onUploadProgress(FTP_CONNECT_SUCCESSS, 0, null);
        } catch (IOException e1) {
            e1.printStackTrace();
            listener.onUploadProgress(FTP_CONNECT_FAIL, 0, null);
            listener.onError(-1);
            return false;
        }
        // The result of makeDirectory is not checked, so an ftpPath that already exists passes
        // through. changeWorkingDirectory then makes every later storeFile relative to it.
        ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
        ftpClient.makeDirectory(ftpPath);
        ftpClient.changeWorkingDirectory(ftpPath);
        return true;
    }
    private void uploadAfterOperate(UploadProgressListener listener) throws IOException {
        closeConnect();
    }



    /**
     * Saves remotePath to localPath + fileName, joined with no separator, so localPath must end
     * with one: "dir/" + "a.bin" gives "dir/a.bin", but "dir" gives "dira.bin". The directory part
     * is created if it is missing.
     */
    public void downloadSingleFile(String remotePath, String localPath,
                                   String fileName, DownLoadProgressListener listener)
            throws Exception {

        try {
            openConnect();
            listener.onDownLoadProgress(FTP_CONNECT_SUCCESSS, 0, null);// 已连接
        } catch (IOException e1) {
            e1.printStackTrace();
            listener.onDownLoadProgress(FTP_CONNECT_FAIL, 0, null);
            return;
        }
        // Lists the file path itself; an empty result counts as not found, and files[0] supplies
        // the remote size used below.
        FTPFile[] files = ftpClient.listFiles(remotePath);
        if (files.length == 0) {
            //文件不存在
            listener.onDownLoadProgress(FTP_FILE_NOTEXISTS, 0, null);
            this.closeConnect();
            return;
        }
        File mkFile = new File(localPath);
        if (!mkFile.exists()) {
            mkFile.mkdirs();
        }
        localPath = localPath + fileName;

        // 从本地文件已有的字节位置继续下载
        long remoteFileSize = files[0].getSize();
        File localFile = new File(localPath);
        long localFileSize = 0;
        if (localFile.exists()) {
            localFileSize = localFile.length();
            //如果当前文件大于服务器文件大小,删除当前文件,重新下载
            if (localFileSize >= remoteFileSize) {
                // Equal size also lands here, so a complete local copy is deleted and fetched
                // again from byte 0.
                File file = new File(localPath);
                file.delete();
                localFileSize = 0;
            }
        }
        // Bytes per percent, at least 1 so the division below cannot be by zero. A 250000-byte
        // file gives 2500; a 50-byte file gives 1, so step then counts single bytes.
        long value = remoteFileSize / 100;
        if (value == 0) {
            value = 1;
        }
        long step = 0L;
        // Opened in append mode so the bytes from the restart offset follow the part already on
        // disk; after the reset to 0 the old file is gone and this starts a new one.
        OutputStream out = new FileOutputStream(localFile, true);
        // Must be set before retrieveFileStream, which sends the restart offset ahead of the
        // retrieval.
        ftpClient.setRestartOffset(localFileSize);
        InputStream in = null;
        try {
            in = ftpClient.retrieveFileStream(remotePath);
            // A null stream means the server did not start the transfer; the finally block still
            // closes out on this early return.
            if (in == null) {
                listener.onDownLoadProgress(FTP_DOWN_FAIL, 0, null);
                this.closeConnect();
                return;
            }
            byte[] b = new byte[1024];
            int length = 0;
            // Counts only bytes read in this session, not the resumed offset, so step is measured
            // from 0 against the full remote size.
            long process = 0L;
            while ((length = in.read(b)) != -1) {
                out.write(b, 0, length);
                process = process + length;
                // Reports only when the percent changes and lands on a multiple of 5. With value
                // 2500, reaching 12500 bytes makes step 5 and sends 5, while step 6 sends nothing.
                // A large read that jumps over a multiple never reports it.
                if (process / value != step) {
                    step = process / value;
                    if (step % 5 == 0) {
                        listener.onDownLoadProgress(FTP_DOWN_LOADING, step, null);
                    }
                }
            }
            out.flush();
        } finally {
            out.close();
            if (in != null) {
                in.close();
            }
        }
        // Reads the server's final reply for the retrieval; it comes after both streams are
        // closed, and only its result decides between success and failure.
        if (ftpClient.completePendingCommand()) {
            listener.onDownLoadProgress(FTP_DOWN_SUCCESS, 0, new File(localPath));
        } else {
            listener.onDownLoadProgress(FTP_DOWN_FAIL, 0, null);
        }
        this.closeConnect();
        listener.onDownLoadProgress(FTP_DISCONNECT_SUCCESS, 0, null);
    }
    /**
     * Follows the download's pattern: connect, treat an empty listing as a missing file and close,
     * otherwise the reply from deleteFile decides which status is sent before disconnecting.
     */
    public void deleteSingleFile(String remotePath, DeleteFileProgressListener listener) throws Exception {
        try {
            openConnect();
            listener.onDeleteProgress(FTP_CONNECT_SUCCESSS);// 已连接
        } catch (IOException e1) {
            e1.printStackTrace();
            listener.onDeleteProgress(FTP_CONNECT_FAIL);
            return;
        }
        FTPFile[] files = ftpClient.listFiles(remotePath);
        if (files.length == 0) {
            //文件不存在
            listener.onDeleteProgress(FTP_FILE_NOTEXISTS);
            this.closeConnect();
            return;
        }
        boolean flag = ftpClient.deleteFile(remotePath);
        if (flag) {
            listener.onDeleteProgress(FTP_DELETEFILE_SUCCESS);
        } else {
            listener.onDeleteProgress(FTP_DELETEFILE_FAIL);
        }
        this.closeConnect();
        listener.onDeleteProgress(FTP_DISCONNECT_SUCCESS);
    }

    /**
     * Throws IOException after disconnecting if either the connect or the login reply is not a
     * positive completion, so callers only need to catch that one type. The control encoding is
     * set before connect so it covers the whole session.
     */
    public void openConnect() throws IOException {
        ftpClient.setControlEncoding("UTF-8");
        ftpClient.connect(hostName, serverPort);
        int reply = ftpClient.getReplyCode();
        if(!FTPReply.isPositiveCompletion(reply)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        }else{
            // The boolean from login is ignored; the reply code read right after decides.
            ftpClient.login(userName, password);
            reply= ftpClient.getReplyCode();
            if(!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                throw new IOException("connect fail: " + reply);
            }
            // The first word of the SYST reply selects the listing parser, e.g. a reply starting
            // "UNIX Type: L8" gives UNIX.
            FTPClientConfig config = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
            config.setServerLanguageCode("zh");
            ftpClient.configure(config);
            // Set on every session after login, because a fresh connection starts again from the
            // client's default data mode and file type.
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        }
    }

    /**
     * Used at every exit after a successful connect, including the file-missing and
     * failed-retrieval returns.
     */
    public void closeConnect() throws IOException {
        if(ftpClient!=null){
            ftpClient.logout();
            ftpClient.disconnect();
        }
    }

}
