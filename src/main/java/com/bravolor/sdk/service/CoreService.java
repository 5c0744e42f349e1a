/*
 * Started service that, on Android O and later, runs in the foreground under a low-importance
 * notification channel, and asks the device manager to reconnect to the device on each start
 * command.
 */
package com.bravolor.sdk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bravolor.sdk.R;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import org.xutils.common.util.LogUtil;

public class CoreService extends Service {

    /**
     * Returning null means clients cannot bind, so the service is driven through start commands.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.1 a foreground notification needs a channel and an icon.
            NotificationChannel channel = new NotificationChannel("core", getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            startForeground(1, new Notification.Builder(this, channel.getId()).setSmallIcon(R.mipmap.ic_launcher).build());
        }
        LogUtil.i("==================onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("==================onStartCommand");
        BravolorDeviceManager.getInstance().reconnectDevice();
        // The default return value from Service decides whether the system restarts the service
        // after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }


}
