/*
 * Shows a full-screen entry screen with a login button and a trial-video button. On creation it
 * asks at runtime, with request code 107, for each listed permission not yet granted, and
 * registers on EventBus so that a posted LoginFinish closes the screen; onDestroy unregisters it.
 * Login opens phone or email login depending on the "is_phone_login" preference. The trial button
 * plays a video only when NetUtils reports a network. click remembers which action was waiting so
 * doPermissionAll can continue to it after the permission dialog answers.
 */
package zalribex.com.zk.kids.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.entity.LoginFinish;
import zalribex.com.zk.kids.module.album.ui.CustomVideoActivity;
import zalribex.com.zk.kids.utils.AppInfoUtils;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.NetUtils;
import zalribex.com.zk.kids.utils.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectLoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView Login, Taste;
    /**
     * Starts as true, which makes the login click open a login screen directly; when false, the
     * click goes through the permission request first.
     */
    private boolean isPermission = true;
    /**
     * Pending action for doPermissionAll: 1 is login, 2 opens CameraActivity, and 0 means nothing
     * is opened.
     */
    private int click = 0;


    /**
     * Entries such as INTERNET are normal permissions granted at install, so on API 23 and above
     * usually only the storage, location and camera entries reach the dialog.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.INTERNET,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.VIBRATE,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.activity_select_login);
        MyApplication.addActivity(this);
        Login = (TextView) findViewById(R.id.textview_login);
        Taste = (TextView) findViewById(R.id.textview_taste);
        Login.setOnClickListener(this);
        Taste.setOnClickListener(this);
        // The return value is ignored here; the user's answer arrives later in
        // onRequestPermissionsResult.
        isPermissionsAllGranted(107);
        EventBus.getDefault().register(this);
        AppInfoUtils.closeAndroidPDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishActivity(LoginFinish loginFinish) {
        finish();
    }

    /**
     * 申请动态权限
     *
     * @param requestCode 申请码
     */
    private boolean isPermissionsAllGranted(int requestCode) {
        // Below API 23 runtime checks do not exist, so it reports everything as granted without
        // asking.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        List<String> declinedPermissions = new ArrayList<>();
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                declinedPermissions.add(permissions[i]);
            }
        }
        int size = declinedPermissions.size();
        if (size == 0) {//已经同意所有权限，直接执行操作
            return true;
        } else {
            // Returns false right after asking; the outcome is delivered asynchronously through
            // onRequestPermissionsResult.
            this.requestPermissions(declinedPermissions.toArray(new String[size]),
                    requestCode);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array is ignored, so no pending navigation happens.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 107:
                doPermissionAll(permissions, grantResults);
                break;
        }

    }

    /**
     * 记录申请权限的结果，并按之前的点击跳转
     *
     * @param requestedPermissions the answered request's permissions, in the order of their results
     * @param grantResults 授权结果
     */
    private void doPermissionAll(String[] requestedPermissions, int[] grantResults) {
        int permslength = permissions.length;
        int grantlength = grantResults.length;
        if (permslength == 0 || grantlength == 0) {
            return;
        }
        //把申请的每个权限的结果存在一个map用来判断
        Map<String, Integer> perms = new HashMap<>();
        //用系统定义的常量 -1 初始化map （-1 是权限拒绝）
        for (String permission : permissions) {
            // Every entry is preset to PERMISSION_DENIED before the received results are copied
            // over it.
            perms.put(permission, PackageManager.PERMISSION_DENIED);
        }
        //存入结果
        for (int i = 0; i < grantlength && i < requestedPermissions.length; i++) {
            perms.put(requestedPermissions[i], grantResults[i]);
            int gresult = perms.get(requestedPermissions[i]);
            Log.d("Debug", "权限：" + requestedPermissions[i] + "-->" + grantResults[i]);
        }
        // Where to go next depends only on click, not on whether any permission was granted.
        if (click == 1) {
            if (SPUtil.getBoolean(this, "is_phone_login", false)) {
                startActivity(new Intent(this, LoginPhoneActivity.class));
            } else {
                startActivity(new Intent(this, LoginEmailActivity.class));
            }
        } else if (click == 2) {
            startActivity(new Intent(this, CameraActivity.class));
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textview_login:
                if (isPermission) {
                    if (SPUtil.getBoolean(this, "is_phone_login", false)) {
                        startActivity(new Intent(this, LoginPhoneActivity.class));
                    } else {
                        startActivity(new Intent(this, LoginEmailActivity.class));
                    }
                } else {
                    click = 1;
                    isPermission = true;
                    // If everything is already granted, this path always opens email login,
                    // whatever "is_phone_login" holds.
                    if (isPermissionsAllGranted(107)) {
                        startActivity(new Intent(this, LoginEmailActivity.class));
                    }
                }
                break;
            case R.id.textview_taste:
                if (NetUtils.isNetwork(mContext)) {
                    Intent intent = new Intent(mContext, CustomVideoActivity.class);
                    // The player receives a horizontal flag and the fixed video URL from Constant.
                    intent.putExtra("setting_horizontal", true);
                    intent.putExtra("video_url", Constant.sVIDEO_USER_EXPERIENCE_URL);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    Toast.makeText(mContext, getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus no longer holds this finished activity.
        EventBus.getDefault().unregister(this);
    }
}
