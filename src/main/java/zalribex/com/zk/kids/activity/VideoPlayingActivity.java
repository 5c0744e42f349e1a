/*
 * Shows the live ultrasound picture and records it as video (type 0), or loops a bundled clip
 * (type 1). In type 0, incoming frames are watermarked, drawn onto a SurfaceView and kept as the
 * latest frame. A once-a-second timer queues that frame into a RecorderVideo thread and posts a
 * tick to a Handler. On each tick the Handler updates the elapsed-time label, leaving out paused
 * intervals and the first mistime seconds. Leaving saves or abandons the recording, returns the
 * device to B mode and finishes. A registered FullVideoPlayActivity receives the same frames and
 * time text.
 */
package zalribex.com.zk.kids.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravolor.sdk.inter.RtstListerner;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.OdsAlgolManager;
import com.bravolor.sdk.manager.RtspManager;
import com.bravolor.sdk.rtspclient.media.RecorderVideo;
import com.bravolor.sdk.rtspclient.media.SaveImage;
import com.bravolor.sdk.rtspclient.rtsp.RtspClinet.Video.DataStream;

import java.util.Timer;
import java.util.TimerTask;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.entity.LoginFinish;
import zalribex.com.zk.kids.utils.MethodTool;
import zalribex.com.zk.kids.utils.WatermarkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayingActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, SurfaceHolder.Callback, RtstListerner, BravolorDeviceManager.ReceivingImageDataInterface {
    public static VideoPlayingActivity thisActivity;
    private VideoView videoview;
    private SurfaceView surfaceview;
    private SurfaceHolder surfaceHolder;
    private ImageView btn;
    private TextView time;
    /**
     * Fixed from the intent extra in onCreate and never changed; every type-0 branch needs the
     * timer and mythread, which exist only when this is 0.
     */
    private int type;//0->B模式相机  1-》视频播放
    private boolean isRunning = true;
    public Bitmap nowBitmap;
    public Matrix matrix;
    private float scale = 0;
    private float dx = 0, dy = 0;
    private RecorderVideo mythread;
    private boolean isBack = false;
    private ImageView voscreen, vokaishi, vosave, quanping;
    /**
     * Static and read on the timer's ticks, so toggling it with the start/pause button takes
     * effect on the next tick.
     */
    public static boolean ATVIDEO;//是否录制
    private SharedPreferences sharedPreferences;
    private Timer timer;
    /**
     * tmr1 is when the Handler first saw a pause, tmr3 is the total paused milliseconds, and first
     * is when recording first ticked; 0 means not yet started.
     */
    private long tmr1, tmr2, tmr3, first;
    private FullVideoPlayActivity fullActivity;
    private Bitmap water;
    /**
     * Whether the last tick saw recording on; a change in it marks the start or end of a pause.
     */
    public boolean chickState;
    private long current;
    /**
     * 录制计时开始前跳过的秒数
     */
    public int mistime;
    /**
     * Copy of the last time text shown, kept for readers outside this activity.
     */
    public String nowTime = "00:00:00";
    public boolean isAutoRotate;
    /**
     * Set once recording has started at any point; it decides whether leaving needs a confirmation
     * dialog.
     */
    public boolean isStartRecord = false;
    public Paint paint = new Paint();


    /**
     * Fires on a timer thread, so it only queues the frame to the recorder and sends message 1 for
     * the UI work. Ticks before the first frame arrives do nothing, so the clock does not start
     * until there is a picture.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Log.i("task", "TimerTask");
            if (RtspManager.getInstance().getBitmap() != null) {
                mythread.putQueue();
                handler.sendEmptyMessage(1);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Worked example: mistime 2, recording starts at t=0, pause from 4 s to 7 s,
                    // and a tick at 10 s. tmr3 = 3000, so i = (10000 - 0 - 3000)/1000 = 7 and the
                    // label shows 5 s. The paused span is measured from the tick that saw the
                    // pause, so it is only accurate to about one second.
                    if (ATVIDEO) {
                        if (!chickState) {
                            chickState = true;
                            // On the first tick there is no pause to account for, so first is
                            // still 0 and nothing is added to tmr3.
                            if (first != 0) {
                                tmr2 = System.currentTimeMillis() - tmr1;
                                tmr3 += tmr2;
                            }
                        }
                        if (first == 0) {
                            first = System.currentTimeMillis();
                            // The extra 100 ms keeps the first tick's difference positive; integer
                            // division still gives 0 seconds.
                            current = first + 100;
                        } else {
                            current = System.currentTimeMillis();
                        }
                        int i = (int) ((current - first - tmr3) / 1000);
                        // During the first mistime seconds the label stays at zero instead of
                        // going negative.
                        if (i < mistime)
                            time.setText(MethodTool.GetRecTime(0));
                        else
                            time.setText(MethodTool.GetRecTime(i - mistime));
                        nowTime = time.getText().toString();
                        if (fullActivity != null)
                            fullActivity.setTime(time.getText().toString());
                        Log.i("TimerTask-txt", i + "");
                    } else {
                        if (first != 0) {
                            if (chickState) {
                                chickState = false;
                                tmr1 = System.currentTimeMillis();
                            }
                        }
                    }
                    break;
                case 2:
                    // Sets the same stream flag that onCreate sets on entry.
                    DataStream.curpager = true;
                    break;
                case 3:
                    // Sent 2 s after onRestart forces portrait, so the sensor can rotate the
                    // screen again; onStop cancels it.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);//恢复系统默认方向
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置保持屏幕常亮
        setContentView(R.layout.activity_video_playing);
        // Defaults to 0 (recording mode) when the extra is missing.
        type = getIntent().getIntExtra("type", 0);
        sharedPreferences = getSharedPreferences("DeviceList", Context.MODE_PRIVATE);

        // Must run before the type-0 block because it creates timer and mythread, which the
        // schedule call below uses.
        InitView();

        if (type == 0) {
            water = BitmapFactory.decodeResource(getResources(), R.drawable.app_album_watermark);
            first = 0;
            // With auto-record on, recording starts at once, with a 2-second lead-in left off the
            // clock. Otherwise the save button stays disabled until the user first presses start.
            ATVIDEO = sharedPreferences.getBoolean("isautovideo", false);
            chickState = ATVIDEO;
            DataStream.curpager = true;
            if (ATVIDEO) {
                vokaishi.setImageResource(R.mipmap.zanting);
                mistime = 2;
                isStartRecord = true;
            } else {
                vokaishi.setImageResource(R.mipmap.kaishiluzhi);
                vosave.setImageResource(R.mipmap.endluzhi2);
                vosave.setEnabled(false);
                mistime = 0;
            }
            // First tick after 100 ms, then one every 1000 ms; the label and the recorder queue
            // both move at this rate.
            timer.schedule(task, 100, 1000);
        }

        EventBus.getDefault().register(this);//EventBus注册
        // Static reference read by the back handlers and onConfigurationChanged.
        thisActivity = this;

        RtspManager.getInstance().registerRtstListerner(this);
        BravolorDeviceManager.getInstance().registerReceivingImageDataInterface(this);

        // Byte frames from receiveByteBitmat are drawn into this GL view.
        OdsAlgolManager.getInstance().setGLES3View(findViewById(R.id.gles_vg));
    }

    @Override
    public void receiveImageBitmat(Bitmap bitmap) {
        // Stored so the timer task has a frame to queue and surfaceCreated can redraw the last
        // one.
        RtspManager.getInstance().setBitmap(bitmap);
        initBitmap(bitmap);
    }

    @Override
    public void receiveByteBitmat(byte[] jpgByte) {
        OdsAlgolManager.getInstance().drawBitmap(jpgByte);
    }

    @Override
    public void onReceiveBitmap(Bitmap bitmap, int type) {
        initBitmap(bitmap);
    }

    /**
     * Draws one frame and keeps it as nowBitmap for screenshots and the full-screen view. The fit
     * matrix is built only from the first frame that gets a canvas, then reused. Example: canvas
     * 1080×1920, bitmap 540×480 gives scale 2 and dy = (1920 − 960)/2 = 480, so the frame fills
     * the width and sits centred vertically. With no canvas the frame is still watermarked and
     * stored but not drawn. No frame yet (the surface can come first) locks and draws nothing.
     * Any exception drops that frame only.
     */
    private void initBitmap(Bitmap bitmap) {
        try {
            Log.i("TimerTask-run", System.currentTimeMillis() + "");
            if (bitmap == null) {
                return;
            }
            Canvas canvas = surfaceHolder.lockCanvas();
            if (matrix == null && canvas != null) {
                matrix = new Matrix();
                scale = (float) canvas.getWidth() / (float) bitmap.getWidth();
                matrix.setScale(scale, scale);
                dy = (canvas.getHeight() - (float) bitmap.getHeight() * scale) / 2;
                matrix.postTranslate(dx, dy);
            }
            nowBitmap = WatermarkUtils.createWaterMaskLeftBottom(VideoPlayingActivity.this, bitmap, water, 5, 5);
            if (fullActivity != null) {
                // Called after nowBitmap is updated, so the full-screen view picks up this frame
                // and not the one before it.
                fullActivity.setImage();
            }
            if (canvas != null) {
                canvas.drawBitmap(nowBitmap, matrix, paint);
                // Every canvas that was locked is posted here; a null canvas is never unlocked.
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the system auto-rotate setting; only the value 1 counts as on, and a missing setting
     * gives false.
     */
    public boolean getRotateState() {
        boolean isRotate = false;
        try {
            int state = Settings.System.getInt(
                    getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            Log.i("screenchange", "---------->" + state);
            if (state == 1) {
                isRotate = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isRotate;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When auto-rotate is on, turning the device to landscape opens the full-screen player
        // instead of re-laying out this screen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // （设备使用时切换横竖屏）横屏
            if (thisActivity.isAutoRotate)
                startActivity(new Intent(VideoPlayingActivity.this, FullVideoPlayActivity.class).putExtra("type", type));
        }
    }

    /**
     * Shows pause or start according to ATVIDEO, and enables the save button, which stays disabled
     * until recording is first started.
     */
    private void shwoState() {
        if (ATVIDEO) {
            vokaishi.setImageResource(R.mipmap.zanting);
        } else {
            vokaishi.setImageResource(R.mipmap.kaishiluzhi);
        }
        vosave.setImageResource(R.mipmap.endluzhi);
        vosave.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishActivity(LoginFinish login) {
        finish();
    }

    /**
     * 设置全屏界面，用于同步图像和录制时间
     */
    public void setFullActivity(FullVideoPlayActivity fullActivity) {
        this.fullActivity = fullActivity;
    }

    private void InitView() {
        surfaceview = findViewById(R.id.surfaceview);
        surfaceHolder = surfaceview.getHolder();
        surfaceHolder.addCallback(this);

        voscreen = findViewById(R.id.vo_screen);
        vokaishi = findViewById(R.id.vo_kaishiluzhi);
        vosave = findViewById(R.id.vo_savevideo);
        quanping = findViewById(R.id.quanping);
        quanping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With auto-rotate on, it only forces landscape, and onConfigurationChanged then
                // opens the full-screen player; otherwise that player is opened directly.
                if (isAutoRotate) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
                } else {
                    startActivity(new Intent(VideoPlayingActivity.this, FullVideoPlayActivity.class).putExtra("type", type));
                }
            }
        });
        if (type == 1) {
            vosave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(VideoPlayingActivity.this, VideoActivity.class).putExtra("type", type));
                    finish();
                }
            });
        } else {
            voscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveScreenshot(VideoPlayingActivity.this);
                }
            });
            vokaishi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isStartRecord = true;
                    // Only flips the shared flag; the Handler notices the change on its next tick
                    // and starts or ends a pause.
                    ATVIDEO = !ATVIDEO;
                    shwoState();
                }
            });
            vosave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same sequence as baocun: stop the timer before stopping the recorder so no
                    // frame is queued after quit.
                    if (type == 0) {
                        btn.setEnabled(false);
                        Log.i("TimerTask-stop", System.currentTimeMillis() + "");
                        timer.cancel();
                        mythread.quit(true);
                        mythread.interrupt();
                        toBMode();
                        startActivity(new Intent(VideoPlayingActivity.this, VideoActivity.class).putExtra("VideoPath", mythread.getVedioPath()));
                    } else {
                        startActivity(new Intent(VideoPlayingActivity.this, VideoActivity.class).putExtra("type", type));
                    }
                    finish();
                }
            });
        }
        ImageView blackbtn = findViewById(R.id.back_icon);
        blackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    // A recording that never started has nothing to lose, so it leaves at once.
                    // Otherwise only the positive button of a non-cancelable dialog abandons it.
                    if (!thisActivity.isStartRecord) {
                        stopPage();
                        finish();
                    } else {
                        new MaterialDialog.Builder(VideoPlayingActivity.this)
                                .canceledOnTouchOutside(false)
                                .content(getString(R.string.abandon_video_hiht))
                                .positiveText(getString(R.string.ensure_abandon))
                                .negativeText(getString(R.string.Cancel))
                                .onAny(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                        if (dialogAction != DialogAction.NEUTRAL) {
                                            if (dialogAction == DialogAction.POSITIVE) {
                                                //放弃录制并退出
                                                stopPage();
                                                finish();
                                            }
                                        }
                                    }
                                }).show();
                    }
                } else {
                    finish();
                }
            }
        });
        TextView tit = findViewById(R.id.title);
        tit.setText(getResources().getString(R.string.Video_play_Title));
        btn = findViewById(R.id.btn);
        if (type != 0) {
            videoview = findViewById(R.id.videoview);
            // Type 1 plays a clip bundled with the app and shows the VideoView in place of the
            // SurfaceView.
            videoview.setVideoURI(Uri.parse("android.resource://zalribex.com.zk.kids/2131230722"));
            videoview.setOnCompletionListener(this);
            videoview.setVisibility(View.VISIBLE);
            surfaceview.setVisibility(View.GONE);
            quanping.setPadding(0, 0, 30, 60);
        }
        time = findViewById(R.id.time);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    baocun();
                } else {
                    startActivity(new Intent(VideoPlayingActivity.this, VideoActivity.class).putExtra("type", type));
                    finish();
                }
            }
        });
        if (type == 0) {
            // The recorder thread runs for the whole type-0 session and is fed by the timer task
            // through putQueue.
            mythread = new RecorderVideo(this, R.drawable.app_album_watermark);
            mythread.start();
            // Daemon timer, so it cannot keep the process alive on its own.
            timer = new Timer(true);
        }
    }

    /**
     * Abandons the recording: quit(false), where saving passes true, after returning the device to
     * B mode and stopping the timer.
     */
    private void stopPage() {
        toBMode();
        isBack = true;
        timer.cancel();
        mythread.quit(false);
        mythread.interrupt();
    }

    /**
     * Saves the recording: disables the button against a second press, stops the timer, then stops
     * the recorder. It then opens VideoActivity with the recorder's output path.
     */
    public void baocun() {
        btn.setEnabled(false);
        Log.i("TimerTask-stop", System.currentTimeMillis() + "");
        timer.cancel();
        mythread.quit(true);
        mythread.interrupt();
        toBMode();
        startActivity(new Intent(VideoPlayingActivity.this, VideoActivity.class).putExtra("VideoPath", mythread.getVedioPath()));
        finish();
    }

    private void toBMode() {
        // The result callback is empty, so leaving the screen does not wait for or check the
        // device's answer.
        BravolorDeviceManager.getInstance().getUltrasoundContrl().toBModeReady(new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String operateStatus, boolean isSuccess) {

            }
        });
    }

    public void saveScreenshot(Context context) {
        SaveImage SaveInstance = SaveImage.getInstance();
        try {
            // The file name is the current time in milliseconds plus "_b", so each screenshot gets
            // a new name; the media scan broadcast makes it show up in the gallery.
            SaveInstance.sendBroadcastMediaScannerScanFile(VideoPlayingActivity.this, SaveImage.saveScreenshotBitmap(nowBitmap, "/" + System.currentTimeMillis() + "_b" + ".png"));
            Toast.makeText(context, getString(R.string.picture_saved1), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RtspManager.getInstance().unregisterRtstListerner(this);
        BravolorDeviceManager.getInstance().unregisterReceivingImageDataInterface(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //旋转屏幕监听
        isAutoRotate = getRotateState();
        if (type != 0) {
            videoview.resume();
            videoview.start();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the full-screen player always starts in portrait; if auto-rotate is on,
        // message 3 frees the orientation again 2 s later.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //重置为竖屏
        if (isAutoRotate) handler.sendEmptyMessageDelayed(3, 2000);
        // Refreshes the button icons in case the recording was toggled while away.
        if (isStartRecord) {
            shwoState();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops a pending orientation reset so it cannot fire on a stopped screen.
        handler.removeMessages(3);
    }

    //播放结束的回调
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Restarting on completion makes the type-1 clip loop.
        videoview.resume();
        videoview.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Redraws the last stored frame as soon as the surface exists, instead of leaving it blank
        // until the next frame arrives.
        initBitmap(RtspManager.getInstance().getBitmap());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Works the same as the on-screen back button; returning true stops the default back
        // handling from finishing without cleanup.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (type == 0) {
                if (!thisActivity.isStartRecord) {
                    stopPage();
                    finish();
                } else {
                    new MaterialDialog.Builder(this)
                            .canceledOnTouchOutside(false)
                            .content(getString(R.string.abandon_video_hiht))
                            .positiveText(getString(R.string.ensure_abandon))
                            .negativeText(getString(R.string.Cancel))
                            .onAny(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    if (dialogAction != DialogAction.NEUTRAL) {
                                        if (dialogAction == DialogAction.POSITIVE) {
                                            //放弃录制并退出
                                            stopPage();
                                            finish();
                                        }
                                    }
                                }
                            }).show();
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
