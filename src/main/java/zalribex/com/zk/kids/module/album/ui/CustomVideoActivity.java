/*
 * Plays one video, whose location comes from the launching intent, on a TextureView through a
 * MediaPlayer. The controls are play and pause buttons, a seek bar, elapsed and total time labels,
 * a return button and a screenshot button. Nothing loads until the view's surface texture is
 * available: that callback creates the player, attaches the surface and calls load, which prepares
 * asynchronously, and onPrepared then starts playback. playerState gates load, resume and pause. A
 * main-thread Handler refreshes the progress once a second and, in landscape mode, hides the
 * controls after a few seconds; failed loads are retried a limited number of times.
 */
package zalribex.com.zk.kids.module.album.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolor.sdk.rtspclient.media.SaveImage;
import org.xutils.common.util.LogUtil;

import java.util.Formatter;
import java.util.Locale;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.com.zk.kids.utils.StatusBarUtil;
import zalribex.com.zk.kids.view.ViewUtil;

public class CustomVideoActivity extends BaseActivity implements
        TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener,
        View.OnClickListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener,
        SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Intent extra keys: a boolean that forces landscape and enables auto-hiding controls, and the
     * string passed to setDataSource.
     */
    public static final String sSETTING_HORIZONTAL = "setting_horizontal";
    public static final String sVIDEO_URL = "video_url";
    /**
     * Cap on automatic reloads made by stop; mCurrentCount counts them and onPrepared resets it to
     * 0.
     */
    private static final int LOAD_TOTAL_COUNT = 3;
    private ImageView mIvBigPlay, mIvMinPlay, mIvReturn, mIvSaveImage;
    private ProgressBar mProgressBar;
    private TextureView mTextureView;
    private TextView mTvCurrentTime, mTvTotalTime;
    private String mUrl;
    private MediaPlayer mMediaPlayer;
    private Formatter mFormatter;
    private StringBuilder mFormatBuilder;
    /**
     * Holds one of the STATE_ constants declared further down; onError assigns STATE_ERROR
     * directly, and other transitions go through setCurrentPlayState.
     */
    private int playerState = STATE_IDLE;
    private SeekBar mSeekBar;
    /**
     * True while the user drags the seek bar, so the periodic refresh does not move the thumb
     * under their finger.
     */
    private boolean isUpdateProgress = false;
    private boolean isFirst = true;
    private RelativeLayout mRlBottom;
    private boolean isSettingHorizontal = false;
    /**
     * TIME_MSG refreshes the position every TIME_INVAL ms during playback; TIME_DELAY_MSG ticks
     * once a second for the landscape auto-hide.
     */
    public static final int TIME_MSG = 1;
    public static final int TIME_DELAY_MSG = 2;
    private int mCurrentCount;
    public static final int TIME_INVAL = 1000;
    /**
     * Created without a Looper, so it runs on the thread that builds the activity; each message
     * re-posts itself, forming a loop that lasts until removeMessages is called.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_MSG) {
                if (!isUpdateProgress) {
                    int position = getCurrentPosition();
                    // Rounds to the nearest whole second, e.g. 61499 ms becomes 61000 (01:01) and
                    // 61500 becomes 62000; the -1 returned with no player rounds to 0.
                    int current = (int) (Math.round(position / 1000.00) * 1000);
                    String currentTime = setTimeFormatter(current);
                    mSeekBar.setProgress(current);
                    mTvCurrentTime.setText(currentTime);
                }
                // Re-posted even during a drag, so only the removeMessages calls elsewhere end
                // this loop.
                mHandler.sendEmptyMessageDelayed(TIME_MSG, TIME_INVAL);
            } else if (msg.what == TIME_DELAY_MSG) {
                // count increases only while the bar is visible, going -1, 0, 1, 2, 3, so the bar
                // and return button hide on the fourth tick, about four seconds; seek bar use sets
                // it back to -1.
                if (mRlBottom.isShown()) {
                    count++;
                }
                if (count >= 3) {
                    mRlBottom.setVisibility(View.GONE);
                    mIvReturn.setVisibility(View.GONE);
                    count = -1;
                }
                // Keeps ticking while the controls are hidden, so the countdown restarts as soon
                // as a tap shows them again.
                mHandler.sendEmptyMessageDelayed(TIME_DELAY_MSG, 1000);
            }
        }
    };
    private boolean mIsRealPause;
    private boolean mIsComplete;
    private Surface mSurface;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.transparencyBar(this); //把状态栏设置成透明的
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_activity_custom_video);
        // Runs before initView and initData so that isSettingHorizontal is already set when
        // initData decides whether to hide the controls.
        if (getIntent().getBooleanExtra(sSETTING_HORIZONTAL, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            isSettingHorizontal = true;
        }
        LogUtil.i("onCreate: ");
        initView();
        initData();
    }

    private void initView() {
        mIvReturn = (ImageView) findViewById(R.id.iv_return);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvReturn.getLayoutParams();
        // statusBarHeight and marginStatus are inherited fields; the margin keeps the return
        // button below the transparent status bar.
        layoutParams.setMargins(0, statusBarHeight + marginStatus, 0, 0);
        mIvReturn.setLayoutParams(layoutParams);
        mTextureView = (TextureView) findViewById(R.id.texture_view);
        mIvBigPlay = (ImageView) findViewById(R.id.iv_big_play);
        mIvMinPlay = (ImageView) findViewById(R.id.iv_min_play);
        mTvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
        mTvTotalTime = (TextView) findViewById(R.id.tv_total_time);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mProgressBar = (ProgressBar) findViewById(R.id.loading);
        mRlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        mIvSaveImage = (ImageView) findViewById(R.id.iv_save_image);
    }

    private void initData() {
        mSeekBar.setOnSeekBarChangeListener(this);
        mIvMinPlay.setOnClickListener(this);
        mIvBigPlay.setOnClickListener(this);
        mIvReturn.setOnClickListener(this);
        mTextureView.setOnClickListener(this);
        mIvSaveImage.setOnClickListener(this);
        mTextureView.setKeepScreenOn(true);
        // Registering this listener is what eventually starts playback; initData itself only reads
        // the URL.
        mTextureView.setSurfaceTextureListener(this);
        mUrl = getIntent().getStringExtra(sVIDEO_URL);
        mFormatBuilder = new StringBuilder();
        // mFormatter appends into mFormatBuilder, which is why setTimeFormatter clears the builder
        // before each call.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        if (isSettingHorizontal) {
            mRlBottom.setVisibility(View.GONE);
            mIvReturn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both play buttons share one toggle driven by playerState: pausing resumes, idle loads,
        // and any other state goes to pause, which does nothing unless playing.
        if (v.getId() == R.id.iv_big_play || v.getId() == R.id.iv_min_play) {
            if (this.playerState == CustomVideoActivity.STATE_PAUSING) {
                // After completion, playback restarts from 0 and not from the seek bar position,
                // unless the bar was dragged since. onCompletion leaves the bar at the full duration.
                if (mIsComplete) {
                    seekAndResume(0);
                } else {
                    seekAndResume(mSeekBar.getProgress());
                }
            } else if (this.playerState == CustomVideoActivity.STATE_IDLE) {
                // Idle can follow exhausted retries; since mCurrentCount is not reset here, a
                // failing tap gets one load attempt and then stops retrying.
                load();
            } else {
                this.pause();
            }
        } else if (v.getId() == R.id.iv_return) {
            finish();
        } else if (v.getId() == R.id.texture_view) {
            // A tap on the video toggles the controls only in landscape mode, and it does not
            // reset the auto-hide counter.
            if (isSettingHorizontal) {
                if (mRlBottom.isShown()) {
                    mRlBottom.setVisibility(View.GONE);
                    mIvReturn.setVisibility(View.GONE);
                } else {
                    mRlBottom.setVisibility(View.VISIBLE);
                    mIvReturn.setVisibility(View.VISIBLE);
                }
            }
        } else if (v.getId() == R.id.iv_save_image) {
            SaveImage instance = SaveImage.getInstance();
            // getBitmap copies the frame currently shown; the file name uses the current
            // millisecond time, and the returned path is passed to the media scanner broadcast.
            Bitmap bitmap = mTextureView.getBitmap();
            try {
                instance.sendBroadcastMediaScannerScanFile(this, SaveImage.saveScreenshotBitmap(bitmap, "/" + System.currentTimeMillis() + "_b.png"));
                Toast.makeText(mContext, getString(R.string.picture_saved_success), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Halts the landscape auto-hide loop while the activity is in the background; onResume
        // posts it again.
        if (isSettingHorizontal) {
            mHandler.removeMessages(TIME_DELAY_MSG);
        }
        this.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            // Clearing the completion listener first keeps onCompletion and playBack from running
            // during teardown.
            mMediaPlayer.setOnCompletionListener(null);
            // MediaPlayer.stop is only valid once the player is prepared, hence the state check;
            // release follows in every case.
            if (playerState == STATE_PLAYING || playerState == STATE_PAUSING) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        this.setCurrentPlayState(STATE_IDLE);
        this.setIsComplete(false);
        this.setIsRealPause(false);
        // Removes every pending message so neither Handler loop outlives the activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        LogUtil.i("onSurfaceTextureAvailable: ");
        // The Surface must exist before checkMediaPlayer, because creatMediaPlayer attaches it
        // only when it is valid.
        mSurface = new Surface(surfaceTexture);
        checkMediaPlayer();
        mMediaPlayer.setSurface(mSurface);
        load();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
        LogUtil.i("onSurfaceTextureSizeChanged:");

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        LogUtil.i("onSurfaceTextureDestroyed: ");
        // Only the Surface wrapper is released here; the player is released in stop or onDestroy.
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture once the view is
        // detached.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    public void load() {
        // State stays idle during asynchronous preparation and only changes in onPrepared.
        if (playerState != STATE_IDLE) {
            return;
        }
        LogUtil.i("load: ");
        showLoadingView();
        try {
            this.setCurrentPlayState(STATE_IDLE);

            this.checkMediaPlayer();
            mMediaPlayer.setDataSource(mUrl);
            // Returns at once; onPrepared or onError follows later.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure, such as a bad source, goes through stop, which releases the player and
            // reloads while mCurrentCount is below LOAD_TOTAL_COUNT.
            this.stop();
            e.printStackTrace();
        }

    }

    /**
     * Creates the player lazily, so the surface callback and load can both call this safely in
     * either order.
     */
    private synchronized void checkMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = this.creatMediaPlayer();
        }
    }

    /**
     * Registers this activity as every listener and routes audio to the music stream.
     */
    private MediaPlayer creatMediaPlayer() {
        LogUtil.i("creatMediaPlayer: ");

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.reset();
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (mSurface != null && mSurface.isValid()) {
            mMediaPlayer.setSurface(mSurface);
        } else {
            // With no valid surface, the new player is handed to stop, which releases it and may
            // count a retry.
            this.stop();
        }
        return mMediaPlayer;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.showPlayView();
        // The duration in ms becomes the seek bar maximum, so progress and player positions share
        // units; for example, 125000 ms is shown as 02:05.
        mSeekBar.setMax(this.getDuration());
        mTvTotalTime.setText(setTimeFormatter(this.getDuration()));
        // Set to pausing first because resume only acts from that state.
        this.setCurrentPlayState(STATE_PAUSING);
        mCurrentCount = 0;
        LogUtil.i("onPrepared: " + setTimeFormatter(this.getDuration()));
        this.resume();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // mIsComplete makes the next play tap restart from 0; playBack rewinds the player, yet the
        // bar is then set to the full duration, so it shows the end.
        mIsComplete = true;
        this.playBack();
        mSeekBar.setProgress(this.getDuration());
        LogUtil.i("onCompletion: ");
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        LogUtil.i("onInfo: ");
        // Returning false leaves info events unhandled; they are only logged.
        return false;
    }

    //出错后1，立马reset 2，然后进行重连
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int extra) {

        // The player passed in replaces the field and is reset, then stop releases it and decides
        // whether to retry.
        this.playerState = STATE_ERROR;

        this.mMediaPlayer = mediaPlayer;
        if (null != mMediaPlayer) {
            mMediaPlayer.reset();
        }
        // Once retries are used up, the spinner is hidden and the play button is shown.
        if (mCurrentCount >= LOAD_TOTAL_COUNT) {
            this.showPauseView(false);
            mProgressBar.setVisibility(View.GONE);
        }
        this.stop();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * Truncates to whole seconds and adds hours only from 3600 s, e.g. 3725000 ms gives 1:02:05
     * and 125000 ms gives 02:05; -1 gives 00:00 because integer division truncates toward zero.
     */
    private String setTimeFormatter(int timeMs) {

        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Rewinds to 0 without playing and stops the progress loop; the seek-complete listener is
     * cleared so this seek cannot start playback.
     */
    public void playBack() {
        this.setCurrentPlayState(STATE_PAUSING);
        mHandler.removeMessages(TIME_MSG);

        if (mMediaPlayer != null) {
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer.seekTo(0);
            mMediaPlayer.pause();
        }
        this.showPauseView(false);

    }

    /**
     * Each call made while mCurrentCount is below the limit increments it and calls load, so with
     * a limit of 3 a failing source gets three reloads after the first failure.
     */
    public void stop() {
        LogUtil.d(" do stop");
        if (mMediaPlayer != null) {
            if (playerState == STATE_PLAYING || playerState == STATE_PAUSING) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mHandler.removeMessages(TIME_MSG);
        this.setCurrentPlayState(STATE_IDLE);
        if (mCurrentCount < LOAD_TOTAL_COUNT) {
            mCurrentCount++;
            this.load();

        } else {
            this.showPauseView(false);
        }

    }

    /**
     * Returns -1 when there is no player; the position getter below follows the same rule.
     */
    public int getDuration() {
        if (mMediaPlayer != null) {

            return mMediaPlayer.getDuration();
        }
        return -1;
    }

    private int getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return -1;
    }

    private void setCurrentPlayState(int state) {
        this.playerState = state;
    }

    /**
     * Error is set only in onError; idle means nothing is prepared, including during preparation;
     * playing and pausing follow a successful prepare.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSING = 2;

    /**
     * Starts the player from pausing and restarts the progress loop; if the player already reports
     * playing, only the controls change.
     */
    public void resume() {
        if (playerState != STATE_PAUSING) {
            return;
        }
        if (!this.isPlaying()) {
            this.entryResumeState();
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer.start();
            mHandler.sendEmptyMessage(TIME_MSG);
            showPauseView(true);
        } else {
            showPauseView(false);
        }
    }

    public boolean isPlaying() {
        return ((mMediaPlayer != null) && mMediaPlayer.isPlaying());
    }

    /**
     * Clears mIsComplete, so a later play tap resumes from the seek bar position rather than 0.
     */
    private void entryResumeState() {
        this.setCurrentPlayState(STATE_PLAYING);
        this.setIsRealPause(false);
        this.setIsComplete(false);
    }


    public void setIsComplete(boolean isComplete) {
        this.mIsComplete = isComplete;
    }

    public void setIsRealPause(boolean isRealPause) {
        this.mIsRealPause = isRealPause;
    }

    /**
     * true hides the big play button and shows the pause icon, while false shows the play icons;
     * either way the spinner is hidden.
     */
    private void showPauseView(boolean show) {
        mIvBigPlay.setVisibility(show ? View.GONE : View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        if (show) {
            mIvMinPlay.setImageResource(R.drawable.app_album_video_min_pause);
        } else {

            mIvMinPlay.setImageResource(R.drawable.app_album_video_min_play);
        }
    }

    private void showLoadingView() {
        mProgressBar.setVisibility(View.VISIBLE);
        mIvBigPlay.setVisibility(View.GONE);
        mIvMinPlay.setImageResource(R.drawable.app_album_video_min_pause);
    }

    private void showPlayView() {
        mProgressBar.setVisibility(View.GONE);
        this.showPauseView(true);
    }


    /**
     * The icons and state switch at once, but start waits for the seek to complete so that
     * playback begins at msec.
     */
    public void seekAndResume(int msec) {

        if (mMediaPlayer == null) {
            return;
        }
        this.showPauseView(true);
        this.entryResumeState();
        mMediaPlayer.seekTo(msec);//这里得到的位置是毫秒
        // Replaced on each call; other paths set it to null so that a plain seek never starts
        // playback.
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                mMediaPlayer.start();
                mHandler.sendEmptyMessage(TIME_MSG);
            }
        });
    }

    /**
     * Acts only while playing; it also stops the progress loop, so the bar freezes at its last
     * refreshed value.
     */
    public void pause() {
        if (playerState != STATE_PLAYING) {
            return;
        }
        this.setCurrentPlayState(STATE_PAUSING);
        if (this.isPlaying()) {
            mMediaPlayer.pause();
        }
        this.showPauseView(false);
        mHandler.removeMessages(TIME_MSG);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // b is true only for user drags; the label follows the thumb, and resetting count keeps
        // the landscape controls visible.
        if (b) {
            isUpdateProgress = true;
            mTvCurrentTime.setText(setTimeFormatter(seekBar.getProgress()));
            count = -1;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isUpdateProgress = true;
        count = -1;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isUpdateProgress = false;
        // While playing, releasing the thumb seeks and restarts; otherwise it only seeks and
        // clears mIsComplete, so the next play tap resumes from there.
        if (playerState == STATE_PLAYING) {
            seekAndResume(seekBar.getProgress());
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.setOnSeekCompleteListener(null);
                mMediaPlayer.seekTo(seekBar.getProgress());
                setIsComplete(false);
            }
        }
        count = -1;
    }

    /**
     * Same as pause, except that the controls are left unchanged.
     */
    private void pauseForFullScreen() {
        if (playerState != STATE_PLAYING) {
            return;
        }
        this.setCurrentPlayState(STATE_PAUSING);
        if (this.isPlaying()) {
            mMediaPlayer.pause();
        }
        mHandler.removeMessages(TIME_MSG);
    }

    /**
     * Auto-hide tick counter for TIME_DELAY_MSG; -1 starts a fresh countdown.
     */
    private int count = -1;

    @Override
    public void finish() {
        super.finish();
        // Replaces the exit animation with a cross-fade; it must come right after super.finish().
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Fits the video on screen by scaling along the axis with the smaller screen-to-video ratio;
     * for a 1920x1080 video on a 1080x2340 screen, 2.17 > 0.5625, so the width fills and the
     * height is 1080*1080/1920 = 607 px.
     */
    public void changeVideoSize(MediaPlayer mediaPlayer) {
        float videoWidth = mediaPlayer.getVideoWidth();
        float videoHeight = mediaPlayer.getVideoHeight();
        float screenProportion = ViewUtil.getScreenHeight(mContext) * 1.0f / videoHeight;
        float screenProportion2 = ViewUtil.getScreenWidth(mContext) * 1.0f / videoWidth;
        //判断按照哪边缩放,2者比较小的那个
        if (screenProportion < screenProportion2) {
            imageParams((int) (ViewUtil.getScreenHeight(mContext) * videoWidth / videoHeight), RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            imageParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (ViewUtil.getScreenWidth(mContext) * videoHeight / videoWidth));
        }
    }

    /**
     * 设置视频画面居中显示的布局参数
     */
    private void imageParams(int width, int height) {
        // The new params replace those from the layout file, so centring is added again each time.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTextureView.setLayoutParams(params);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // The width and height arguments go unused; changeVideoSize reads the size back from the
        // player.
        changeVideoSize(mediaPlayer);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the auto-hide loop that onPause removed.
        if (isSettingHorizontal) {
            mHandler.sendEmptyMessage(TIME_DELAY_MSG);
        }
    }
}
