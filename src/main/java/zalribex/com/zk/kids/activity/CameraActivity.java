/*
 * Camera-mode screen that loops a bundled raw video in a VideoView and lets the user switch
 * between photo mode and video mode, with the choice held in the type field. The center button
 * checks storage permission. With it, photo mode opens BeautifyActivity and video mode opens
 * VideoPlayingActivity. Without it, storage and camera permissions are both requested and doNext
 * handles the answer. When the intent carried "goldId", the back button posts a sticky
 * CustomerInfo event built from the intent's start time and the current time, then finishes. The
 * help button opens a popup that switches among head, hand and foot pictures while the activity
 * window is dimmed.
 */
package zalribex.com.zk.kids.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Observable;
import java.util.Observer;

import zalribex.com.zk.kids.entity.CustomerInfo;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Preferences;

import org.greenrobot.eventbus.EventBus;

public class CameraActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener, SurfaceHolder.Callback, Observer {
    private VideoView  videoView;
    private TextView title,title2;
    private ImageView title_left,title_right,bottom_left,bottom_center;
    private boolean type=true;  // true 为拍照 false   为 录制 默认拍照
    private PopupWindow window;
    /**
     * Holds the "goldId" extra. It stays null when the extra is absent, and then the back button
     * posts no event.
     */
    private String  godId;
    /**
     * Parsed from the "startTime" string extra only when goldId is present. The caller must then
     * send startTime as decimal digits, because Long.valueOf throws NumberFormatException on null
     * or non-numeric text.
     */
    private Long startTie;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature request has to come before setContentView, or the framework rejects
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera);
        initView();
    }
    private void initView() {
        Intent intent=getIntent();
        if (intent.getStringExtra("goldId")!=null){
            godId = intent.getStringExtra("goldId");
            startTie=Long.valueOf(intent.getStringExtra("startTime"));
        }
        title_left= (ImageView) findViewById(R.id.title_left);
        title_right= (ImageView) findViewById(R.id.title_right);
        bottom_left= (ImageView) findViewById(R.id.bottom_left);
        bottom_center= (ImageView) findViewById(R.id.bottom_center);
        bottom_center.setSelected(true);
        title_left.setOnClickListener(this);
        title_right.setOnClickListener(this);
        bottom_left.setOnClickListener(this);
        bottom_center.setOnClickListener(this);
        title= (TextView) findViewById(R.id.title);
        title2 = (TextView) findViewById(R.id.title2);
        videoView = (VideoView) findViewById(R.id.video_view);
        // An android.resource URI names the package and then the raw resource id. The package in
        // the string has to match the app's own package; otherwise the video cannot be opened and
        // onError is called.
        videoView.setVideoURI(Uri.parse("android.resource://zalribex.com.zk.kids/" + R.raw.red));
        // The completion listener restarts playback, which makes the clip loop. The error listener
        // absorbs playback errors.
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repaints the icons and titles from type, so the chosen mode is shown again on return
        // from a screen launched by the center button.
        if (type){
            bottom_left.setImageResource(R.drawable.camera_select2);
            bottom_center.setImageResource(R.drawable.camera_select1);
            title.setText(getResources().getString(R.string.Photograph_Mode));
            title2.setText(getResources().getString(R.string.Ready_to_take_photo));
        }else {
            bottom_left.setImageResource(R.drawable.camera_select1);
            bottom_center.setImageResource(R.drawable.camera_select2);
            title.setText(getResources().getString(R.string.Video_Mode));
            title2.setText(getResources().getString(R.string.Ready_to_record_video));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After the activity has been stopped, playback is resumed and restarted here so the loop
        // runs again.
        videoView.resume();
        videoView.start();
    }

    @Override
    public void update(Observable observable, Object o) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_left:
                // The event is built only when goldId was passed in. End and create times are read
                // at the moment of the tap. Because postSticky keeps the event, a subscriber that
                // registers after this screen finishes still receives it.
                if (godId!=null&&godId.length()>0){
                    CustomerInfo info=new CustomerInfo();
                    info.setStart_time(startTie);
                    info.setEnd_time(System.currentTimeMillis());
                    info.setU_id(godId);
                    info.setOperation_id(Preferences.getOpen_id());
                    info.setTotal_time(1491888804000L);
                    info.setId("20170411013324888");
                    info.setCreate_time(System.currentTimeMillis());
                    EventBus.getDefault().postSticky(info);
                }
                finish();
                break;
            case R.id.title_right:
                showpop_help(view);
                break;
            case R.id.bottom_left:
                // Each tap swaps the two icon resources and the two texts and flips type.
                // bottom_center stays selected in both modes.
                if (type){
                    bottom_left.setImageResource(R.drawable.camera_select1);
                    bottom_center.setImageResource(R.drawable.camera_select2);
                    title.setText(getResources().getString(R.string.Video_Mode));
                    title2.setText(getResources().getString(R.string.Ready_to_record_video));
                    type=false;
                }else {
                    bottom_left.setImageResource(R.drawable.camera_select2);
                    bottom_center.setImageResource(R.drawable.camera_select1);
                    title.setText(getResources().getString(R.string.Photograph_Mode));
                    title2.setText(getResources().getString(R.string.Ready_to_take_photo));
                    type=true;
                }
                bottom_center.setSelected(true);
                break;
            case R.id.bottom_center:
                // Only storage permission is tested. When it is missing, camera permission is
                // requested along with it under request code 120, which doNext matches.
                if (ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] requstCodes = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(CameraActivity.this, requstCodes, 120);
                } else {
                    //已经获取到权限
                    if (type){
                        // Photo mode passes an empty "name" extra; video mode passes type 1.
                        startActivity(new Intent(this,BeautifyActivity.class).putExtra("name",""));
                    }else {
                        startActivity(new Intent(this,VideoPlayingActivity.class).putExtra("type",1));
                    }
                }
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }
    /**
     * 请求权限，错误时的反馈动作设定
     *
     * @param requestCode  权限请求码
     * @param grantResults 请求的结果
     */
    private void doNext(int requestCode, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == 120) {
            // Only the first result, storage, is checked; a denied camera permission still counts
            // as granted. An empty result array, as from a cancelled request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After a grant, only video mode moves on. It opens VideoPlayingActivity without
                // the type extra that the center button passes, and photo mode waits for another
                // tap. A denial closes this whole screen.
                if (!type){
                    startActivity(new Intent(this,VideoPlayingActivity.class));
                }
            } else {
                //拒绝授予权限
                finish();
            }
        }
    }
    /*播放完毕监听*/
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Restarting at each completion keeps the clip looping for as long as the screen is open.
        videoView.resume();
        videoView.start();
    }
    /*播放失败监听*/
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so VideoView shows no error dialog and does
        // not go on to call onCompletion.
        videoView.resume();
        return true;
    }

    /**
     * Builds and shows the help popup. Each of the three buttons marks its own icon as selected
     * and the other two as unselected, then swaps the title and picture. Cancel dismisses through
     * the window field; that field is assigned later in this method, but before the popup can
     * receive any click.
     */
    private void showpop_help(View v) {
        // 一个自定义的布局，作为显示的内容
        View exit_view = LayoutInflater.from(this).inflate(R.layout.popwindow_take_photo_help,
                null);
        final ImageView btn1 = (ImageView) exit_view.findViewById(R.id.btn1);
        final ImageView btn2 = (ImageView) exit_view.findViewById(R.id.btn2);
        final ImageView btn3 = (ImageView) exit_view.findViewById(R.id.btn3);
        final ImageView img = (ImageView) exit_view.findViewById(R.id.img);
        final ImageView cancel = (ImageView) exit_view.findViewById(R.id.cancel);
        final TextView title= (TextView) exit_view.findViewById(R.id.title);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn1.setImageResource(R.mipmap.ic_head_select);
                btn2.setImageResource(R.mipmap.ic_hand_no);
                btn3.setImageResource(R.mipmap.ic_foot_no);
                title.setText("看宝宝的头?");
                img.setImageResource(R.mipmap.img_watch_head);
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn1.setImageResource(R.mipmap.ic_head_no);
                btn2.setImageResource(R.mipmap.ic_hand_select);
                btn3.setImageResource(R.mipmap.ic_foot_no);
                title.setText("看宝宝的手?");
                img.setImageResource(R.mipmap.img_watch_hand);
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn1.setImageResource(R.mipmap.ic_head_no);
                btn2.setImageResource(R.mipmap.ic_hand_no);
                btn3.setImageResource(R.mipmap.ic_foot_select);
                title.setText("看宝宝的脚?");
                img.setImageResource(R.mipmap.img_watch_foot);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               window.dismiss();
            }
        });
        // 创建一个PopupWindow
        // 参数2,3：指明popupwindow的宽度和高度
        window = new PopupWindow(exit_view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 设置背景颜色
        ColorDrawable cd = new ColorDrawable(0x000000);
        // This background is replaced by the BitmapDrawable set a few lines below, so only that
        // later drawable is used.
        window.setBackgroundDrawable(cd);
        // Lowers the whole activity window to 0.4 alpha while the popup is up; the second dismiss
        // listener below sets it back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f; //0.0-1.0
        getWindow().setAttributes(lp);
        // 设置可以获取焦点
        window.setFocusable(true);
        // 设置不可触摸弹出框以外的区域
        window.setOutsideTouchable(false);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Returning false lets every touch go on to the popup's normal handling.
        window.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // A PopupWindow keeps a single dismiss listener, so this one replaces the empty listener
        // above. It restores full window opacity however the popup closes, from the cancel button
        // or the back key.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f; //0.0-1.0
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
    /**
     * 判断是否连接摄像头wifi
     *
     * @return true or false;
     */
    private boolean getWifiStatus() {
        boolean isCanUse = true;
        String wifiId;

        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info != null) {
            wifiId = info.getSSID();
        } else {
            wifiId = null;
        }
        System.out.println("wifiId= " + wifiId);
        if (wifiId.contains("bravolor") || wifiId.contains("Maiago") || wifiId.contains("Maiago")) {
            isCanUse = true;
        } else {
            isCanUse = false;
            new android.app.AlertDialog.Builder(this)
                    .setTitle(" ")
                    .setMessage("Please select the correct WIFI")
                    .setPositiveButton("OK", null);
        }
        return isCanUse;
    }

}
