/*
 * Plays one video, the file from the "VideoPath" extra when type is 0 or a fixed android.resource
 * URI otherwise, with a play/pause button, a seek bar and labels for elapsed and total time. The
 * handler drives the display: message 2, sent once the VideoView is prepared, sets the total time
 * and the bar maximum, and message 1 re-posts itself every 500 ms while playing. The isPlaying
 * flag is shared by the button, the completion listener and onStop. The cut button saves the frame
 * at the current position, and the title's right button opens a bottom dialog that hands the video
 * to AddMoodActivity.
 */
package zalribex.com.zk.kids.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.MethodTool;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.Preferences;

public class VideoActivity extends BaseActivity implements View.OnClickListener {

    private VideoView videoview;
    private SeekBar seebar;
    private TextView time1, time2;
    /**
     * Total length in milliseconds from the VideoView, also used as the seek bar maximum so
     * progress can be set directly in milliseconds.
     */
    private int duration;
    /**
     * Set by each play or pause tap and cleared on completion; the button reads it to choose
     * between pausing and starting.
     */
    private boolean isPlaying;
    private ImageView btn, cut,vd_bg;
    private String videoPath;
    private Context context = this;
    /**
     * 0 plays videoPath; any other value plays the fixed resource URI and ignores videoPath for
     * playback.
     */
    private int type;
    /**
     * Created while the activity is built on the main thread, so it uses that thread's looper and
     * may touch the views directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //获取实时时间，并实时更新进度条(类似打电话的计时效果)
                    int currentPosition = videoview.getCurrentPosition();
                    time1.setText(MethodTool.GetRecTime2(currentPosition));
                    // Because the bar maximum is the duration in ms, progress equals position: at
                    // 1500 ms of a 6000 ms video the bar is a quarter full.
                    seebar.setProgress(currentPosition);
                    Log.i("time",currentPosition+"::::");
                    // Re-posting keeps a 500 ms tick going; the loop ends only through
                    // removeMessages(1) in the pause branch, onCompletion and onStop.
                    handler.sendEmptyMessageDelayed(1, 500);
                    break;
                case 2:
                    // No seek listener is attached anywhere, so the bar only reflects progress and
                    // is disabled against dragging.
                    seebar.setEnabled(false);
                    duration = videoview.getDuration();
                    time2.setText(MethodTool.GetRecTime2(duration));
                    //设置进度条的最大值
                    seebar.setMax(duration);
                    break;

                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Missing extras give type 0 and a null videoPath.
        type=getIntent().getIntExtra("type",0);
        videoPath = getIntent().getStringExtra("VideoPath");
        InitView();
    }

    private void InitView() {
        ImageView back_icon= (ImageView) findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type==0){
               }
                finish();
            }
        });
        TextView titile= (TextView) findViewById(R.id.title);
        titile.setText(getResources().getString(R.string.Video_start_Title));
        TextView title_right= (TextView) findViewById(R.id.title_right);
        title_right.setBackgroundResource(R.mipmap.ic_btn_more);
        title_right.setOnClickListener(this);
        videoview = (VideoView) findViewById(R.id.videoview);
        btn = (ImageView) findViewById(R.id.btn);
        seebar = (SeekBar) findViewById(R.id.seebar);
        time1 = (TextView) findViewById(R.id.time1);
        time2 = (TextView) findViewById(R.id.time2);
        cut = (ImageView) findViewById(R.id.cut);
        vd_bg= (ImageView) findViewById(R.id.vd_bg);
        //设置视频源
        if (type!=0){
            // Non-zero type plays a resource URI built from this package's name, and no poster
            // frame is loaded.
            videoview.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/2131230722"));
        }else {
            // Any failure in setting the path or reading a frame lands in the catch below, which
            // disables the play button.
            try{ videoview.setVideoPath(videoPath);
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(videoPath);
                    // With no time argument the retriever may return a frame from any position; it
                    // is shown over the video as a poster until playback starts.
                    Bitmap bitmap = mmr.getFrameAtTime();
                    vd_bg.setImageBitmap(bitmap);
                } finally {
                    // Released in finally so the retriever is freed even when reading the frame
                    // throws.
                    mmr.release();
                }
            } catch (Exception e1) {
                Toast.makeText(VideoActivity.this, "图像数据保存失败，无法回放视频，请重新录制", Toast.LENGTH_SHORT).show();
                btn.setEnabled(false);
            }
        }
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Reads whether playback already runs at preparation time, which sets both the
                // icon and the toggle state.
                isPlaying = videoview.isPlaying();
                if (isPlaying) {
                    btn.setImageResource(R.mipmap.stop);
                } else {
                    btn.setImageResource(R.mipmap.start);
                }
                // The duration is only read once the player is prepared, so the total time is
                // filled in from here.
                handler.sendEmptyMessage(2);
            }
        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Toast.makeText(getApplicationContext(), "播放结束", Toast.LENGTH_SHORT).show();
                // Stops the tick loop and returns the labels, bar and poster to their starting
                // state; isPlaying is cleared so the next tap takes the start branch.
                handler.removeMessages(1);
                btn.setImageResource(R.mipmap.start);
                vd_bg.setVisibility(View.VISIBLE);
                time1.setText("00:00");
                seebar.setProgress(0);
                isPlaying=false;
            }
        });
        //添加点击播放和暂停的事件
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The flag is flipped after the VideoView call in both branches, so the next tap
                // takes the other branch.
                if (isPlaying) {
                    btn.setImageResource(R.mipmap.start);
                    videoview.pause();
                    //重新设置播放状态
                    isPlaying = !isPlaying;
                    handler.removeMessages(1);
                } else {
                    btn.setImageResource(R.mipmap.stop);
                    videoview.start();
                    vd_bg.setVisibility(View.GONE);
                    //重新设置播放状态
                    isPlaying = !isPlaying;
                    handler.sendEmptyMessage(1);
                }
            }
        });
        //添加裁图事件
        cut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    MediaMetadataRetriever rev = new MediaMetadataRetriever();
                    try {
                        // The frame time is given in microseconds, so the current position in ms
                        // is multiplied by 1000L; the long literal keeps a position such as
                        // 2,200,000 ms (about 37 minutes) from overflowing int. The frame is saved
                        // under a millisecond timestamp .png name.
                        if (type!=0){
                            rev.setDataSource(VideoActivity.this, Uri.parse("android.resource://zalribex.com.zk.kids/2131230722"));
                        }else {
                            rev.setDataSource(videoPath);
                        }
                        //得到某一秒得图片
                        Bitmap bitmap = rev.getFrameAtTime(videoview.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                        //保存截图
                        MethodTool.saveImg(bitmap, "/" + System.currentTimeMillis() + ".png");
                        Toast.makeText(VideoActivity.this, getStringById(R.string.cutimg_save), Toast.LENGTH_SHORT).show();
                    } finally {
                        rev.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back after onStop resets the display to the start with the poster shown.
        vd_bg.setVisibility(View.VISIBLE);
        time1.setText("00:00");
        seebar.setProgress(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopPlayback runs only when the flag says the video is playing.
        if (isPlaying){
            videoview.stopPlayback();
        }
        // Cancels the tick so the handler stops polling the VideoView while the activity is
        // stopped.
        handler.removeMessages(1);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right:
                // A non-empty Preferences value is required to open the dialog; a null or empty
                // value sends the user to LoginPhoneActivity instead.
                if (Preferences.getValue()!=null&&Preferences.getValue().length()>0){
                    ShowPhotoSelect();
                }else {
                    Toast.makeText(this,"请先登录",Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(VideoActivity.this,LoginPhoneActivity.class));
                }
                break;
        }
    }
    public void ShowPhotoSelect(){
        // Builds a bottom-anchored dialog with two rows: the first opens AddMoodActivity with the
        // video, the second only dismisses.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.quick_option_dialog);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(5, 5, 5, 5);
        TextView hearder_guide = new TextView(context);
        hearder_guide.setPadding(10, 15, 10, 15);
        hearder_guide.setText(getResources().getString(R.string.add_new_log));
        hearder_guide.setClickable(true);
        hearder_guide.setGravity(Gravity.CENTER);
        hearder_guide.setBackgroundResource(R.drawable.blue_bg);
        hearder_guide.setTextSize(20);
        hearder_guide.setTextColor(getResources().getColor(R.color.pink));
        TextView btn_cancel = new TextView(context);
        btn_cancel.setPadding(10, 15, 10, 15);
        btn_cancel.setText(getResources().getString(R.string.Cancel));
        btn_cancel.setClickable(true);
        btn_cancel.setGravity(Gravity.CENTER);
        btn_cancel.setBackgroundResource(R.drawable.blue_bg);
        btn_cancel.setTextSize(20);
        btn_cancel.setTextColor(getResources().getColor(R.color.grey));

        linearLayout.addView(hearder_guide);
        linearLayout.addView(btn_cancel);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 and MATCH_PARENT width are given to the first row only; the cancel row keeps
        // the default parameters.
        ll.weight = 1;
        hearder_guide.setLayoutParams(ll);
        dialog.create();
        // setContentView is called after show(), replacing the content the builder installed with
        // the custom layout.
        final AlertDialog alert = dialog.show();
        //设置控件布局参数
        alert.setContentView(linearLayout);
        Window window = alert.getWindow();
        // Bottom gravity plus the width from MyWindowsManage places the dialog along the bottom
        // edge.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width= MyWindowsManage.getWidth(context);
        window.setAttributes(wmlp);
        hearder_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes videoPath as the "video" extra; when type is not 0 this is whatever
                // VideoPath extra came in, possibly null.
                startActivity(new Intent(VideoActivity.this, AddMoodActivity.class).putExtra("video",videoPath));
                alert.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    public String getRealPathFromURI(Uri contentUri) {
        String path = "";
        String uripath = contentUri.toString();
        if (uripath.startsWith("file")) {
            path = contentUri.getPath();
        } else if (uripath.startsWith("content")) {
            String[] projection = {MediaStore.Images.Media.DATA};
            @SuppressWarnings("deprecation")
            Cursor cursor = super.managedQuery(contentUri, projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int colunIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(colunIndex);
            }
        }
        return path;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (type==0){
            }
        }
        // Every key, back included, ends in the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private String getStringById(int id) {
        return getResources().getString(id);
    }
}
