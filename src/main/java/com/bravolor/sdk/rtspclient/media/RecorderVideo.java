/*
 * Encodes stream frames to an H.264 MP4 through MediaCodec and MediaMuxer on the recorder's own
 * thread. The run loop takes queued frames and, while recording is on, the latest stream bitmap
 * about fifteen times a second. Each frame is drawn with the watermark onto one reusable canvas,
 * converted to YUV and queued with a timestamp that leaves out paused time; encoded output is then
 * drained into the muxer. The encoder and file are created on the first frame, at that frame's
 * size, and the finally block of run sends end of stream and closes or deletes the file.
 */
package com.bravolor.sdk.rtspclient.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.bravolor.sdk.common.BravolorConstant;
import com.bravolor.sdk.manager.RtspManager;
import com.bravolor.sdk.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records the live image stream into an H.264 MP4 file in the SDK folder, each frame with the
 * watermark at its left bottom. Frames come from RtspManager's latest bitmap: one per putQueue
 * call, and while setStartRecord(true) every new frame the stream delivers. Time spent with
 * recording switched off is left out of the video. quit(true) finishes the file and keeps it,
 * quit(false) deletes it.
 */
public class RecorderVideo extends Thread {
    private static final String TAG = "RecorderVideo";
    private static final String MIME = "video/avc";
    private static final int FRAME_RATE = 15;
    /**
     * Integer division gives 66 ms, the poll timeout that sets how often the latest stream bitmap
     * is checked.
     */
    private static final long FRAME_INTERVAL_MS = 1000 / FRAME_RATE;
    /**
     * quit returns after at most this long even if finish is still draining on the recording
     * thread.
     */
    private static final long QUIT_WAIT_MS = 5000;

    private final Bitmap mWaterMark;
    private final String mVedioPath;
    private final LinkedBlockingQueue<Bitmap> mQueue = new LinkedBlockingQueue<Bitmap>();
    private volatile boolean isStartRecord = false;
    private volatile boolean isQuit = false;
    private volatile boolean isSave = false;
    /**
     * Compared by reference, so one bitmap object is never encoded twice in a row by the loop.
     */
    private Bitmap mLastFrame;

    private MediaCodec mCodec;
    private MediaMuxer mMuxer;
    /**
     * Stays -1 until the encoder reports its output format; samples before that are dropped, and
     * finish deletes a file with no track.
     */
    private int mTrack = -1;
    private int mColorFormat;
    private Bitmap mCanvasBitmap;
    private byte[] mYuv;
    private long mStartNs = -1;
    private long mPausedNs;
    /**
     * -1 means not paused; this and mPausedNs are shared with setStartRecord under the object
     * lock.
     */
    private long mPauseStartNs = -1;

    public RecorderVideo(Context context, int waterMarkId) {
        super(TAG);
        mWaterMark = BitmapFactory.decodeResource(context.getResources(), waterMarkId);
        mVedioPath = BravolorConstant.BRAVOLOR_PATH + "/" + System.currentTimeMillis() + ".mp4";
    }

    public String getVedioPath() {
        return mVedioPath;
    }

    /**
     * Switches the recording of every new stream frame on or off; off is a pause.
     */
    public synchronized void setStartRecord(boolean startRecord) {
        long now = System.nanoTime();
        // Resuming adds the pause length: paused at 10 s and resumed at 14 s adds 4 s, so the next
        // timestamp continues near 10 s; a first start has no pause to add.
        if (startRecord && !isStartRecord && mPauseStartNs >= 0) {
            mPausedNs += now - mPauseStartNs;
            mPauseStartNs = -1;
        } else if (!startRecord && isStartRecord) {
            mPauseStartNs = now;
        }
        isStartRecord = startRecord;
    }

    /**
     * Adds the stream's current frame to the video.
     */
    public void putQueue() {
        Bitmap bitmap = RtspManager.getInstance().getBitmap();
        if (bitmap != null) {
            mQueue.offer(bitmap);
        }
    }

    /**
     * Ends the recording and waits until the file is finished (isSave) or deleted.
     */
    public void quit(boolean isSave) {
        this.isSave = isSave;
        this.isQuit = true;
        // A call from the recording thread itself skips the join, which would otherwise wait on
        // its own thread.
        if (isAlive() && Thread.currentThread() != this) {
            try {
                join(QUIT_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        try {
            while (!isQuit) {
                Bitmap frame;
                try {
                    frame = mQueue.poll(FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // An interrupted poll only rechecks isQuit.
                    continue;
                }
                if (frame != null) {
                    encode(frame);
                }
                // A queued frame and the latest bitmap can both be encoded in one pass.
                if (isStartRecord && !isQuit) {
                    Bitmap bitmap = RtspManager.getInstance().getBitmap();
                    if (bitmap != null && bitmap != mLastFrame) {
                        mLastFrame = bitmap;
                        encode(bitmap);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "record: " + e);
        } finally {
            finish();
        }
    }

    private void encode(Bitmap frame) throws IOException {
        if (mCodec == null) {
            // Sizes are rounded down to even numbers for 4:2:0 chroma, e.g. 641x481 becomes
            // 640x480; later frames are scaled to this first size.
            prepare(frame.getWidth() & ~1, frame.getHeight() & ~1);
        }
        long now = System.nanoTime();
        // The first encoded frame becomes time zero.
        if (mStartNs < 0) {
            mStartNs = now;
        }
        long ptsUs;
        synchronized (this) {
            // A frame taken during a pause moves the pause start to now: paused at 10 s, snapshot
            // at 12 s, resumed at 14 s gives the snapshot a 12 s timestamp and cuts only the last
            // 2 s.
            if (mPauseStartNs >= 0) {
                mPauseStartNs = now;
            }
            ptsUs = (now - mStartNs - mPausedNs) / 1000;
        }
        int width = mCanvasBitmap.getWidth();
        int height = mCanvasBitmap.getHeight();
        Canvas canvas = new Canvas(mCanvasBitmap);
        // The frame is stretched over the whole canvas if its aspect differs.
        canvas.drawBitmap(frame, null, new Rect(0, 0, width, height), null);
        if (mWaterMark != null) {
            // The watermark sits 5 px from the left and bottom edges.
            canvas.drawBitmap(mWaterMark, 5, height - mWaterMark.getHeight() - 5, null);
        }
        toYuv(mCanvasBitmap, mYuv, mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

        // If no input buffer frees within 10 ms the frame is dropped, but pending output is still
        // drained.
        int index = mCodec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer input = mCodec.getInputBuffers()[index];
            input.clear();
            input.put(mYuv);
            mCodec.queueInputBuffer(index, 0, mYuv.length, ptsUs, 0);
        }
        drain(false);
    }

    private void prepare(int width, int height) throws IOException {
        if (!FileUtil.createOrExistsDir(BravolorConstant.BRAVOLOR_PATH)) {
            throw new IOException("no folder " + BravolorConstant.BRAVOLOR_PATH);
        }
        mCodec = MediaCodec.createEncoderByType(MIME);
        // Planar is the fallback; semi-planar is used whenever the encoder lists it.
        mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        for (int format : mCodec.getCodecInfo().getCapabilitiesForType(MIME).colorFormats) {
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                mColorFormat = format;
            }
        }
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        // Four bits per pixel per second, e.g. 640x480 gives 1,228,800 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mCodec.start();
        mMuxer = new MediaMuxer(mVedioPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mCanvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Y plane plus quarter-size U and V: 640x480 needs 460,800 bytes.
        mYuv = new byte[width * height * 3 / 2];
    }

    /**
     * Moves the encoded samples into the file; at the end waits for the end-of-stream buffer.
     */
    private void drain(boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        ByteBuffer[] outputs = mCodec.getOutputBuffers();
        int waits = 0;
        while (true) {
            // Normal encoding never blocks here; at the end each try waits 10 ms.
            int index = mCodec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // at the end, give the encoder up to a second for its last samples
                if (!endOfStream || ++waits > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputs = mCodec.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer can start only after its track is added, which needs the encoder's
                // actual output format.
                mTrack = mMuxer.addTrack(mCodec.getOutputFormat());
                mMuxer.start();
            } else if (index >= 0) {
                // Codec config buffers are skipped because that data already travels in the track
                // format.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && mTrack >= 0) {
                    ByteBuffer output = outputs[index];
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    mMuxer.writeSampleData(mTrack, output, info);
                }
                // Every output buffer goes back to the encoder, written or not.
                mCodec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void finish() {
        boolean written = false;
        try {
            if (mCodec != null) {
                // An empty buffer carries the end-of-stream flag; if none frees in 10 ms the
                // encoder is stopped without a final drain.
                int index = mCodec.dequeueInputBuffer(10000);
                if (index >= 0) {
                    mCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    drain(true);
                }
                mCodec.stop();
                mCodec.release();
            }
            if (mMuxer != null) {
                // Only a started muxer is stopped; written is set only once that stop succeeds.
                if (mTrack >= 0) {
                    mMuxer.stop();
                    written = true;
                }
                mMuxer.release();
            }
        } catch (Exception e) {
            Log.e(TAG, "finish: " + e);
        }
        // The file is deleted when saving was not asked or it was never properly closed, including
        // after errors above.
        if (!isSave || !written) {
            FileUtil.deleteFile(new File(mVedioPath));
        }
    }

    /**
     * ARGB to YUV 4:2:0 (BT.601): the Y plane, then U and V interleaved (semi-planar) or as
     * two planes.
     */
    private static void toYuv(Bitmap bitmap, byte[] yuv, boolean semiPlanar) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Integer BT.601 studio range: white (255,255,255) gives (56228 >> 8) + 16 = 235.
                yuv[j * width + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top-left pixel of each 2x2 block, without averaging.
                if ((j & 1) == 0 && (i & 1) == 0) {
                    byte u = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    byte v = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    if (semiPlanar) {
                        // Each chroma row uses width bytes, U at the even offset i and V right
                        // after it, e.g. pixel (4,2) at width 640 writes U at frameSize + 644.
                        int uv = frameSize + (j / 2) * width + i;
                        yuv[uv] = u;
                        yuv[uv + 1] = v;
                    } else {
                        // Planar layout: a quarter-size U plane after Y, then the V plane after U,
                        // both indexed on the half-width grid.
                        int q = (j / 2) * (width / 2) + i / 2;
                        yuv[frameSize + q] = u;
                        yuv[frameSize + frameSize / 4 + q] = v;
                    }
                }
            }
        }
    }
}
