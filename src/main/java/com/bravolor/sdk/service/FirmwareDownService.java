/*
 * Downloads a firmware image over HTTP with xUtils into the local file named by FirmwareInfo,
 * forwarding progress, success, failure and cancellation to a FirmwareDownInterface listener. run
 * only builds and submits the request. The transfer runs asynchronously on the request's executor,
 * and the returned Cancelable is kept so cancelDownFile can stop it.
 */
package com.bravolor.sdk.service;

import android.util.Log;

import com.bravolor.sdk.entity.FirmwareInfo;
import com.bravolor.sdk.manager.BravolorFirmwareManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

public class FirmwareDownService extends Thread {
    private long downloadFileLength;//已经下载的大小
    private FirmwareInfo firmwareInfo;
    private Callback.Cancelable cancelable;
    private BravolorFirmwareManager.FirmwareDownInterface firmwareDownInterface;//固件下载监听

    public FirmwareDownService(FirmwareInfo firmwareInfo, BravolorFirmwareManager.FirmwareDownInterface firmwareDownInterface) {
        this.firmwareInfo = firmwareInfo;
        this.firmwareDownInterface = firmwareDownInterface;
    }


    /***
     * 取消下载
     */
    public void cancelDownFile() {
        // Before run has submitted the request, cancelable is null and this call does nothing.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public void run() {

        RequestParams params = new RequestParams(firmwareInfo.getUrl());
        // Auto-resume continues a partial file, and with auto-rename off the download keeps the
        // configured save path.
        params.setAutoResume(true); // 断点下载
        params.setAutoRename(false);
        params.setSaveFilePath(firmwareInfo.getLocalFirmwareFile().getAbsolutePath());
        // A dedicated PriorityExecutor with three threads runs this request, and cancel-fast is
        // enabled for cancellation.
        params.setExecutor(new PriorityExecutor(3, true));
        params.setCancelFast(true);

        cancelable = x.http().get(params,
                new Callback.ProgressCallback<File>() {

                    @Override
                    public void onSuccess(File result) {
                        firmwareDownInterface.onFirmwareResult(true, firmwareInfo);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Log.i("tag", "onError: 失败" + Thread.currentThread().getName());
                        firmwareDownInterface.onError("失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        Log.i("tag", "取消" + Thread.currentThread().getName());
                        // Cancellation is reported through the same onError path as a failure,
                        // distinguished only by the message string.
                        firmwareDownInterface.onError("取消");
                    }

                    @Override
                    public void onFinished() {
                        Log.i("tag", "完成,每次取消下载也会执行该方法" + Thread.currentThread().getName());
                    }


                    @Override
                    public void onWaiting() {
                    }

                    @Override
                    public void onStarted() {
                        // Progress reports here pass 0 as the first argument. onStarted reports
                        // zero current and zero total bytes.
                        firmwareDownInterface.onDownloading(0, 0L, 0L);
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isDownloading) {
                        // Progress is forwarded only while bytes are being downloaded, as current
                        // then total.
                        if (isDownloading) {
                            firmwareDownInterface.onDownloading(0, current, total);
                        }
                    }
                });
    }
}
