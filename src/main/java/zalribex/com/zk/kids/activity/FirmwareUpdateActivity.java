/*
 * Runs a device firmware update as a series of fragment screens inside one activity. onCreate asks
 * the application for the device's version info, repeats the query once after 5 seconds and gives
 * up after 25. The reply broadcast stores the VerInfo and opens the first screen. checkVersion
 * compares that VerInfo with verifyInfo, and downloadZip fetches the package while a content
 * observer polls its progress. The download-complete broadcast checks the file's SHA-1, has
 * RegroupFile rebuild it and then opens a DeviceUpdate connection, whose UpdateState callbacks run
 * the transfer handshake. Both handlers move between screens and show toasts on the main thread.
 */
package zalribex.com.zk.kids.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.xutils.common.util.IOUtil;

import zalribex.com.zk.kids.fragment.Firm1Fragment;
import zalribex.com.zk.kids.fragment.Firm2Fragment;
import zalribex.com.zk.kids.fragment.Firm3Fragment;
import zalribex.com.zk.kids.fragment.Firm4Fragment;
import zalribex.com.zk.kids.fragment.Firm5Fragment;
import zalribex.com.zk.kids.fragment.Firm6Fragment;
import zalribex.com.zk.kids.fragment.Firm7Fragment;
import zalribex.com.zk.kids.fragment.Firm8Fragment;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.download.ApkInstallReceiver;
import zalribex.com.zk.kids.download.DownloadApk;
import zalribex.com.zk.kids.update.DeviceUpdate;
import zalribex.com.zk.kids.update.FileHeadInfo;
import zalribex.com.zk.kids.update.UpdateState;
import zalribex.com.zk.kids.zip.RegroupFile;
import zalribex.ultrasoundscanner.FetusCameraApp;
import zalribex.ultrasoundscanner.device.DeviceState;
import zalribex.ultrasoundscanner.device.VerInfo;
import zalribex.ultrasoundscanner.device.VerifyInfo;

import org.apache.commons.zhangqi.digest.DigestUtils;

public class FirmwareUpdateActivity extends FragmentActivity {

    private ImageView backIco;
    private TextView title;
    private FetusCameraApp fetusCameraApp;
    private String ip;
    private String mac;
    /**
     * Makes only the first version reply count, since the 5-second retry in handler code 202 can
     * produce a second reply broadcast.
     */
    public boolean isInfo;

    private FragmentManager mFragMgr;
    public String FLAG1 = "FIRM1";
    public String FLAG2 = "FIRM2";
    public String FLAG3 = "FIRM3";
    public String FLAG4 = "FIRM4";
    public String FLAG5 = "FIRM5";
    public String FLAG6 = "FIRM6";
    public String FLAG7 = "FIRM7";
    public String FLAG8 = "FIRM8";
    public String FLAG9 = "FIRM9";

    /**
     * True from downloadZip until the download-complete broadcast. Progress messages are dropped
     * while it is false, so a late poll cannot overwrite the "100%" text.
     */
    public boolean isDownload;
    /**
     * Starts as the downloaded file in the app's external Downloads directory and is then replaced
     * by the path that RegroupFile reports back.
     */
    public String downloadPath;
    private DownloadChangeObserver downloadObserver;
    /**
     * Created by the DownloadChangeObserver constructor and shut down with shutdownNow in
     * onDestroy.
     */
    public ScheduledExecutorService scheduledExecutorService;
    public DeviceState state;
    private Fragment fragment1, fragment2, fragment3, fragment4, fragment5, fragment6, fragment7, fragment8, fragment9;
    private ProgressDialog progressDialog;
    public VerInfo verInfo;
    public VerifyInfo verifyInfo;
    public RegroupFile regroupFile;
    /**
     * Hash of the regrouped file, not of the downloaded one; FileHeadInfo carries it to the
     * device.
     */
    public String sha1;
    /**
     * Filled by checkVersion with component name to verifyInfo value for each outdated component,
     * then passed to RegroupFile.
     */
    public Map<String, String> record = new HashMap<>();
    public String downloadName;
    private DeviceUpdate deviceUpdate;
    /**
     * Set to false before regrouping and to true only after the device reports an OK checksum. The
     * disconnect callback reads it to choose between the failure screen and the success screen.
     */
    private boolean isSucces;

    public final static int HANDLE_DOWNLOAD = 1;
    @SuppressLint("HandlerLeak")
    public Handler downLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_DOWNLOAD:
                    // arg1 is bytes done and arg2 is the total, in the order updateProgress passes
                    // them. arg2 > 0 avoids dividing by zero while the total is unknown. Example:
                    // 512 of 2048 gives 0.25 × 100 = 25, shown as "25%".
                    if (isDownload && msg.arg1 >= 0 && msg.arg2 > 0) {
                        int progress = (int) (((float) msg.arg1 / (float) msg.arg2) * 100);
                        Log.i("DeviceUpdate", progress + "");
                        if (fragment5 != null)
                            ((Firm5Fragment) fragment5).setText(progress + "%");
                    }
                    break;
                // Update failure: shows a toast, then has the navigation handler switch to the
                // FLAG9 screen through code 5.
                case 101:
                    Toast.makeText(FirmwareUpdateActivity.this, "设备升级失败", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(5);
                    break;
                case 102:
                    Toast.makeText(FirmwareUpdateActivity.this, "开始传送文件", Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    Toast.makeText(FirmwareUpdateActivity.this, "文件传送完成，设备开始重启", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dimssWait();
                    showFragments(FLAG1, false);
                    break;
                case 2:
                    // type is static on Firm4Fragment, so it must be set before the fragment is
                    // shown. After 2000 ms, code 3 moves on to FLAG6.
                    Firm4Fragment.type = 2;
                    showFragments(FLAG4, false);
                    handler.sendEmptyMessageDelayed(3, 2000);
                    break;
                case 3:
                    showFragments(FLAG6, false);
                    break;
                case 4:
                    showFragments(FLAG7, false);
                    break;
                case 5:
                    showFragments(FLAG9, false);
                    break;
                // Posted 25 s after onCreate and removed when a version reply arrives, so it fires
                // only if no reply came in time.
                case 201:
                    Toast.makeText(FirmwareUpdateActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                    dimssWait();
                    finish();
                    break;
                case 202:
                    // Posted only once from onCreate, so the version query is retried at most
                    // once.
                    fetusCameraApp.FindDeviceVerInfo(ip);
                    break;
                case 203:
                    Toast.makeText(FirmwareUpdateActivity.this, "SHA1相同", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        backIco = (ImageView) findViewById(R.id.back_icon);
        backIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.Deviceupdate));
        mFragMgr = getSupportFragmentManager();
        ip = getIntent().getStringExtra("find_device_ip");
        mac = getIntent().getStringExtra("find_device_mac");
        fetusCameraApp = (FetusCameraApp) getApplication();
        // One receiver handles three actions: the version reply, device state updates and the
        // system download-complete event.
        IntentFilter filter = new IntentFilter();
        filter.addAction("query_device_ver_info_reply");
        filter.addAction("send_device_temps");
        filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        registerReceiver(firmBroadcast, filter);
        showWait("正在获取设备信息，请稍后");
        isInfo = false;
        fetusCameraApp.FindDeviceVerInfo(ip);
        handler.sendEmptyMessageDelayed(201, 25000);
        handler.sendEmptyMessageDelayed(202, 5000);
        // Cleared while this activity exists and set back to true in onDestroy.
        ApkInstallReceiver.isDownloadAPK = false;
    }

    @Nullable
    private Fragment getFragmentByTag(String flag) {
        Fragment fragment = null;
        if (flag.equals(FLAG1)) {
            if (fragment1 == null)
                fragment1 = new Firm1Fragment();
            fragment = fragment1;
        } else if (flag.equals(FLAG2)) {
            if (fragment2 == null)
                fragment2 = new Firm2Fragment();
            fragment = fragment2;
        } else if (flag.equals(FLAG3)) {
            if (fragment3 == null)
                fragment3 = new Firm3Fragment();
            fragment = fragment3;
        } else if (flag.equals(FLAG4)) {
            if (fragment4 == null)
                fragment4 = new Firm4Fragment();
            fragment = fragment4;
        } else if (flag.equals(FLAG5)) {
            if (fragment5 == null)
                fragment5 = new Firm5Fragment();
            fragment = fragment5;
        } else if (flag.equals(FLAG6)) {
            if (fragment6 == null)
                fragment6 = new Firm6Fragment();
            fragment = fragment6;
        } else if (flag.equals(FLAG7)) {
            if (fragment7 == null)
                fragment7 = new Firm7Fragment();
            fragment = fragment7;
        } else if (flag.equals(FLAG8)) {
            if (fragment8 == null)
                fragment8 = new Firm8Fragment();
            fragment = fragment8;
        } else if (flag.equals(FLAG9)) {
        }
        return fragment;
    }

    public void hideBack() {
        backIco.setVisibility(View.GONE);
    }

    public void showBack() {
        backIco.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean is;
        // The back key is always consumed here, but it closes the activity only while the back
        // icon is visible. hideBack therefore also blocks hardware back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (backIco.getVisibility() == View.VISIBLE)
                finish();
            is = true;
        } else {
            is = super.onKeyDown(keyCode, event);
        }
        return is;
    }

    private BroadcastReceiver firmBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("query_device_ver_info_reply")) {
                if (!isInfo) {
                    isInfo = true;
                    handler.removeMessages(201);
                    handler.removeMessages(202);
                    verInfo = (VerInfo) intent.getSerializableExtra("VerInfo");
                    handler.sendEmptyMessage(1);
                }
            } else if (action.equals("send_device_temps")) {
                DeviceState state = (DeviceState) intent.getSerializableExtra("DeviceState");
                // Accepts state only from the device whose MAC came with the launching intent, and
                // only while the app reports a connection.
                if (state != null && fetusCameraApp.DeviceIsConnected() && state.mac.equals(mac)) {
                    FirmwareUpdateActivity.this.state = state;
                    if (fragment3 != null)
                        ((Firm3Fragment) fragment3).getBattery();
                }
            } else if (action.equals("android.intent.action.DOWNLOAD_COMPLETE")) {//下载完成
                isDownload = false;
                if (fragment5 != null)
                    ((Firm5Fragment) fragment5).setText("100%");
                Toast.makeText(FirmwareUpdateActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(2);
                // Assumes the download manager saved the file under downloadName in this app's
                // external Downloads directory.
                String LOCAL_ADDR = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                downloadPath = LOCAL_ADDR + "/" + downloadName;
                // Hashing reads the whole file, so it runs on a new thread rather than in
                // onReceive on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String sha1 = verifySHA1(downloadPath);
                        Log.i("DeviceUpdate", sha1);
                        Log.i("DeviceUpdate", downloadName);
                        // verifySHA1 returns "" when the file cannot be read, which fails this
                        // comparison and leads to failure code 101.
                        if (sha1.equals(verifyInfo.getMapInfo().get("hash-string").toString())) {
                            handler.sendEmptyMessage(203);
                            isSucces = false;
                            // Resets isSucces before this attempt, so a disconnect before a
                            // confirmed checksum counts as failure.
                            regroupFile = new RegroupFile(downloadPath, downloadName, record, callBack);
                            regroupFile.start();
                        } else {
                            downLoadHandler.sendEmptyMessage(101);
                        }
                    }
                }).start();
            }
        }
    };

    private RegroupFile.RegroupFileCallBack callBack = new RegroupFile.RegroupFileCallBack() {
        @Override
        public void regroupState(final boolean state, String path) {
            if (state) {
                downloadPath = path;
                sha1 = verifySHA1(path);
                deviceUpdate = new DeviceUpdate(ip, updateState);
                deviceUpdate.connect();
            } else {
                regroupFile.clearFile();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FirmwareUpdateActivity.this, "文件重组失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    private UpdateState updateState = new UpdateState() {
        @Override
        public void receive(String reply) {
        }

        @Override
        public void connect(String flag) {
            if ("connect".equals(flag)) {
                Log.i("DeviceUpdate", "sha1:" + sha1);
                String str1 = deviceUpdate.send("REQUEST_START_UPATING", true);
                if (str1 != null && "ACCEPT REQUEST_START_UPATING".equals(str1)) {
                    Log.i("DeviceUpdate", "收到数据" + str1);
                    String str2 = deviceUpdate.send("REQUEST_FILE_TRANSMISSION", true);
                    if (str2 != null && "ACCEPT REQUEST_FILE_TRANSMISSION".equals(str2)) {
                        Log.i("DeviceUpdate", "收到数据" + str2);
                        FileHeadInfo fileHeadInfo = new FileHeadInfo(downloadName, downloadPath, sha1, "ZIP");
                        deviceUpdate.sendByte(fileHeadInfo.stuct, false);
                        downLoadHandler.sendEmptyMessage(102);
                        String result = deviceUpdate.sendFile(fileHeadInfo.filePath, true);
                        if (result != null && result.contains("FILE_CHECKSUM")) {
                            if (result.contains("OK")) {
                                Log.i("DeviceUpdate", "文件发送成功");
                                // The completion notice is sent without waiting for a reply, and
                                // isSucces is set before disConnect so the disconnect branch sees
                                // success.
                                deviceUpdate.send("FILE_TRANSMISSION_COMPLETE", false);
                                Log.i("DeviceUpdate", "开始更新");
                                downLoadHandler.sendEmptyMessage(103);
                                isSucces = true;
                                deviceUpdate.disConnect();
                            } else {
                                Log.i("DeviceUpdate", "文件校验失败");
                                deviceUpdate.disConnect();
                            }
                        } else {
                            deviceUpdate.disConnect();
                        }
                    } else {
                        deviceUpdate.disConnect();
                    }
                } else {
                    deviceUpdate.disConnect();
                }
            } else if ("disconnect".equals(flag)) {
                if (!isSucces) {
                    downLoadHandler.sendEmptyMessage(101);
                    handler.sendEmptyMessage(5);
                }
                Log.i("DeviceUpdate", "disconnect:" + isSucces);
                if (regroupFile != null && isSucces) {
                    regroupFile.clearFile();
                    regroupFile = null;
                    handler.sendEmptyMessage(4);
                }
            }
        }

        @Override
        public void progress(int current, int total) {
            if (total > 0) {
                int progress = (int) (((float) current / (float) total) * 100);
                Log.i("DeviceUpdate", progress + "");
            }
        }
    };

    private class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver() {
            // Passing downLoadHandler to super makes onChange run on that handler's main looper.
            super(downLoadHandler);
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            // Each change notification schedules another task that starts immediately and repeats
            // every 2 seconds on the single executor thread.
            scheduledExecutorService.scheduleAtFixedRate(progressRunnable, 0, 2, TimeUnit.SECONDS);
        }
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * The observer is registered before the download starts, so the first provider changes trigger
     * polling.
     */
    public void downloadZip() {
        downloadObserver = new DownloadChangeObserver();
        getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), false, downloadObserver);
        isDownload = true;
        // The local name is the last path segment of the zip URL. Example: "a/b/fw.zip" gives
        // "fw.zip". This becomes downloadName and is used later to find the file.
        download(verifyInfo.zip, verifyInfo.zip.substring(verifyInfo.zip.lastIndexOf("/") + 1, verifyInfo.zip.length()));
    }

    private void updateProgress() {
        int[] bytesAndStatus = DownloadApk.getSchedule(FirmwareUpdateActivity.this);
        // getSchedule's three values are passed in order as bytes done (arg1), total (arg2) and a
        // third value carried as obj.
        downLoadHandler.sendMessage(downLoadHandler.obtainMessage(HANDLE_DOWNLOAD, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
    }

    private void download(String url, String name) {
        downloadName = name;
        // The request URL is Constant.download_firmware with the zip path and the stored user_id,
        // or an empty id if none is stored.
        DownloadApk.downloadApk2(this.getApplicationContext(), Constant.download_firmware + "?path=" + url + "&user_id=" + this.getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("user_id", ""), "设备更新", name);
    }

    public void checkVersion() {
        // Requires verifyInfo and verInfo to be set already. record is rebuilt from scratch on
        // each call.
        record.clear();
        boolean is = true;
        Map<String, String> map = verifyInfo.getMapInfo();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey().endsWith("-rev")) {
                Object obj = verInfo.data.get(entry.getKey());
                // Versions are compared with String.compareTo, which is lexicographic. Example:
                // "2.1" against device "2.0" is greater, so component "foo" is recorded with
                // verifyInfo's "foo" value. Keys the device does not report are skipped.
                if (obj != null && entry.getValue().compareTo(obj.toString()) > 0) {
                    is = false;
                    String temp = entry.getKey().replace("-rev", "");
                    record.put(temp, map.get(temp));
                }
            }
        }
        // The wait dialog is closed in both outcomes. The update screen FLAG2 opens only when at
        // least one component is newer.
        dimssWait();
        if (is) {
            Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        } else {
            showFragments(FLAG2, false);
        }
    }

    private String verifySHA1(String path) {
        // Any exception, such as a missing file, is logged and leaves the empty-string result. The
        // stream is closed in every case.
        String s = "";
        InputStream inputStream = null;
        try {
            File file = new File(path);
            inputStream = new FileInputStream(file);
            s = DigestUtils.sha1Hex(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(inputStream);
        }
        return s;
    }

    public void showWait(String content) {
        // Replaces the progressDialog field, so only the most recent dialog can be closed by
        // dimssWait. Back can cancel it; a touch outside cannot.
        progressDialog = new ProgressDialog(FirmwareUpdateActivity.this);
        progressDialog.setMessage(content);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void dimssWait() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so repeated calls do nothing.
        progressDialog = null;
    }

    public void showFragments(String tag, boolean needback) {// 显示指定碎片
        FragmentTransaction trans = mFragMgr.beginTransaction();
        // With needback the fragment is added on top and pushed onto the back stack. Otherwise it
        // replaces the container's content with no back entry.
        if (needback) {
            trans.add(R.id.fu_frame, getFragmentByTag(tag), tag);
            trans.addToBackStack(tag);
        } else {
            trans.replace(R.id.fu_frame, getFragmentByTag(tag), tag);
        }
        // Screen switches are posted from handlers and can arrive after the state is saved.
        // Committing while allowing state loss avoids the exception a normal commit would throw
        // then.
        trans.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout, retry and delayed screen messages so none runs against a
        // finished activity.
        handler.removeMessages(201);
        handler.removeMessages(202);
        handler.removeMessages(3);
        if (scheduledExecutorService != null)
            scheduledExecutorService.shutdownNow();
        unregisterReceiver(firmBroadcast);
        if (downloadObserver != null)
            getContentResolver().unregisterContentObserver(downloadObserver);
        ApkInstallReceiver.isDownloadAPK = true;
    }
}
