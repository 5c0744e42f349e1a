/*
 * Uploads, downloads, deletes and signs objects in one fixed bucket on Alibaba Cloud OSS through a
 * single shared OSSClient held by a lazily built singleton. Upload methods build an object key
 * from a directory prefix, a timestamp, a 16-character random id and an extension, then return
 * that key or hand it to OSS callbacks. Existence checks run before most uploads and before
 * deletes. A ClientException during a byte-array upload rebuilds the client, so later calls use
 * fresh credentials and configuration.
 */
package com.bravolor.sdk.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.bravolor.sdk.SdkManager;
import com.bravolor.sdk.util.DateUtil;
import com.bravolor.sdk.util.RequestUtil;
import org.xutils.common.util.IOUtil;
import org.xutils.x;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BravolorOssManager {
    /**
     * Marked volatile so that the double-checked locking in getInstance never hands another thread
     * a partly built instance.
     */
    private static volatile BravolorOssManager bravolorOssManager = null;
    /**
     * Lock for the slow path of getInstance only; it is never used anywhere else.
     */
    private static Object obj = new Object();
    /**
     * Replaced whenever init runs again, so callers must not keep their own reference to it.
     */
    private OSSClient ossClient;
    private static final String OSS_APP_BucketName = "sample-bucket";
    public static final String OSS_APP_DIRECTORY = "FetalCamera/";
    public static final String OSS_FAT_APP_DIRECTORY = "Fat/";

    // The endpoint is read from the setting kids.oss.url, so a run or a test can use another store.
    private static final String OSS_APP_endpoint = System.getProperty("kids.oss.url", "https://oss-cn-hongkong.aliyuncs.com");
    private Gson gson = new Gson();

    /**
     * Private, so getInstance is the only way to get an instance, and the client is ready as soon
     * as one exists.
     */
    private BravolorOssManager() {
        init();
    }

    /**
     * The first null check skips the lock once the instance exists. The second check stops two
     * threads that both saw null from each building an instance.
     */
    public static BravolorOssManager getInstance() {
        if (bravolorOssManager == null) {
            synchronized (obj) {
                if (bravolorOssManager == null) {
                    bravolorOssManager = new BravolorOssManager();
                }
            }
        }
        return bravolorOssManager;
    }


    /**
     * The STS parameters that RequestUtil builds are turned into a string and passed to the OSS
     * auth credentials provider, which uses them to fetch temporary credentials for every request
     * made by this client.
     */
    private void init() {
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(
                RequestUtil.initStsServerRequestParams("sts", "sts").toString());
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(3); // 失败后最大重试次数
        ossClient = new OSSClient(x.app(), OSS_APP_endpoint, credentialProvider, conf);
        OSSLog.enableLog();
    }




    /**
     * 异步上传文件至OSS
     *
     * @param data              data
     * @param progressCallback  progress
     * @param completedCallback finish
     */
    public void asyncAddFile(byte[] data, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        // A null path gives the "byte" extension. If the key already exists, no request is sent
        // and neither callback is ever run.
        String objectName = getRandomObjectName(null);
        if (!isExist(objectName)) {
            PutObjectRequest putObjectRequest = new PutObjectRequest(OSS_APP_BucketName, OSS_APP_DIRECTORY + objectName, data);
            putObjectRequest.setProgressCallback(progressCallback);
            ossClient.asyncPutObject(putObjectRequest, completedCallback);
        }

    }

    /**
     * 上传文件至OSS
     *
     * @param data byte[]
     */

    public String addFile(byte[] data) {
        // Blocks the calling thread. If isExist reports the key as taken, nothing is uploaded, but
        // the key is still returned.
        String objectName = getRandomObjectName(null);
        if (!isExist(objectName)) {
            PutObjectRequest putObjectRequest = new PutObjectRequest(OSS_APP_BucketName, OSS_APP_DIRECTORY + objectName, data);
            try {
                ossClient.putObject(putObjectRequest);
            } catch (ClientException e) {
                e.printStackTrace();
                // Builds a new client and credentials provider before returning null. The
                // ServiceException branch keeps the current client.
                init();
                return null;
            } catch (ServiceException e) {
                e.printStackTrace();
                return null;
            }
        }
        return OSS_APP_DIRECTORY + objectName;
    }

    /**
     * 上传文件至OSS
     *
     * @param directory 路径
     * @param data byte[]
     */

    public String addFile(String directory,byte[] data) {
        // The directory is joined to the name with no separator added, so OSS_FAT_APP_DIRECTORY
        // gives a key like "Fat/" followed by the generated name.
        String objectName = getRandomObjectName(null);
        if (!isExist(objectName)) {
            PutObjectRequest putObjectRequest = new PutObjectRequest(OSS_APP_BucketName, directory + objectName, data);
            try {
                ossClient.putObject(putObjectRequest);
            } catch (ClientException e) {
                e.printStackTrace();
                init();
                return null;
            } catch (ServiceException e) {
                e.printStackTrace();
                return null;
            }
        }
        return directory + objectName;
    }


    /**
     * 异步上传文件至OSS
     *
     * @param filePath          本机文件路径
     * @param progressCallback  progress
     * @param completedCallback finish
     */
    public void asyncAddFile(String filePath, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        // Skips the existence check that the other upload methods make, and takes the extension
        // from the local file's path.
        String objectName = getRandomObjectName(filePath);
        PutObjectRequest putObjectRequest = new PutObjectRequest(OSS_APP_BucketName, OSS_APP_DIRECTORY + objectName, filePath);
        putObjectRequest.setProgressCallback(progressCallback);
        ossClient.asyncPutObject(putObjectRequest, completedCallback);
    }


    /**
     * 上传文件至OSS
     *
     * @param filePath 本机文件路径
     * @return 文件再OSS上的位置
     */

    public String addFile(String filePath) {
        // Unlike the byte-array uploads, a ClientException here does not rebuild the client.
        String objectName = getRandomObjectName(filePath);
        if (!isExist(objectName)) {
            PutObjectRequest putObjectRequest = new PutObjectRequest(OSS_APP_BucketName, OSS_APP_DIRECTORY + objectName, filePath);
            try {
                ossClient.putObject(putObjectRequest);
            } catch (ClientException e) {
                e.printStackTrace();
                return null;
            } catch (ServiceException e) {
                e.printStackTrace();
                return null;
            }
        }
        return OSS_APP_DIRECTORY + objectName;
    }


    /**
     * objectName must be the full key, including its directory, as returned by the upload methods.
     * The result reaches only the callbacks.
     */
    public void getFile(String objectName,OSSProgressCallback<GetObjectRequest> progressCallback,OSSCompletedCallback<GetObjectRequest, GetObjectResult> completedCallback) {
        GetObjectRequest getObjectRequest = new GetObjectRequest(OSS_APP_BucketName, objectName);
        getObjectRequest.setProgressListener(progressCallback);
        ossClient.asyncGetObject(getObjectRequest,completedCallback);
    }

    //获取视频缩略图
    public Bitmap getSnapshot(String objectName) {
        GetObjectRequest getObjectRequest = new GetObjectRequest(OSS_APP_BucketName, objectName);
        // Asks OSS to render a still frame from the video with the given snapshot parameters, so
        // the response body is an image, not the video itself.
        getObjectRequest.setxOssProcess("video/snapshot,t_3000,f_jpg,w_300,h_200,m_fast");
        try {
            GetObjectResult result = ossClient.getObject(getObjectRequest);
            InputStream content = result.getObjectContent();
            try {
                // BitmapFactory returns null if the bytes cannot be decoded. The finally block
                // closes the stream in both cases.
                return BitmapFactory.decodeStream(content);
            } finally {
                IOUtil.closeQuietly(content);
            }
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * 删除OSS文件
     *
     * @param objectName 文件路径
     * @return 是否删除成功
     */
    public boolean delFile(String objectName) {
        DeleteObjectRequest delete = new DeleteObjectRequest(OSS_APP_BucketName, objectName);
        boolean result = false;
        try {
            // A missing object, or a failed existence check, leaves the result false without
            // sending a delete. True means the delete call returned without throwing.
            if (isExist(objectName)) {
                ossClient.deleteObject(delete);
                result = true;
            }
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return result;
    }


    //判断OSS中是否有重名文件
    private boolean isExist(String objectName) {
        boolean isExist = false;
        try {
            // Any exception leaves the value false, so a failed check counts as "not present".
            isExist = ossClient.doesObjectExist(OSS_APP_BucketName, objectName);

        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    public String getUrlByObjectName(String objectName) {
        try {
            // The signed URL stays valid for 1800 seconds, which is 30 minutes from when it is
            // made.
            return ossClient.presignConstrainedObjectURL(OSS_APP_BucketName, objectName, 1800);
        } catch (ClientException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The extension is the text after the last dot anywhere in the path. For example,
     * "/sdcard/a.mp4" gives "mp4", while a null path or one with no dot gives "byte".
     */
    private String getRandomObjectName(String filePath) {
        String extension = null;
        if (filePath != null) {
            if (filePath.lastIndexOf(".") > -1) {
                extension = filePath.substring(filePath.lastIndexOf(".") + 1);
            } else {
                extension = "byte";
            }
        } else {
            extension = "byte";
        }
        // The result is the DateUtil string for now, then 16 random characters, then a dot and the
        // extension.
        return DateUtil.getDateStrByLong(System.currentTimeMillis()) + get16UUID() + "." + extension;
    }


    public String getThumVideoUri(String videoObjectName) {

        // Sends a JSON object with a single field, videoObjectName. The return value is the string
        // form of what RequestUtil builds.
        Map<String, String> map = new HashMap<>();
        map.put("videoObjectName", videoObjectName);
        String data = gson.toJson(map);
        return RequestUtil.initUrlServerRequestParams(SdkManager.SNAPSHOT_SERVER_URL, data, "get_snapshot").toString();
    }


    /**
     * 通过uuid获取一个16位整数
     *
     * @return 16位随机数
     */

    private static String get16UUID() {
        UUID uuid = UUID.randomUUID();
        // Only the hash of the UUID's text is kept, so two different UUIDs can give the same id.
        int hash = uuid.toString().hashCode();
        if (hash < 0) {
            hash = -hash;
        }
        // A non-negative int has at most 10 digits, and %015d pads it to 15, so the id is always
        // 16 characters. For example, a hash of -12345 becomes 12345, then "000000000012345", then
        // "1000000000012345".
        return "1" + String.format("%015d", hash);
    }
}
