/*
 * Shows the live image stream from MainActivity's RTSP client on a SurfaceView, lets the user
 * switch between photo and video mode, and asks the device over TCP to switch to 3D or 4D before
 * opening BeautifyActivity or VideoPlayingActivity. A background worker thread pulls frames, draws
 * them while DataStream.imageType is 1, and calls imageChange, which posts message 4 once the
 * stream reaches the image type stored in myImage. Device status strings reach onStatus through
 * MainActivity's listener, and the Handler turns them into dialog, timeout and navigation steps.
 * The static fields m, curpager, isAbnormal and bitmap carry state beyond one instance of this
 * fragment.
 */
package zalribex.com.zk.kids.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import zalribex.com.zk.kids.activity.BeautifyActivity;
import zalribex.com.zk.kids.activity.MainActivity;
import zalribex.com.zk.kids.activity.VideoPlayingActivity;
import zalribex.com.zk.kids.adapter.GuangGaoPagerAdapter;
import zalribex.com.zk.kids.R;
import zalribex.ultrasoundscanner.media.RecorderVideo;
import zalribex.ultrasoundscanner.rtsp.RtspClinet.Video.DataStream;
import zalribex.ultrasoundscanner.rtsp.TcpClient;

/**
 * Of the listener interfaces, the MediaPlayer, SurfaceHolder and Observer callbacks have empty
 * bodies (onError returns true, which marks the error handled). The real work is in onClick,
 * onStatus and the Handler.
 */
public class CameraFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener, SurfaceHolder.Callback, Observer, MainActivity.OnStatusListener {

    private MainActivity mainActivity;
    private RecorderVideo recorder;
    private Boolean connected = false, recording = false;
    private TextView title, title2;
    private String url = "rtsp://10.0.0.1/test.mgt";
    private ImageView title_left, title_right;
    /**
     * Holds the latest frame, written by the worker thread. It is cleared to null when the stream
     * ends, and it is replaced by a default resource image when a mode change times out.
     */
    public static Bitmap bitmap = null;//全局图像
    private ImageView bottom_left, bottom_center;//底部按钮图标
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by stopUpdateThread when it stops while this screen is still shown. Once it is true,
     * onStatus drops every status except DISCONNECT.
     */
    public static boolean isAbnormal = false;//是否断开
    private boolean isVedio = false;
    private boolean isAuto = false;
    /**
     * True while the fragment is resumed. onStop leaves it true when the fragment is hidden by
     * VideoPlayingActivity (isVedio).
     */
    public static boolean curpager = false;//页面是否切换
    /**
     * Static memory of the mode across instances: 1 means photo mode and any other value means
     * video mode. It is saved from type in onStop and restored in onResume, in the title_left
     * click handler and on MODELCHANGE.
     */
    public static int m;
    /**
     * Written from device status: 0 no device, 1 connected, 2 after ModelToB, 3 after ModelTo3D, 4
     * after ModelTo4D.
     */
    private int curModel = 0;
    /**
     * true is photo mode and false is video mode. It drives the button icons, the titles and which
     * activity opens after a mode switch.
     */
    private boolean type = true;
    private SharedPreferences sharedPreferences;
    private SharedPreferences shared;

    private boolean isClickF = false;
    /**
     * isClick3 and isClick4 mark a 3D or 4D switch that the user started with bottom_center. When
     * one is set, the matching status in onStatus skips the device-initiated path, because the
     * click already armed the timeout and showed the dialog.
     */
    private boolean isClick4 = false;
    private boolean isClick3 = false;


    /**
     * The query dialog covers the first status query. The model dialog covers a pending 3D or 4D
     * switch.
     */
    private ProgressDialog query;
    private ProgressDialog model;
    private ProgressDialog bpg;
    private PopupWindow window;
    /**
     * When true, the worker thread skips its teardown (clearing the surface, shutting the client
     * and posting DISCONNECT), and stopUpdateThread does not set isAbnormal.
     */
    private boolean isBack = false;//是否在其他界面
    /**
     * Pending-switch flag. Messages 1 and 4 each check it and clear it, so the next activity opens
     * at most once for each switch.
     */
    private boolean modelChange = false;
    /**
     * Both timeouts are passed to sendEmptyMessageDelayed in milliseconds, so 200000 means 200
     * seconds before message 1 or message 3 fires.
     */
    private int modelOutTime = 200000;
    private int queryOutTime = 200000;
    /**
     * The image type that the worker waits for, with 0 meaning none. It is 2 after a 3D or 4D
     * request and 1 after the recovery broadcast.
     */
    private int myImage = 0;
    private CameraReceiver cameraReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // fragment lifetime and not only while it is visible.
        IntentFilter intentFilter = new IntentFilter();//动态注册广播
        intentFilter.addAction("ModelToBModel");
        cameraReceiver = new CameraReceiver();
        // The broadcast comes from this app's BeautifyActivity alone, so it goes through the
        // app-local broadcast manager, which other apps cannot send to.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cameraReceiver, intentFilter);

        sharedPreferences = getActivity().getSharedPreferences("DeviceList", Context.MODE_PRIVATE);
        mainActivity = ((MainActivity) getActivity());
        shared = mainActivity.settshared;
        // The first model value depends only on whether MainActivity reports a connected device
        // when the fragment is created.
        if (mainActivity.fetusCamera.DeviceIsConnected()) {
            curModel = 0;
        } else {
            curModel = 1;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        InitView(view);
        return view;
    }

    /**
     * Shows the query dialog, arms message 3 as a 200 s timeout and then sends the query. A
     * ModelToB, ModelTo3D or ModelTo4D status sends message 2, which cancels message 3 and closes
     * the dialog. isAuto makes message 2 show a success toast only for this first query.
     */
    private void initData() {//首次打开查询状态
        if (mainActivity.fetusCamera.DeviceIsConnected()) {
            isAuto = true;
            loadingQuery("正在查询设备状态...");
            handler.sendEmptyMessageDelayed(3, queryOutTime);
            queryAll();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity.tabHost_gone(true);
        mainActivity.setStatusLintener(this);
        // TcpClient.currentModel is compared to 2, the same value that ModelToB puts into
        // curModel.
        if (TcpClient.currentModel != 2) {//是否在B超界面
            initData();
        }
    }

    /**
     * Registers this fragment as the SurfaceHolder callback, but those callbacks have empty
     * bodies. The worker draws through lockCanvas whether or not the surface is ready, and it
     * skips a frame when the canvas is null.
     */
    private void InitView(View view) {
        title_left = (ImageView) view.findViewById(R.id.title_left);
        title_right = (ImageView) view.findViewById(R.id.title_right);
        bottom_left = (ImageView) view.findViewById(R.id.bottom_left);
        bottom_center = (ImageView) view.findViewById(R.id.bottom_center);
        bottom_center.setSelected(true);
        title_left.setOnClickListener(this);
        title_right.setOnClickListener(this);
        bottom_left.setOnClickListener(this);
        bottom_center.setOnClickListener(this);
        title = (TextView) view.findViewById(R.id.title);
        title2 = (TextView) view.findViewById(R.id.title2);
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears the flags that onStop and the video launch set, and it starts a fresh
        // worker. The worker is paired with stopUpdateThread in onStop.
        isVedio = false;
        curpager = true;
        isBack = false;
        mainActivity.onvideolistener = null;
        startUpdateThread();
        // Restores the mode saved in onStop. For example, m == 1 gives photo mode and the photo
        // icons and titles below.
        if (m == 1) {
            type = true;
        } else {
            type = false;
        }
        if (type) {
            bottom_left.setImageResource(R.drawable.camera_select2);
            bottom_center.setImageResource(R.drawable.camera_select1);
            title.setText(getResources().getString(R.string.Photograph_Mode));
            title2.setText(getResources().getString(R.string.Ready_to_take_photo));
        } else {
            bottom_left.setImageResource(R.drawable.camera_select1);
            bottom_center.setImageResource(R.drawable.camera_select2);
            title.setText(getResources().getString(R.string.Video_Mode));
            title2.setText(getResources().getString(R.string.Ready_to_record_video));
        }
        // If the stream is already back at image type 1 when the fragment returns, the recovery
        // wait is over. The pending timeout is cancelled and the model dialog is closed here
        // instead of waiting for message 1.
        if (DataStream.imageType == 1) {
            handler.removeMessages(1);
            if (model != null && model.isShowing()) {
                model.dismiss();
                model = null;
            }
        }
    }

    /**
     * Both fields are volatile because the main thread writes them and the worker thread reads
     * them.
     */
    private volatile Boolean isRuning;
    private volatile Thread updateThread;

    /**
     * A worker counts as current while updateThread still points to it. A null field also counts,
     * so after stopUpdateThread clears the field, the old loop leaves only through isRuning going
     * false. For example, if resume starts worker B before worker A checks again, A sees B in the
     * field, exits and skips its teardown.
     */
    private boolean isCurrentWorker() {
        Thread current = updateThread;
        return current == null || current == Thread.currentThread();
    }

    /**
     * Each call replaces updateThread. A previous worker stops at its next isCurrentWorker check,
     * even though the new worker sets isRuning back to true.
     */
    public void startUpdateThread() {
        updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                isRuning = true;
                Matrix matrix = new Matrix();
                // The scale comes from the canvas width over a fixed 640, not from the bitmap
                // width. For example, a 1080-wide canvas gives scale 1.6875 and an x offset of
                // (1080 − 640·1.6875)/2 = 0. The y offset centres bitmap height × scale in the
                // canvas height.
                int picw = 640;
                Paint paint = new Paint();
                while (isRuning && isCurrentWorker()) {
                    // Setting isRuning false and continuing ends the loop at the next condition
                    // check. The teardown below then runs if the fragment is still shown.
                    if (mainActivity.RtspClient == null) {
                        isRuning = false;
                        continue;
                    }
                    try {
                        bitmap = mainActivity.RtspClient.getImage();
                    } catch (Exception e) {
                        Log.e("startUpdateThread", "强行中断线程");
                        continue;
                    }
                    if (bitmap != null) {
                        // Frames of any other image type are fetched but not drawn. imageChange
                        // still runs on every round, so the wait for myImage keeps being checked.
                        if (DataStream.imageType == 1) {
                            Canvas canvas = surfaceHolder.lockCanvas();
                            if (canvas != null) {
                                float scale = (float) canvas.getWidth() / picw;
                                matrix.setScale(scale, scale);
                                matrix.postTranslate((canvas.getWidth() - picw * scale) / 2, (canvas.getHeight() - bitmap.getHeight() * scale) / 2);
                                canvas.drawBitmap(bitmap, matrix, paint);
                                surfaceHolder.unlockCanvasAndPost(canvas);
                            }
                        }
                    } else {
                        // A null frame ends the stream the same way as a missing client.
                        isRuning = false;
                    }
                    // Runs on the worker thread. imageChange reaches the main thread only through
                    // the Handler message it sends.
                    imageChange();
                }
                // Teardown runs only when the loop ended on its own while this screen is shown and
                // this worker is still current. It clears the surface, shuts down the shared
                // client, drops the frame and reports DISCONNECT.
                if (!isBack && isCurrentWorker()) {//不在其他界面
                    clearScrean();
                    if (mainActivity.RtspClient != null) {
                        mainActivity.RtspClient.shutdown();
                        mainActivity.RtspClient = null;
                    }
                    bitmap = null;
                    // This is posted from the worker thread to the main thread. DISCONNECT is
                    // still accepted after isAbnormal is set.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onStatus("DISCONNECT");
                        }
                    });
                }
            }
        });
        updateThread.start();
    }

    /**
     * Compares the wanted type with the stream's current type. For example, after a photo click
     * myImage is 2. When the stream reports type 2, myImage goes back to 0 and message 4 closes
     * the dialog and opens BeautifyActivity. The reset to 0 stops the same match from sending
     * message 4 again.
     */
    public void imageChange() {//图像类型切换到目标类型后处理
        if (myImage == DataStream.imageType) {
            myImage = 0;
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Drawing a paint with the CLEAR transfer mode sets every pixel of the canvas to transparent,
     * which erases the last frame.
     */
    private void clearScrean() {
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            Paint clipPaint = new Paint();
            clipPaint.setAntiAlias(true);
            clipPaint.setStyle(Paint.Style.STROKE);
            clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(clipPaint);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // While VideoPlayingActivity covers the screen, curpager stays true.
        if (!isVedio) {
            curpager = false;
        }
        if (type) {
            m = 1;
        } else {
            m = 0;
        }
        // isBack is set before stopUpdateThread, so that leaving the screen neither flags
        // isAbnormal nor lets the worker post DISCONNECT.
        isBack = true;
        stopUpdateThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isBack = true;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cameraReceiver);
    }

    /**
     * Stops MainActivity's periodic status query, ends the loop and interrupts the worker.
     * isAbnormal is set only when this is called while the screen is still shown, as on ACCIDENT.
     */
    public void stopUpdateThread() {
        mainActivity.stopQueryAllState();
        if (!isBack) {
            isAbnormal = true;
        }
        isRuning = false;
        if (updateThread != null) {
            updateThread.interrupt();
            updateThread = null;
        }
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Goes back to tab 0. It stops the worker with isBack set, so no DISCONNECT is posted,
            // and it detaches the status listener so onStatus no longer runs for this fragment.
            case R.id.title_left:
                mainActivity.setSelectItem(0);
                mainActivity.tabHost_gone(false);
                isBack = true;
                stopUpdateThread();
                mainActivity.setStatusLintener(null);
                // Without a device, the mode toggle was only visual, so type goes back to the
                // saved value m.
                if (!mainActivity.fetusCamera.DeviceIsConnected()) {
                    if (m == 1) {
                        type = true;
                    } else {
                        type = false;
                    }
                }
                break;
            case R.id.title_right:
                showpop_help(view);
                break;
            case R.id.bottom_left:
                // The icons and titles toggle even with no device. A mode command is sent only
                // when a device is connected.
                if (type) {//拍照模式
                    bottom_left.setImageResource(R.drawable.camera_select1);
                    bottom_center.setImageResource(R.drawable.camera_select2);
                    title.setText(getResources().getString(R.string.Video_Mode));
                    title2.setText(getResources().getString(R.string.Ready_to_record_video));
                    type = false;
                    if (mainActivity.fetusCamera.DeviceIsConnected()) {
                        vedioModel();
                    }
                } else {//录像模式
                    bottom_left.setImageResource(R.drawable.camera_select2);
                    bottom_center.setImageResource(R.drawable.camera_select1);
                    title.setText(getResources().getString(R.string.Photograph_Mode));
                    title2.setText(getResources().getString(R.string.Ready_to_take_photo));
                    type = true;
                    if (mainActivity.fetusCamera.DeviceIsConnected()) {
                        imageModel();
                    }
                }
                break;
            case R.id.bottom_center:
                // The 120 request code is handled in doNext, which checks only the first result
                // (storage). If it is granted, doNext opens VideoPlayingActivity directly. If it
                // is refused, it finishes the host activity.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//判断权限，防止崩溃
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 120);
                    return;
                }
                if (mainActivity.fetusCamera.DeviceIsConnected()) {
                    if (type) {//拍照
                        // isClick3 tells onStatus that the coming ModelTo3D reply answers this
                        // click. The click arms message 1 as a 200 s timeout, waits for image type
                        // 2 and sends the 3D command.
                        isClick3 = true;
                        modelChange = true;
                        loadingModel(getResourceString(R.string.dealing_image));
                        handler.sendEmptyMessageDelayed(1, modelOutTime);
                        myImage = 2;
                        cut3D();
                    } else {//录
                        // The same flow as the photo branch, using isClick4, ModelTo4D and the 4D
                        // command. Once the stream reaches type 2, VideoPlayingActivity opens.
                        isClick4 = true;
                        modelChange = true;
                        loadingModel(getResourceString(R.string.dealing_image));
                        handler.sendEmptyMessageDelayed(1, modelOutTime);
                        myImage = 2;
                        cut4D();
                    }
                } else {
                    Toast.makeText(getActivity(), "没有设备连接", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Dismisses a dialog still on screen before replacing it, so repeated calls do not stack query
     * dialogs. Back can cancel the dialog, but touching outside cannot.
     */
    public void loadingQuery(String message) {
        if (query != null && query.isShowing()) {
            query.dismiss();
        }
        query = new ProgressDialog(getActivity());
        query.setMessage(message);
        query.setCanceledOnTouchOutside(false);
        query.setCancelable(true);
        query.show();
    }

    /**
     * The same replace-and-show pattern as loadingQuery, for the mode-switch wait.
     */
    public void loadingModel(String message) {
        if (model != null && model.isShowing()) {
            model.dismiss();
        }
        model = new ProgressDialog(getActivity());
        model.setMessage(message);
        model.setCanceledOnTouchOutside(false);
        model.setCancelable(true);
        model.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * Any request code other than 120 is ignored. An empty result array counts as refused and
     * finishes the activity.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == 120) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isVedio = true;
                startActivity(new Intent(getActivity(), VideoPlayingActivity.class));
            }else{
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        return true;
    }

    /**
     * Builds a three-page help pager. The page-change listener and the three buttons set the same
     * highlight and title, so swiping and tapping stay in sync.
     */
    private void showpop_help(View v) {//弹出使用说明界面
        View exit_view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_take_photo_help, null);
        ImageView btn1 = (ImageView) exit_view.findViewById(R.id.btn1);
        ImageView btn2 = (ImageView) exit_view.findViewById(R.id.btn2);
        ImageView btn3 = (ImageView) exit_view.findViewById(R.id.btn3);
        ViewPager viewPager = (ViewPager) exit_view.findViewById(R.id.image_viewpager);
        ImageView cancel = (ImageView) exit_view.findViewById(R.id.cancel);
        TextView title = (TextView) exit_view.findViewById(R.id.title);
        ArrayList<ImageView> imageList = new ArrayList<>();
        ImageView image1 = new ImageView(getActivity());
        // localLanguge returns 1 only for the zh-CN locale. Every other locale gets the _en
        // images.
        if (localLanguge() == 1) {
            image1.setImageResource(R.mipmap.img_watch_head);
        } else {
            image1.setImageResource(R.mipmap.img_watch_head_en);
        }
        // -1 is MATCH_PARENT in both dimensions, and FIT_XY stretches each image to fill the page.
        image1.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        image1.setScaleType(ImageView.ScaleType.FIT_XY);
        imageList.add(image1);
        ImageView image2 = new ImageView(getActivity());
        if (localLanguge() == 1) {
            image2.setImageResource(R.mipmap.img_watch_hand);
        } else {
            image2.setImageResource(R.mipmap.img_watch_hand_en);
        }
        image2.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        image2.setScaleType(ImageView.ScaleType.FIT_XY);
        imageList.add(image2);
        ImageView image3 = new ImageView(getActivity());
        if (localLanguge() == 1) {
            image3.setImageResource(R.mipmap.img_watch_foot);
        } else {
            image3.setImageResource(R.mipmap.img_watch_foot_en);
        }
        image3.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        image3.setScaleType(ImageView.ScaleType.FIT_XY);
        imageList.add(image3);
        GuangGaoPagerAdapter adapter = new GuangGaoPagerAdapter(imageList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        btn1.setImageResource(R.mipmap.ic_head_select);
                        btn2.setImageResource(R.mipmap.ic_hand_no);
                        btn3.setImageResource(R.mipmap.ic_foot_no);
                        title.setText(getResourceString(R.string.look_face));
                        break;
                    case 1:
                        btn1.setImageResource(R.mipmap.ic_head_no);
                        btn2.setImageResource(R.mipmap.ic_hand_select);
                        btn3.setImageResource(R.mipmap.ic_foot_no);
                        title.setText(getResourceString(R.string.look_hand));
                        break;
                    case 2:
                        btn1.setImageResource(R.mipmap.ic_head_no);
                        btn2.setImageResource(R.mipmap.ic_hand_no);
                        btn3.setImageResource(R.mipmap.ic_foot_select);
                        title.setText(getResourceString(R.string.look_foot));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn1.setImageResource(R.mipmap.ic_head_select);
                btn2.setImageResource(R.mipmap.ic_hand_no);
                btn3.setImageResource(R.mipmap.ic_foot_no);
                title.setText(getResourceString(R.string.look_face));
                viewPager.setCurrentItem(0);
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn1.setImageResource(R.mipmap.ic_head_no);
                btn2.setImageResource(R.mipmap.ic_hand_select);
                btn3.setImageResource(R.mipmap.ic_foot_no);
                title.setText(getResourceString(R.string.look_hand));
                viewPager.setCurrentItem(1);
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn1.setImageResource(R.mipmap.ic_head_no);
                btn2.setImageResource(R.mipmap.ic_hand_no);
                btn3.setImageResource(R.mipmap.ic_foot_select);
                title.setText(getResourceString(R.string.look_foot));
                viewPager.setCurrentItem(2);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        window = new PopupWindow(exit_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A ColorDrawable of 0 is fully transparent. It is replaced by the BitmapDrawable set a
        // few lines below.
        ColorDrawable cd = new ColorDrawable(-0000);
        window.setBackgroundDrawable(cd);
        // Dims the whole activity window to 0.4 alpha while the popup is open. The last dismiss
        // listener restores it to 1.
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Returning false lets every touch go on to the popup's own views.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        // A PopupWindow keeps a single dismiss listener, so this one replaces the empty listener
        // set above.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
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
     * Status from MainActivity's automatic query goes through the same onStatus path as other
     * status updates.
     */
    @Override
    public void onAutoStatus(String status) {
        onStatus(status);
    }

    /**
     * Built without a Looper argument, so messages run on the thread that creates the fragment.
     * imageChange and the worker use it to reach the UI. Codes: 1 switch timeout, 2 status reply,
     * 3 first-query timeout, 4 target image reached, 5 and 6 device-started switch, 7 recovery.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://修改模式超时处理
                    // Acts only if the dialog is still open, meaning message 4 has not already
                    // handled the switch.
                    if (model != null && model.isShowing()) {
                        model.dismiss();
                        model = null;
                        if (myImage == 1) {
                            myImage = 0;
                        } else if (myImage == 2) {
                            myImage = 0;
                            if (modelChange) {
                                modelChange = false;
                                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.defaultbitmap);
                                if (type) {
                                    startActivity(new Intent(getActivity(), BeautifyActivity.class).putExtra("name", ""));
                                } else {
                                    isVedio = true;
                                    startActivity(new Intent(getActivity(), VideoPlayingActivity.class));
                                }
                            }
                        } else {
                            myImage = 0;
                        }
                    }
                    break;
                case 2://自动查询回执的话就关闭菊花
                    // Any status reply cancels the first-query timeout. The toast appears only
                    // when the reply answers the first automatic query.
                    handler.removeMessages(3);
                    if (query != null && query.isShowing()) {
                        query.dismiss();
                        query = null;
                    }
                    if (isAuto) {
                        Toast.makeText(getActivity(), "设备状态查询成功", Toast.LENGTH_SHORT).show();
                    }
                    isAuto = false;
                    break;
                case 3://初次查询超时
                    // The reset toast is shown only if the query dialog was still waiting.
                    if (query != null && query.isShowing()) {
                        query.dismiss();
                        query = null;
                        Toast.makeText(getActivity(), getResourceString(R.string.reset_device), Toast.LENGTH_SHORT).show();
                    }
                    isAuto = false;
                    break;
                case 4://服务器返回回执正常处理
                    // The target type arrived, so the pending timeout is cancelled. Otherwise
                    // message 1 would later find no dialog and do nothing.
                    handler.removeMessages(1);
                    if (model != null && model.isShowing()) {
                        model.dismiss();
                        model = null;
                    }
                    if (modelChange) {
                        modelChange = false;
                        if (type) {
                            startActivity(new Intent(getActivity(), BeautifyActivity.class));
                        } else {
                            isVedio = true;
                            startActivity(new Intent(getActivity(), VideoPlayingActivity.class));
                        }
                    }
                    break;
                // Messages 5 and 6 show the wait dialog for a switch that the device started. They
                // set myImage to 2, so the worker sends message 4 once the stream reaches type 2.
                case 5:
                    loadingModel(getResourceString(R.string.dealing_image));
                    myImage = 2;
                    break;
                case 6:
                    loadingModel(getResourceString(R.string.dealing_image));
                    myImage = 2;
                    break;
                case 7:
                    // Waits for the stream to return to image type 1. onResume also closes this
                    // dialog if type 1 is already present.
                    loadingModel(getResourceString(R.string.device_recovering));
                    myImage = 1;
                    break;
            }
        }
    };

    @Override
    public void onStatus(String msgStr) {
        try {
            if (!isAbnormal || msgStr == "DISCONNECT") {
                // Status strings are matched against literals with ==.
                if (msgStr == "ModelToB") {
                    curModel = 2;
                    handler.sendEmptyMessage(2);
                    if (TcpClient.isFreeze) {
                    }
                } else if (msgStr == "ModelTo3D") {
                    curModel = 3;
                    // When the device switches to 3D on its own, the fragment moves to photo mode,
                    // arms the 200 s timeout and shows the wait dialog through message 5. The
                    // click flag is cleared either way, so only the next reply after a click is
                    // treated as its answer.
                    if (isClick3) {
                    } else {
                        handler.sendEmptyMessage(2);
                        type = true;
                        modelChange = true;
                        handler.sendEmptyMessageDelayed(1, modelOutTime);
                        handler.sendEmptyMessage(5);
                    }
                    isClick3 = false;
                } else if (msgStr == "ModelTo4D") {
                    curModel = 4;
                    if (isClick4) {
                    } else {
                        handler.sendEmptyMessage(2);
                        type = false;
                        modelChange = true;
                        handler.sendEmptyMessageDelayed(1, modelOutTime);
                        handler.sendEmptyMessage(6);
                    }
                    isClick4 = false;
                } else if (msgStr == "StatusToFreeze") {
                    if (TcpClient.currentModel == 2) {

                    } else if (TcpClient.currentModel == 3) {

                    } else if (TcpClient.currentModel == 4) {

                    }
                    // Freeze and unfreeze only clear isClickF. The branches for each TcpClient
                    // model are empty.
                    isClickF = false;
                } else if (msgStr == "StatusToUnfreeze") {
                    if (TcpClient.currentModel == 2) {

                    } else if (TcpClient.currentModel == 3) {

                    } else if (TcpClient.currentModel == 4) {

                    }
                    isClickF = false;
                } else if (msgStr == "CONNECT") {
                    curModel = 1;
                    mainActivity.fetusCamera.ConnectDevice(true);

                } else if (msgStr == "DISCONNECT") {
                    curModel = 0;
                    // The shared TcpClient model is reset to 1 so that initData's check passes
                    // again on a later open.
                    TcpClient.currentModel = 1;
                    mainActivity.fetusCamera.ConnectDevice(false);
                    Toast.makeText(getActivity(), getString(R.string.tat_lianjiezhongduan), Toast.LENGTH_LONG).show();
                } else if (msgStr == "ACCIDENT") {
                    curModel = 0;
                    TcpClient.currentModel = 1;
                    mainActivity.fetusCamera.ConnectDevice(false);
                    // Closes any open dialog and cancels both timeouts, so no late message 1 or 3
                    // acts on the lost connection.
                    if (query != null && query.isShowing()) {
                        query.dismiss();
                    }
                    if (model != null && model.isShowing()) {
                        model.dismiss();
                    }
                    handler.removeMessages(1);
                    handler.removeMessages(3);
                    Toast.makeText(getActivity(), getString(R.string.toast_lianjie), Toast.LENGTH_LONG).show();
                    // isBack is normally false here, so isAbnormal becomes true and the worker,
                    // now seeing a null updateThread, runs its teardown and posts DISCONNECT. That
                    // DISCONNECT still passes the isAbnormal check in onStatus.
                    stopUpdateThread();
                } else if (msgStr == "MODELCHANGE") {
                    // Resyncs the icons and titles with the static mode m, the same way as
                    // onResume.
                    if (m == 1) {
                        type = true;
                    } else {
                        type = false;
                    }
                    if (type) {//拍照模式
                        bottom_left.setImageResource(R.drawable.camera_select2);
                        bottom_center.setImageResource(R.drawable.camera_select1);
                        title.setText(getResources().getString(R.string.Photograph_Mode));
                        title2.setText(getResources().getString(R.string.Ready_to_take_photo));

                    } else {//录像模式
                        bottom_left.setImageResource(R.drawable.camera_select1);
                        bottom_center.setImageResource(R.drawable.camera_select2);
                        title.setText(getResources().getString(R.string.Video_Mode));
                        title2.setText(getResources().getString(R.string.Ready_to_record_video));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of these helpers sends its TCP command only when MainActivity has a client, then
     * restarts the automatic query. With no client, nothing is sent and the armed timeout fires
     * later.
     */
    private void queryAll() {
        if (mainActivity.tcpClient != null) {
            mainActivity.tcpClient.queryAllStatus();
            mainActivity.autoQuery();
        }
    }

    /**
     * Sends the client's freeze command.
     */
    private void unFreeze() {
        if (mainActivity.tcpClient != null) {
            mainActivity.tcpClient.freeze();
            mainActivity.autoQuery();
        }
    }

    private void imageModel() {
        if (mainActivity.tcpClient != null) {
            mainActivity.tcpClient.imageMode();
            mainActivity.autoQuery();
        }
    }

    private void vedioModel() {
        if (mainActivity.tcpClient != null) {
            mainActivity.tcpClient.vedioMode();
            mainActivity.autoQuery();
        }
    }

    private void cut3D() {
        if (mainActivity.tcpClient != null) {
            mainActivity.tcpClient.volume3D();
            mainActivity.autoQuery();
        }
    }

    private void cut4D() {
        if (mainActivity.tcpClient != null) {
            mainActivity.tcpClient.volume4D();
            mainActivity.autoQuery();
        }
    }

    private String getResourceString(int id) {
        return getResources().getString(id);
    }

    /**
     * For example, zh with country TW returns 0, and only zh with country CN returns 1.
     */
    private int localLanguge() {//判断手机系统语言，1是简体中文，其他为0
        int language = 0;
        String lang = Locale.getDefault().getLanguage();
        if ("zh".equals(lang)) {
            lang = Locale.getDefault().getCountry();
            if ("CN".equals(lang)) {
                language = 1;
            }
        }
        return language;
    }

    /**
     * Handles the ModelToBModel broadcast. It arms the 200 s timeout, shows the recovery dialog
     * through message 7 (waiting for image type 1) and sends cut3D when the MyModel extra is "3D",
     * otherwise cut4D, including when the extra is missing. isClick3 and isClick4 are left as they
     * are.
     */
    private class CameraReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ModelToBModel")) {
                handler.sendEmptyMessageDelayed(1, modelOutTime);
                handler.sendEmptyMessage(7);
                if ("3D".equals(intent.getStringExtra("MyModel"))) {
                    cut3D();
                } else {
                    cut4D();
                }
            }
        }
    }
}
