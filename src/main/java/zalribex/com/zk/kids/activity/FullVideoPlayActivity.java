/*
 * Shows a landscape, screen-on full-screen view. With the extra "type" equal to 1 it loops a
 * bundled video; otherwise it mirrors the live picture and recording controls of
 * VideoPlayingActivity. It relies on the static VideoPlayingActivity.thisActivity being set: it
 * reads that activity's time text, bitmap, matrix, paint and recording flags, and hands itself
 * over through setFullActivity. Tapping the layout shows or hides the control bar. The screen
 * closes on back, the exit button, a "MyChangModelToB" broadcast, or a return to portrait while
 * auto-rotate is on.
 */
package zalribex.com.zk.kids.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;

public class FullVideoPlayActivity extends Activity implements MediaPlayer.OnCompletionListener {
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private TextView textView;
    private RelativeLayout linearLayout;
    private ImageView jietu, kaishi, baocun, tuichu;
    /**
     * Control-bar visibility; it starts true, so the bar is visible after initView calls setShow.
     */
    private boolean isShow = true;
    private VideoView videoView;
    private ConstraintLayout constraintLayout;
    private FullVideoReceiver fullVideoReceiver;
    /**
     * A value of 1 selects bundled-video mode; any other value, including the default 0, selects
     * live mirroring.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_full_video_play);
        MyApplication.addActivity(this);
        type=getIntent().getIntExtra("type",0);
        initView();
        initData();
    }

    @SuppressLint("WrongViewCast")
    private void initView() {
        constraintLayout = (ConstraintLayout) findViewById(R.id.fvp_group);
        surfaceView = (SurfaceView) findViewById(R.id.fvp_surface);
        textView = (TextView) findViewById(R.id.fvp_time);
        linearLayout = (RelativeLayout) findViewById(R.id.fvp_llgroup);
        jietu = (ImageView) findViewById(R.id.fvp_baocuntupian);
        kaishi = (ImageView) findViewById(R.id.fvp_kaishi);
        baocun = (ImageView) findViewById(R.id.fvp_baocunshiping);
        tuichu = (ImageView) findViewById(R.id.fvp_tuichuquanping);
        videoView = (VideoView) findViewById(R.id.fvp_video);
        // setImage draws through this holder, so it is taken once here before any frame is drawn.
        surfaceHolder = surfaceView.getHolder();
        setShow();
    }

    private void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("MyChangModelToB");
        fullVideoReceiver = new FullVideoReceiver();
        // Unregistered in onDestroy; the broadcast lets another part of the app close this screen.
        registerReceiver(fullVideoReceiver, filter);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShow = !isShow;
                setShow();
            }
        });
        // In video mode the VideoView replaces the surface, the screenshot and record buttons get
        // empty handlers, and the save button becomes a jump to VideoActivity.
        if (type==1){
            videoView.setVideoURI(Uri.parse("android.resource://zalribex.com.zk.kids/2131230722"));
            videoView.setOnCompletionListener(this);
            videoView.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);
            baocun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes both this screen and the playing screen, so the user lands on
                    // VideoActivity with the same type.
                    startActivity(new Intent(FullVideoPlayActivity.this, VideoActivity.class).putExtra("type",type));
                    finish();
                    VideoPlayingActivity.thisActivity.finish();
                }
            });
            jietu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            kaishi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }else {
            jietu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoPlayingActivity.thisActivity.saveScreenshot(FullVideoPlayActivity.this);
                }
            });
            kaishi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records that recording has started at least once, then flips between
                    // recording and paused; shwoState redraws both buttons to match.
                    VideoPlayingActivity.thisActivity.isStartRecord = true;
                    VideoPlayingActivity.ATVIDEO = !VideoPlayingActivity.ATVIDEO;
                    shwoState();
                }
            });
            baocun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detaches from the playing screen before asking it to save, then closes this
                    // one.
                    VideoPlayingActivity.thisActivity.setFullActivity(null);
                    VideoPlayingActivity.thisActivity.baocun();
                    finish();
                }
            });
            textView.setText(VideoPlayingActivity.thisActivity.nowTime);
            // Rebuilds the button state from the shared flags. While recording, the pause icon
            // shows. When paused after a start, the record icon shows. When recording has never
            // started, the save button also gets the grey icon and is disabled, because nothing
            // has been recorded yet.
            if (VideoPlayingActivity.ATVIDEO) {
                kaishi.setImageResource(R.mipmap.zanting);
            } else {
                if (VideoPlayingActivity.thisActivity.isStartRecord) {
                    kaishi.setImageResource(R.mipmap.kaishiluzhi);
                } else {
                    kaishi.setImageResource(R.mipmap.kaishiluzhi);
                    baocun.setImageResource(R.mipmap.endluzhi2);
                    baocun.setEnabled(false);
                }
            }
        }

        tuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // From here the playing screen holds a reference to this activity; the save button and a
        // return to portrait clear it by passing null.
        VideoPlayingActivity.thisActivity.setFullActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the rotation state on every resume, since it may have changed while the screen
        // was away; onConfigurationChanged relies on this flag.
        VideoPlayingActivity.thisActivity.isAutoRotate = VideoPlayingActivity.thisActivity.getRotateState();
        if (type==1){
            // resume then start reopens and plays the video each time the screen comes back in
            // video mode.
            videoView.resume();
            videoView.start();
        }
    }

    private void shwoState() {
        if (VideoPlayingActivity.ATVIDEO) {
            kaishi.setImageResource(R.mipmap.zanting);
        } else {
            kaishi.setImageResource(R.mipmap.kaishiluzhi);
        }
        // Once recording has been toggled, the save button is enabled with its active icon,
        // whatever the new recording state is.
        baocun.setImageResource(R.mipmap.endluzhi);
        baocun.setEnabled(true);
    }

    public void setTime(String time) {
        textView.setText(time);
    }

    /**
     * Draws the playing screen's current bitmap with that screen's matrix and paint. lockCanvas
     * returns null while the surface is not ready, and then the frame is skipped; the canvas is
     * posted only after a successful lock.
     */
    public void setImage() {
        if (VideoPlayingActivity.thisActivity.nowBitmap!=null){
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas!=null){
                Bitmap bmp = VideoPlayingActivity.thisActivity.nowBitmap;
                canvas.drawBitmap(bmp, VideoPlayingActivity.thisActivity.matrix, VideoPlayingActivity.thisActivity.paint);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }

        }

    }


    private void setShow() {
        if (isShow) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes this screen and does not pass the key on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closing only on portrait with auto-rotate on lets a rotated device go back to the normal
        // screen, while a locked orientation keeps this one open.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && VideoPlayingActivity.thisActivity.isAutoRotate) {
            VideoPlayingActivity.thisActivity.setFullActivity(null);
            finish();
        }
        int orientation = newConfig.orientation;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Restarting on completion makes the bundled video loop without end.
        videoView.resume();
        videoView.start();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fullVideoReceiver != null) {
            // Nulled after unregistering, so the check above skips the receiver if it is reached
            // again.
            unregisterReceiver(fullVideoReceiver);
            fullVideoReceiver = null;
        }
    }

    private class FullVideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("MyChangModelToB".equals(intent.getAction())) {
                finish();
            }
        }
    }
}
