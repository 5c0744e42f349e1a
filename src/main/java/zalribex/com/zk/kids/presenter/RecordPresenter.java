/*
 * Records the live image to video and saves watermarked screenshots. initData must run first,
 * because it loads the watermark and the formatter the timer uses. The start methods create a
 * RecorderVideo lazily and begin a once-per-second handler chain. Each tick increments recordTime
 * and shows it as hh:mm:ss. pause4DRecord halts the chain but keeps the recorder, while the stop
 * methods quit and discard it. A saved recording is then reported to BravolorCloudManager with its
 * mode, size and duration.
 */
package zalribex.com.zk.kids.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.bravolor.sdk.common.BravolorConstant;
import com.bravolor.sdk.entity.UltrasonicImage;
import com.bravolor.sdk.entity.User;
import com.bravolor.sdk.manager.BravolorCloudManager;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.OdsAlgolManager;
import com.bravolor.sdk.rtspclient.media.RecorderVideo;
import com.bravolor.sdk.rtspclient.media.SaveImage;
import com.bravolor.sdk.util.DateUtil;

import java.io.File;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.iview.IRecordView;
import zalribex.com.zk.kids.utils.FileUtil;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.utils.WatermarkUtils;

/**
 * 录屏
 */
public class RecordPresenter extends BasePresenter<IRecordView> {

    public void initData() {
        mBitmapWaterMark = BitmapFactory.decodeResource(getView().getContext().getResources(),
                R.drawable.app_album_watermark);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    /**
     * Null while no recording is open.
     */
    private RecorderVideo mRecorderVideo;
    private Bitmap mBitmap;
    private Bitmap mBitmapWaterMark;
    /**
     * Seconds counted by the timer, later reported as the video duration.
     */
    private int recordTime;
    private String videoPath;
    private Formatter mFormatter;
    private StringBuilder mFormatBuilder;
    private static final int sTIME = 12;

    public void startRecord() {
        isRecord = true;
        recordTime = 0;
        // Each 2B start resets the counter and mode, unlike start4DRecord.
        videoMode = "2B";
        if (mRecorderVideo == null) {
            mRecorderVideo = new RecorderVideo(getView().getContext(), R.drawable.app_album_watermark);
            mRecorderVideo.start();
        }
        mRecorderVideo.setStartRecord(true);
        // Begins the tick chain; the first increment comes one second later.
        mHandler.sendEmptyMessageDelayed(sTIME, 1000);
    }

    public void stopRecord() {
        isRecord = false;
        mHandler.removeMessages(sTIME);

        if (mRecorderVideo != null) {
            mRecorderVideo.quit(true);
            // The report below uses videoMode and recordTime as they stand at stop.
            videoPath = mRecorderVideo.getVedioPath();
            mRecorderVideo.interrupt();
            mRecorderVideo = null;

            reportUltrasonicImage(videoPath);
        }
    }

    private boolean isRecord = false;
    private String videoMode = "2B";
    /**
     * Each sTIME message adds one second, updates the view and schedules the next, so the chain
     * runs until removeMessages(sTIME) in a pause or stop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == sTIME) {
                isRecord = true;
                recordTime++;

                if (isViewAttached()) {
                    getView().setRecordTime(setTimeFormatter(recordTime));
                }

                mHandler.sendEmptyMessageDelayed(sTIME, 1000);
            }
        }
    };

    public void start4DRecord() {
        isRecord = true;
        // Only a new recorder resets the counter and sets mode 4D, so resuming after pause4DRecord
        // keeps the same recorder and running time.
        if (mRecorderVideo == null) {
            mRecorderVideo = new RecorderVideo(getView().getContext(), R.drawable.app_album_watermark);
            mRecorderVideo.start();
            videoMode = "4D";
            recordTime = 0;
        }

        mRecorderVideo.setStartRecord(true);
        mHandler.sendEmptyMessageDelayed(sTIME, 1000);
    }

    public void pause4DRecord() {
        // With no open recorder, isRecord and the timer are left untouched.
        if (mRecorderVideo == null) {
            return;
        }
        isRecord = false;
        mHandler.removeMessages(sTIME);
        mRecorderVideo.setStartRecord(false);
    }

    public void stop4DRecord(boolean isSave) {
        isRecord = false;
        mHandler.removeMessages(sTIME);

        if (mRecorderVideo != null) {
            mRecorderVideo.quit(isSave);
            if (isSave) {
                // When the recording is discarded, videoPath keeps its previous value, and nothing
                // is reported below.
                videoPath = mRecorderVideo.getVedioPath();
            }
            mRecorderVideo.interrupt();
            mRecorderVideo = null;

            if (isSave) {
                reportUltrasonicImage(videoPath);
            }
        }
    }

    private void reportUltrasonicImage(String videoPath) {
        // Nothing is reported for a null path or a file that does not exist.
        if (videoPath == null) {
            return;
        }

        File file = new File(videoPath);

        if (file.exists()) {
            UltrasonicImage ultrasonicImage = new UltrasonicImage();
            ultrasonicImage.setOperationTime(DateUtil.date2LongStr(new Date()));
            ultrasonicImage.setSn(BravolorDeviceManager.getInstance().getDeviceSn());
            // Size is in bytes from File.length, and the duration is in counted seconds.
            ultrasonicImage.setVideoSize(file.length());
            ultrasonicImage.setVideoType(videoMode);
            ultrasonicImage.setVideoTime((long)recordTime);
            // Requires an object stored under "user_personal_info" to supply the user id.
            ultrasonicImage.setUserId(SPUtil.getObject(getView().getContext(), "user_personal_info", User.class).getUserId());
            BravolorCloudManager.getInstance().addLocalUltrasonicImage(ultrasonicImage);
        }
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap resource) {
        mBitmap = resource;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isRecord() {
        return isRecord;
    }

    public void saveScreenshot(boolean isBMode, String ods) {
        SaveImage instance = SaveImage.getInstance();

        try {
            // Uses mBitmap from setBitmap and the watermark from initData, placed with offsets 5
            // and 5.
            Bitmap waterMaskLeftBottom = WatermarkUtils.createWaterMaskLeftBottom(getView().getContext(), mBitmap,
                    mBitmapWaterMark, 5, 5);

            String savePath;

            if (isBMode) {
                savePath = SaveImage.saveScreenshotBitmap(waterMaskLeftBottom, "/" + System.currentTimeMillis() + "_b.png");
            } else {
                // Non-B-mode names carry ods followed by each ROI curve value and a percent sign;
                // for ods "A" and curve {3, 7} the name is <millis>_A3%7%. The raw frame data is
                // also written to BravolorConstant.BRAVOLOR_PATH under that name, without .png.
                int[] roi_curve = OdsAlgolManager.getInstance().getRoi_curve();

                StringBuffer sb = new StringBuffer();
                sb.append(ods);

                for (int i = 0; i < roi_curve.length; i++) {
                    sb.append(roi_curve[i]);
                    sb.append("%");
                }

                String fileName = System.currentTimeMillis() + "_" +  sb.toString();

                savePath = SaveImage.saveScreenshotBitmap(waterMaskLeftBottom, "/" + fileName + ".png");

                FileUtil.saveByteToFile(BravolorDeviceManager.getInstance().getBitmapData(),BravolorConstant.BRAVOLOR_PATH,
                        fileName);
            }

            instance.sendBroadcastMediaScannerScanFile(getView().getContext(), savePath);
            getView().showToast(getView().getContext().getString(R.string.picture_saved_success));
        } catch (Exception e) {
            e.printStackTrace();
            getView().showToast(getView().getContext().getString(R.string.picture_saved_fail));
        }
    }

    /**
     * Takes the bitmap directly and never encodes ODS data in the file name.
     */
    public void saveScreenshot(boolean isBMode, Bitmap bitmap) {
        SaveImage instance = SaveImage.getInstance();

        try {
            Bitmap waterMaskLeftBottom = WatermarkUtils.createWaterMaskLeftBottom(getView().getContext(), bitmap,
                    mBitmapWaterMark, 5, 5);

            String savePath;

            if (isBMode) {
                savePath = SaveImage.saveScreenshotBitmap(waterMaskLeftBottom, "/" + System.currentTimeMillis() + "_b.png");
            } else {
                savePath = SaveImage.saveScreenshotBitmap(waterMaskLeftBottom, "/" + System.currentTimeMillis() + ".png");
            }


            instance.sendBroadcastMediaScannerScanFile(getView().getContext(), savePath);
            getView().showToast(getView().getContext().getString(R.string.picture_saved_success));
        } catch (Exception e) {
            e.printStackTrace();
            getView().showToast(getView().getContext().getString(R.string.picture_saved_fail));
        }
    }

    /**
     * 将录制秒数格式化为 时:分:秒
     *
     * @param cacheTime
     */
    private String setTimeFormatter(int cacheTime) {

        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so "01:02:05". Hours are
        // not wrapped, so 360000 gives "100:00:00".
        int seconds = cacheTime % 60;
        int minutes = cacheTime / 60 % 60;
        int hours = cacheTime / 3600;

        // The Formatter appends to this shared builder, so clearing it keeps earlier times out of
        // the result.
        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }
}
