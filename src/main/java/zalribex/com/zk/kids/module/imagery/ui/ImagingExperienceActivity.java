/*
 * Shows one of two modes, chosen by the IS_VIDEO intent extra: a looping video, or a static image
 * that the user can rotate in 90-degree steps. initView picks the mode and sets which views are
 * visible. initData wires the back button and the rotation buttons. The lifecycle overrides pause,
 * resume and stop the video only in video mode, so image mode never touches the VideoView.
 */
package zalribex.com.zk.kids.module.imagery.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.com.zk.kids.utils.WatermarkUtils;
import zalribex.com.zk.kids.view.CircleAngleImageView;

/**
 * 成像体验
 */

public class ImagingExperienceActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private ImageView mIvReturn, mIvRotateLeft, mIvRotateRight;
    private CircleAngleImageView mCircleAngleImageView;
    /**
     * Current rotated state of the image; each rotation click replaces it, so turns add up.
     */
    private Bitmap mOrginBitmap;
    public static final String IS_VIDEO = "is_video";
    private VideoView mVideoView;
    private boolean isVideo = false;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imaging_experience);
        // If the extra is missing, the default false opens image mode.
        isVideo = getIntent().getBooleanExtra(IS_VIDEO, false);
        initView();
        initData();
    }

    private void initView() {
        mIvReturn = (ImageView) findViewById(R.id.back_left);
        mTvTitle = (TextView) findViewById(R.id.title_center);
        mCircleAngleImageView = (CircleAngleImageView) findViewById(R.id.image_center);
        mIvRotateLeft = (ImageView) findViewById(R.id.rotate_left);
        mIvRotateRight = (ImageView) findViewById(R.id.rotate_right);
        mVideoView = (VideoView) findViewById(R.id.videoview);
        // Decoded in both modes, but only the rotation buttons read it, so in video mode it is
        // never used.
        mOrginBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.video_bg);
        if (isVideo) {
            mCircleAngleImageView.setVisibility(View.GONE);
            mIvRotateLeft.setVisibility(View.GONE);
            mIvRotateRight.setVisibility(View.GONE);
            mTvTitle.setText(R.string.Video_play_Title);
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.setVideoURI(Uri.parse("android.resource://zalribex.com.zk.kids/2131230722"));
            // Listening for both prepare and completion makes playback start by itself and then
            // repeat.
            mVideoView.setOnPreparedListener(this);
            mVideoView.setOnCompletionListener(this);
        } else {
            mCircleAngleImageView.setVisibility(View.VISIBLE);
            mIvRotateLeft.setVisibility(View.VISIBLE);
            mIvRotateRight.setVisibility(View.VISIBLE);
            mTvTitle.setText(R.string.Take_photo_3d);
            // The view first shows the drawable resource; the first rotation click replaces it
            // with the rotated bitmap.
            mCircleAngleImageView.setImageResource(R.mipmap.video_bg);
        }

    }

    private void initData() {
        mIvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIvRotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotates the previous result rather than the source image. Two right clicks give
                // 180 degrees, and a right click followed by a left click returns to the starting
                // orientation.
                mOrginBitmap = WatermarkUtils.createRotateBitmap(mContext, 90, mOrginBitmap);
                mCircleAngleImageView.setImageBitmap(mOrginBitmap);
            }
        });
        mIvRotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrginBitmap = WatermarkUtils.createRotateBitmap(mContext, -90, mOrginBitmap);
                mCircleAngleImageView.setImageBitmap(mOrginBitmap);
            }
        });

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Calling resume then start when playback ends makes the video play again, so it loops.
        mVideoView.resume();
        mVideoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only in video mode and only when playback has stopped, so a video that is
        // already playing is not restarted.
        if (isVideo && !mVideoView.isPlaying())
            mVideoView.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses when the screen leaves view, and onResume picks playback up again.
        if (isVideo && mVideoView.isPlaying())
            mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is released only in video mode, since image mode never set a video.
        if (isVideo)
            stopPlaybackVideo();
    }

    private void stopPlaybackVideo() {
        try {
            // Any exception from stopPlayback is caught and printed, so destruction still
            // finishes.
            mVideoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback begins as soon as the media is ready, with no action needed from the user.
        mVideoView.start();
    }
}
