/*
 * Plays back a recorded video file, whose path comes from the "VideoPath" intent extra, on a
 * TextureView. It provides play/pause buttons, a seek bar with time labels, a screenshot button
 * and a keep-or-discard choice on leaving. Control runs from the texture becoming available, to
 * creating a MediaPlayer, to the async prepare, and then to onPrepared, which sizes the seek bar
 * and starts playback. playerState and mIsComplete decide what the play buttons do, and a Handler
 * loop refreshes the bar every 500 ms while playing. Load failures go through stop(), which
 * releases the player and retries loading a limited number of times; an unsaved file is deleted in
 * onDestroy.
 */
package zalribex.com.zk.kids.module.home.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolor.sdk.rtspclient.media.SaveImage;
import org.xutils.common.util.LogUtil;

import java.io.File;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.com.zk.kids.dialog.DialogManager;
import zalribex.com.zk.kids.utils.MethodTool;

/**
 * 视频回放
 */
public class VideoPlaybackActivity extends BaseActivity implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * isSave is only ever set to true, by the save button or the dialog's right button; it decides
     * whether leaving prompts first and whether onDestroy deletes the file. isSlide is true while
     * the user drags the seek bar.
     */
    private boolean isSave, isSlide = false;
    private TextureView mTextureView;
    private SeekBar mSeekBar;
    private ImageButton mIbtnReturn, mIbtnSave, mIbtnScreenshot;
    /**
     * Separate from the player and used only to grab screenshot frames; it is opened on the same
     * path in initData.
     */
    private MediaMetadataRetriever mMediaMetadataRetriever;
    private TextView mTvCurrentTime, mTvTotalTime;
    private ImageButton mIbtnPlay, mIbtnBigPlay;
    private static final int STATE_ERROR = -1;// 错误
    private static final int STATE_IDLE = 0;// 初始状态
    private static final int STATE_PLAYING = 1;// 播放中
    private static final int STATE_PAUSING = 2;// 暂停中
    /**
     * Changed through setCurrentPlayState everywhere except onError, which writes STATE_IDLE
     * directly, so that a later play press loads afresh.
     */
    private int playerState = STATE_IDLE;
    private Surface mSurface;
    private String mVideoPath;
    private MediaPlayer mMediaPlayer;
    /**
     * Set by onCompletion and cleared by entryResumeState or a seek bar drag; while true, a play press restarts from
     * 0 instead of the seek bar position.
     */
    private boolean mIsComplete;
    private static final int sTIME_DELAY = 1;// 刷新播放进度的消息
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case sTIME_DELAY:
                    if (!isSlide) {
                        // Rounds the position to a whole second and back to ms, so the label and
                        // bar step in seconds: 12 499 ms gives 12000, 12 500 gives 13000. With no
                        // player, -1 rounds to 0.
                        int progress = (int) (Math.round(getCurrentPosition() / 1000.0) * 1000);
                        mTvCurrentTime.setText(MethodTool.GetRecTime2(progress));
                        mSeekBar.setProgress(progress);
                        LogUtil.i("handleMessage: " + progress);
                    }
                    // Reschedules itself whatever isSlide is; the loop ends only when pause,
                    // playBack or stop removes the message.
                    mHandler.sendEmptyMessageDelayed(sTIME_DELAY, 500);
                    break;
            }
        }

    };
    private boolean isPlaying;
    private static final int LOAD_TOTAL_COUNT = 3;// 重试加载的次数
    /**
     * Retries already used by stop(); it is reset to 0 once a prepare succeeds.
     */
    private int mCurrentCount;//当前已重试加载的次数
    private int duration;
    private static final int sINIT_DATA = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_back);
        initView();
        // initView must run first, because initData attaches listeners to the views it looks up.
        initData();
    }

    private void initView() {
        mIbtnReturn = findViewById(R.id.iv_return);
        mIbtnSave = findViewById(R.id.iv_save);
        mIbtnScreenshot = findViewById(R.id.iv_screenshot);
        mTextureView = findViewById(R.id.texture_view);
        mIbtnPlay = findViewById(R.id.ibtn_play);
        mIbtnBigPlay = findViewById(R.id.ibtn_big_play);
        mTvCurrentTime = findViewById(R.id.tv_current_time);
        mTvTotalTime = findViewById(R.id.tv_total_time);
        mSeekBar = findViewById(R.id.seekbar);
    }

    private void initData() {
        setOnClickListerner();
        // The extra must be present, since new File(null) throws a NullPointerException outside
        // the try block below.
        mVideoPath = getIntent().getStringExtra("VideoPath");
        mMediaMetadataRetriever = new MediaMetadataRetriever();
        File file = new File(mVideoPath);
        // A failure here is only logged; the screenshot button then fails inside its own try
        // block.
        try {
            mMediaMetadataRetriever.setDataSource(file.getAbsolutePath());
        } catch (Exception e) {
            LogUtil.i("initData: " + e.toString());
        }
        mTextureView.setKeepScreenOn(true);
        // Playback waits for the surface; onSurfaceTextureAvailable performs the first load.
        mTextureView.setSurfaceTextureListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is only paused, not released, and onResume does not restart it, so the user
        // presses play to continue.
        if (playerState == STATE_PLAYING) {
            pause();
        }
    }

    private void setOnClickListerner() {
        mIbtnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unsaved video prompts first, while a saved one finishes directly, the same
                // rule onKeyDown applies to the back key.
                if (!isSave) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        mIbtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving only sets the flag; the file stays on disk because onDestroy then skips
                // the delete.
                if (isSave) {
                    Toast.makeText(mContext, getString(R.string.video_been_saved), Toast
                            .LENGTH_LONG).show();
                } else {
                    isSave = true;
                    Toast.makeText(mContext, getString(R.string.video_preservation_success),
                            Toast
                                    .LENGTH_LONG).show();
                }
            }
        });
        mIbtnScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // getFrameAtTime takes microseconds, so the ms position is multiplied by 1000
                    // (3 200 ms becomes 3 200 000 µs). OPTION_CLOSEST_SYNC takes the nearest sync
                    // frame, which may differ slightly from the frame on screen. Any exception is
                    // only printed, and no toast appears.
                    Bitmap frameAtTime = mMediaMetadataRetriever.getFrameAtTime(getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // The file name is the current time in ms with a .png suffix.
                    String saveScreenshotBitmap = SaveImage.getInstance().saveScreenshotBitmap(frameAtTime, "/" + System.currentTimeMillis() + ".png");
                    SaveImage.getInstance().sendBroadcastMediaScannerScanFile(mContext, saveScreenshotBitmap);
                    Toast.makeText(mContext, getString(R.string.picture_saved1), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mIbtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When pausing, playback restarts from 0 after completion or else from the bar
                // position, which is in ms because the bar max is the duration. When idle (e.g.
                // after retries ran out), it loads afresh. Otherwise it pauses.
                if (playerState == STATE_PAUSING) {
                    if (mIsComplete) {
                        seekAndResume(0);
                    } else {
                        seekAndResume(mSeekBar.getProgress());
                    }
                } else if (playerState == STATE_IDLE) {
                    load();
                } else {
                    pause();
                }
            }
        });

        // Same three-way logic as the small play button.
        mIbtnBigPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerState == STATE_PAUSING) {
                    if (mIsComplete) {
                        seekAndResume(0);
                    } else {
                        seekAndResume(mSeekBar.getProgress());
                    }
                } else if (playerState == STATE_IDLE) {
                    load();
                } else {
                    pause();
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener
                (
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                                // Stops the refresh loop from moving the thumb while it is
                                // dragged.
                                isSlide = true;
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                isSlide = false;
                                // While playing, it seeks and restarts once the seek completes.
                                // Otherwise it only moves the position, clearing the seek listener
                                // so that playback does not start.
                                if (playerState == STATE_PLAYING) {
                                    seekAndResume(seekBar.getProgress());
                                } else {
                                    if (mMediaPlayer != null) {
                                        mMediaPlayer.setOnSeekCompleteListener(null);
                                        mMediaPlayer.seekTo(seekBar.getProgress());
                                        setIsComplete(false);
                                    }
                                }
                            }
                        }
                );
    }

    private void pause() {
        // A no-op unless playing, so a press in idle, pausing or error state does nothing here.
        if (playerState != STATE_PLAYING) return;
        setCurrentPlayState(STATE_PAUSING);
        // The state flips first; MediaPlayer.pause is called only if the player reports it is
        // playing.
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
        showPauseView(false);
        mHandler.removeMessages(sTIME_DELAY);
    }

    /**
     * 判断是否在播放中
     */
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * The UI and state switch to playing at once, but start() and the progress loop wait for
     * onSeekComplete.
     */
    private void seekAndResume(int time) {
        if (mMediaPlayer != null) {
            showPauseView(true);
            entryResumeState();
            mMediaPlayer.seekTo(time);
            mMediaPlayer.setOnSeekCompleteListener(
                    new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            mMediaPlayer.start();
                            mHandler.sendEmptyMessage(sTIME_DELAY);
                            LogUtil.i("onSeekComplete: 1");
                        }
                    }
            );

        }
    }

    /**
     * Every resume clears the completion flag, so the next play press does not jump back to 0.
     */
    private void entryResumeState() {
        setCurrentPlayState(STATE_PLAYING);
        setIsComplete(false);
    }

    public void setIsComplete(boolean isComplete) {
        mIsComplete = isComplete;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the default finish does not bypass the save
        // prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!isSave) {
                showDialog();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showDialog() {
        // The right (or single) button keeps the video and closes; the left button closes without
        // saving, so onDestroy deletes the file.
        DialogManager dialogManager = new DialogManager(mContext, null, getString(R.string.is_saved_video), getString(R.string.Save), getString(R.string.abandon));
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialogInterface, int i) {
                isSave = true;
                finish();
            }

            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        dialogManager.setVerticalScreen(true);
        dialogManager.showDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(sTIME_DELAY);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mMediaMetadataRetriever != null) {
            try {
                mMediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mSurface != null) {
            mSurface.release();
        }
        // The delete runs on a background thread that reads mVideoPath.
        if (!isSave) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(mVideoPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the texture in a Surface, makes sure a player exists, attaches the surface, then
        // starts loading.
        mSurface = new Surface(surface);
        checkMediaPlayer();
        mMediaPlayer.setSurface(mSurface);
        load();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false leaves releasing the SurfaceTexture to this listener, per the
        // TextureView contract.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Puts the state in idle, sets the source and prepares asynchronously; the outcome arrives in
     * onPrepared or onError. Any exception, such as setting a source on a player that already has
     * one, goes to stop(), which releases the player and reloads with a fresh one while retries
     * remain.
     */
    private void load() {
        try {
            LogUtil.i("load: ");
            setCurrentPlayState(STATE_IDLE);
            checkMediaPlayer();
            mMediaPlayer.setDataSource(mVideoPath);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.i("load: 2");
            this.stop();
            e.printStackTrace();
        }

    }

    /**
     * 检查并创建MediaPlayer
     */
    private synchronized void checkMediaPlayer() {
        // synchronized makes the null check and the creation atomic for callers on this instance.
        if (mMediaPlayer == null) {
            mMediaPlayer = creatMediaPlayer();
        }
    }

    /**
     * 创建MediaPlayer
     */
    private MediaPlayer creatMediaPlayer() {
        LogUtil.i("creatMediaPlayer: ");
        // Assigns the field as well as returning it; checkMediaPlayer assigns the result again.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.reset();
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Without a valid surface, the new player goes to stop(), which releases it and may start
        // a retry load; the value returned is whatever mMediaPlayer holds afterwards.
        if (mSurface != null && mSurface.isValid()) {
            mMediaPlayer.setSurface(mSurface);
        } else {
            stop();
        }
        return mMediaPlayer;
    }


    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion. reset returns the player to its idle state, and no retry starts from here.
        playerState = STATE_IDLE;
        mHandler.removeMessages(sTIME_DELAY);
        showPauseView(false);
        mMediaPlayer = mediaPlayer;
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LogUtil.i("onPrepared: ");
        // The bar max is the duration in ms, so bar progress and seekTo share units; for example,
        // a 65 000 ms video gives a bar range of 0 to 65000.
        mSeekBar.setMax(getDuration());
        // Pausing is set first because resume() acts only from that state, so a finished prepare
        // starts playback automatically.
        setCurrentPlayState(STATE_PAUSING);
        mTvTotalTime.setText(MethodTool.GetRecTime2(getDuration()));
        mCurrentCount = 0;
        resume();
    }

    public void resume() {
        LogUtil.i("resume: 2");
        if (playerState != STATE_PAUSING) return;
        LogUtil.i("resume: 1");
        // Starts from the current position; the seek listener is cleared so that a pending one
        // does not call start again.
        if (!isPlaying()) {
            entryResumeState();
            mMediaPlayer.setOnSeekCompleteListener(null);
            LogUtil.i("playBack: 3");
            mMediaPlayer.start();
            mHandler.sendEmptyMessage(sTIME_DELAY);
            showPauseView(true);
        } else {
            showPauseView(false);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogUtil.i("onCompletion: ");
        // Leaves the state pausing at position 0, with mIsComplete making the next play press
        // restart from 0.
        mIsComplete = true;
        playBack();
        // Runs after playBack so that the bar shows the full length rather than the rewound
        // position.
        mSeekBar.setProgress(getDuration());
    }

    private void playBack() {
        setCurrentPlayState(STATE_PAUSING);
        // The loop stops before rewinding, so it cannot pull the bar back to 0.
        mHandler.removeMessages(sTIME_DELAY);
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer.seekTo(0);
            mMediaPlayer.pause();
        }
        showPauseView(false);
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        LogUtil.i("onInfo: ");
        // false tells MediaPlayer that the info event was not handled here.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {

    }

    /**
     * 获取播放进度
     */
    private int getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        // -1 means no player; the refresh loop rounds it to 0.
        return -1;
    }

    public int getDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        }
        // -1 when no player exists; otherwise the player's duration in ms.
        return -1;
    }

    private void setCurrentPlayState(int state) {
        playerState = state;
    }

    public void stop() {
        LogUtil.d(" do stop");
        // Releases the player and nulls the field, so the next checkMediaPlayer creates a fresh
        // one.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;

        }
        mHandler.removeMessages(sTIME_DELAY);
        setCurrentPlayState(STATE_IDLE);
        // Each stop uses one retry: failures move the count from 0 to 1, 2 and 3 with a reload
        // each time, and the fourth shows the big play button in idle. A later play press calls
        // load with the count still at 3, so one more failure ends at once.
        if (mCurrentCount < LOAD_TOTAL_COUNT) {
            mCurrentCount++;
            this.load();
        } else {
           showPauseView(false);
        }
    }

    /**
     * 更新View
     */
    private void showPauseView(boolean showPlay) {
        // true is the playing look: the large overlay button is hidden and the small button shows
        // the pause icon. false shows the overlay and the play icon.
        mIbtnBigPlay.setVisibility(showPlay ? View.GONE : View.VISIBLE);
        if (showPlay) {
            mIbtnPlay.setBackgroundResource(R.drawable.app_album_video_min_pause);
        } else {
            mIbtnPlay.setBackgroundResource(R.drawable.app_album_video_min_play);
        }
    }
}
