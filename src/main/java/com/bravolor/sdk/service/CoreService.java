package com.bravolor.sdk.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bravolor.sdk.manager.BravolorDeviceManager;
import org.xutils.common.util.LogUtil;

public class CoreService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, new Notification());
        }
        LogUtil.i("==================onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("==================onStartCommand");
        BravolorDeviceManager.getInstance().reconnectDevice();
        return super.onStartCommand(intent, flags, startId);
    }


}
