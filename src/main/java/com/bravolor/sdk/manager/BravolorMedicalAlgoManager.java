/*
 * Turns ultrasound-engine frames into composed display bitmaps and runs parameter and mode
 * commands against the engine. startAlgoService hands this manager to a MedicalAlgoThreads
 * runnable. Each deelModeImageData call reads the engine's imaging state, has the engine draw into
 * reusable per-mode bitmaps, and adds depth rulers, focus markers, a time scale and a color bar.
 * It then posts the frame on EventBus, and eventMainUI delivers it on the main thread to the
 * AlgoResultInterface registered for that MODE. Commands run on short-lived ExeThreads, refresh
 * cached overlays through checkParamSyncValue and post a result Msg that eventMainUI hands back to
 * the caller. Some commands set processingImage, which pauses frame drawing until their result
 * arrives; curMode is shared between the frame path, the engine poll and the mode-key callbacks.
 */
package com.bravolor.sdk.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.bravolor.sdk.R;
import com.bravolor.sdk.common.MediacaPattern;
import com.bravolor.sdk.common.Parameters;
import com.bravolor.sdk.entity.ModeParameterValue;
import com.bravolor.sdk.service.MedicalAlgoThreads;
import com.bravolor.sdk.service.Q1RfDeviceImageDataTcpService;
import com.bravolor.sdk.util.BitmapUtil;
import com.bravolor.sdk.util.ImageAlgoUtil;
import com.bravolor.sdk.util.ThreadUtils;
import org.xutils.common.util.LogUtil;
import org.xutils.x;
import com.bravolor.sproutcameramedical.USL;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BravolorMedicalAlgoManager {

    
    /**
     * Reusable ARGB_8888 targets that the engine draws into on each frame. intiBitmap and
     * setMModeKey replace some of them with fresh blank bitmaps when the mode changes, and in the
     * two-B modes bitmapLB and bitmapRB are swapped for composed copies every frame.
     */
    private Bitmap bitmapB = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);//B模式下的bitmap;
    private Bitmap bitmapM = Bitmap.createBitmap(640, 240, Bitmap.Config.ARGB_8888);//M模式bottom
    private Bitmap bitmapBM = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);//M模式top
    private Bitmap bitmapLB = Bitmap.createBitmap(300, 480, Bitmap.Config.ARGB_8888);//LB模式top
    private Bitmap bitmapRB = Bitmap.createBitmap(300, 480, Bitmap.Config.ARGB_8888);//RB模式bottom
    private Bitmap bitmapTB = Bitmap.createBitmap(300, 480, Bitmap.Config.ARGB_8888);//LB模式 top bottom
    private Bitmap bitmapBlackTB = Bitmap.createBitmap(300, 480, Bitmap.Config.ARGB_8888);//黑色图片

    private Bitmap bitmapFD = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);//FD模式bottom
    private Bitmap bitmapRX = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);//FD模式left
    private Bitmap bitmapRY = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);//FD模式left
    private Bitmap bitmapRZ = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);//FD模式top
    private Bitmap bitmapRD = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);//FD模式left
    private Bitmap bitmapBlackFD = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);//黑色图片

    /**
     * Engine values kept as text and parsed with Float.parseFloat whenever overlays are rebuilt.
     * Because they start empty, the Depth branch of checkParamSyncValue must run before any
     * FocusPos rebuild parses them; initParamData keeps that order.
     */
    String depthHeight = "";
    String depthCenter = "";
    String startY = "";

    /**
     * Last tint and gray-map levels read from the engine; initColorBar refreshes both together and
     * passes them to getColorBar.
     */
    private int tintLeve = 0;
    private int grayLeve = 0;

    private MedicalAlgoThreads medicalAlgoThreads;
    private Q1RfDeviceImageDataTcpService q1DeviceImageDataTcpService;
    /**
     * Frame-rate window for deelModeImageData: fps counts successful draws since curReceivTime,
     * and curFps holds the count of the last completed one-second window.
     */
    private long curReceivTime;
    private int fps;
    private int curFps;

    public long odsReceivTime = 0;


    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile BravolorMedicalAlgoManager bravolorMediaAlgoManager;

    /**
     * Set from initImageDevice's outcome and cleared by disConnectImageDevice; deelModeImageData
     * draws frames only while this is true.
     */
    private boolean isInitDevice = false;
    /**
     * True while a level or key command is in flight. deelModeImageData skips drawing while it is
     * set, and eventMainUI clears it when that command's result Msg arrives on the main thread.
     */
    private boolean processingImage = false;

    /**
     * One listener per MODE; registering the same MODE again replaces the earlier listener.
     * deelModeImageData only looks up the B and FD keys.
     */
    private ConcurrentHashMap<MODE, AlgoResultInterface> interfaceHashMap = new ConcurrentHashMap<MODE, AlgoResultInterface>();

    private static Object lock = new Object();

    public int getCurFps() {
        return curFps;
    }

    /**
     * Double-checked locking: the unsynchronized null test keeps the common path lock-free, and
     * the second test inside the lock stops two threads from each creating an instance. The
     * constructor is public, so instances made directly also register themselves on EventBus.
     */
    public static BravolorMedicalAlgoManager getInstance() {
        if (bravolorMediaAlgoManager == null) {
            synchronized (lock) {
                if (bravolorMediaAlgoManager == null) {
                    bravolorMediaAlgoManager = new BravolorMedicalAlgoManager();
                }
            }
        }
        return bravolorMediaAlgoManager;
    }


    public BravolorMedicalAlgoManager() {
        // Registration is what makes eventMainUI receive every Msg posted on the default bus,
        // including those posted from worker threads.
        EventBus.getDefault().register(this);

        String rawDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/odsmarvoto/raw"; //储存路径
        File raw = new File(rawDir + "/volume1_005.raw");
        // File.length() is 0 for a missing file, so rawBytes becomes an empty array and the
        // FileNotFoundException below is only printed.
        int rawSize = (int) raw.length();
        Log.d("aa", String.format("FileSize=%d byte", rawSize));

        rawBytes = new byte[rawSize];

        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(raw));
            in.read(rawBytes, 0, rawBytes.length);

            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the Depth step sets startY, depthHeight and depthCenter, and also rebuilds
     * the focus markers, before the FocusPos step parses those same values again. Tint builds the
     * color bar and Speed builds the time scale.
     */
    private void initParamData() {
        checkParamSyncValue(MediacaPattern.PatternParameter.Depth.name());
        checkParamSyncValue(MediacaPattern.PatternParameter.Tint.name());
        checkParamSyncValue(MediacaPattern.PatternParameter.Speed.name());
        checkParamSyncValue(MediacaPattern.PatternParameter.FocusPos.name());
    }

    /**
     * Gives the engine new blank targets for the two-B halves and the four volume views, so the
     * next frames of the new mode start from empty bitmaps; the replaced ones are simply dropped.
     */
    private void intiBitmap() {
        bitmapRB = Bitmap.createBitmap(300, 480, Bitmap.Config.ARGB_8888);//RB模式bottom
        bitmapLB = Bitmap.createBitmap(300, 480, Bitmap.Config.ARGB_8888);//LB模式top
        bitmapFD = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);//FD模式bottom
        bitmapRX = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);//FD模式left
        bitmapRY = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);//FD模式left
        bitmapRZ = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);//FD模式top
        bitmapRD = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);//FD模式left
    }

    /**
     * Rebuilds only the cached overlays that depend on paramName, matched without regard to case.
     * Depth or HAR reread the ruler values and redraw the rulers; Tint, HAR or GrayMap redraw the
     * color bar; Speed redraws the time scale; FocusPos or Depth redraw both focus markers. For
     * example, Depth runs the first and last branches, while an unrelated name changes nothing.
     * Values are read in FUN or FUNM, which checkModeStatus turns into HAR or HARM when harmonic
     * is on.
     */
    private void checkParamSyncValue(String paramName) {
        if (paramName.equalsIgnoreCase(MediacaPattern.PatternParameter.Depth.name()) || paramName.equalsIgnoreCase("HAR")) {
            startY = getRulerStartY("FUN");
            depthHeight = getDepthHeight("FUN");
            depthCenter = getDepthCenter("FUN");
            // Runs after the three values above are set, because every ruler parses them.
            initDepthBitmap();
        }
        if (paramName.equalsIgnoreCase(MediacaPattern.PatternParameter.Tint.name()) || paramName.equalsIgnoreCase("HAR") || paramName.equalsIgnoreCase(MediacaPattern.PatternParameter.GrayMap.name())) {
            initColorBar();
        }

        if (paramName.equalsIgnoreCase(MediacaPattern.PatternParameter.Speed.name())) {
            // The time scale is 640 wide and 16 high, built from FUNM's TimePerHPixel value; a
            // non-numeric value throws NumberFormatException on the calling thread.
            timeBitmap = ImageAlgoUtil.setTimeScale(640, 16, Float.parseFloat(getModeParamValue("FUNM", MediacaPattern.PatternParameter.TimePerHPixel.name())));
        }
        if (paramName.equalsIgnoreCase(MediacaPattern.PatternParameter.FocusPos.name()) || paramName.equalsIgnoreCase(MediacaPattern.PatternParameter.Depth.name())) {
            // Stripping "cm" lets Float.parseFloat read a value such as "4.5cm" as 4.5.
            String focusPostion = getModeParamValue("FUN", MediacaPattern.PatternParameter.FocusPos.name()).replace("cm", "");
            // depthHeight and depthCenter are divided by 10 here and in initDepthBitmap, so an
            // engine value of 120 reaches the overlay as 12.0. startY and the focus position pass
            // unscaled.
            focusPositionBitmap = ImageAlgoUtil.setFocusPosition(32, 480, Float.parseFloat(startY), Float.parseFloat(focusPostion), Float.parseFloat(depthHeight) / 10, Float.parseFloat(depthCenter) / 10);
            focusLeftPositionBitmap = ImageAlgoUtil.setLeftFocusPosition(32, 480, Float.parseFloat(startY), Float.parseFloat(focusPostion), Float.parseFloat(depthHeight) / 10, Float.parseFloat(depthCenter) / 10);
        }
    }

    private void initColorBar() {
        // Both levels are read from FUN (or HAR when harmonic is on) and cached in fields before
        // the 256-entry color array is turned into the colorBar bitmap.
        tintLeve = getModeParamLeve("FUN", MediacaPattern.PatternParameter.Tint.name());
        grayLeve = getModeParamLeve("FUN", MediacaPattern.PatternParameter.GrayMap.name());
        colorBar = ImageAlgoUtil.getColorBar(getColorBar(tintLeve, grayLeve));
    }

    /**
     * Creates a worker only when none exists or the last one reports that it is no longer running,
     * so repeated connectImageDevice calls do not start a second worker while one is active.
     */
    private void startAlgoService() {
        if (medicalAlgoThreads == null || !medicalAlgoThreads.isRunning()) {
            medicalAlgoThreads = new MedicalAlgoThreads(this);
            ThreadUtils.execute(medicalAlgoThreads);
        }
    }

    public boolean isInitDevice() {
        return isInitDevice;
    }

    public void setInitDevice(boolean initDevice) {
        isInitDevice = initDevice;
    }

    public void registerModeImageData(MODE mode, AlgoResultInterface resultInterface) {
        // Only the B and FD keys receive frames from deelModeImageData.
        interfaceHashMap.put(mode, resultInterface);
    }

    /**
     * 加载超声engine
     *
     * @param engine
     */
    public void loadLibrary(String engine) {
        // The engine must be open before initParamData queries it for depth, tint, speed and focus
        // values.
        USL.getUslInstance().Open(engine);
        initParamData();
    }

    /**
     * Removing the last listener stops the worker through destory; startAlgoService creates a new
     * worker later once the old one reports that it isn't running.
     */
    public void unregisterModeImageData(MODE mode) {
        if (interfaceHashMap.containsKey(mode)) {
            interfaceHashMap.remove(mode);
        }
        if (interfaceHashMap.isEmpty() && medicalAlgoThreads != null) {
            medicalAlgoThreads.destory();
        }
    }

    /**
     * Builds four rulers: 64x240 ones for the M-mode top (offset by startY) and bottom (offset 0),
     * a 64x480 one with false as first argument for the left half of the two-B view, and a 64x480
     * one used by the B, right-half and 3D-preview frames. It also decodes the freeze and live
     * icons from the app resources.
     */
    private void initDepthBitmap() {
        depthMTop = ImageAlgoUtil.setScaleView(true, 64, 240, Float.parseFloat(startY), Float.parseFloat(depthHeight) / 10, Float.parseFloat(depthCenter) / 10);
        depthMBom = ImageAlgoUtil.setScaleView(true, 64, 240, 0, Float.parseFloat(depthHeight) / 10, Float.parseFloat(depthCenter) / 10);

        depthLB = ImageAlgoUtil.setScaleView(false, 64, 480, Float.parseFloat(startY), Float.parseFloat(depthHeight) / 10, Float.parseFloat(depthCenter) / 10);
        depthB = ImageAlgoUtil.setScaleView(true, 64, 480, Float.parseFloat(startY), Float.parseFloat(depthHeight) / 10, Float.parseFloat(depthCenter) / 10);


        freezzIcon = BitmapFactory.decodeResource(x.app().getResources(), R.drawable.freeze);
        liveIcon = BitmapFactory.decodeResource(x.app().getResources(), R.drawable.live);
    }

    /**
     * Filled once by the constructor from the raw volume file on external storage.
     */
    byte[] rawBytes = null;
    /**
     * Overlay bitmaps cached by checkParamSyncValue and initDepthBitmap and laid onto each frame;
     * they stay null until loadLibrary has run initParamData.
     */
    Bitmap depthMTop = null;
    Bitmap depthMBom = null;
    Bitmap depthB = null;
    Bitmap depthLB = null;

    Bitmap colorBar = null;
    Bitmap timeBitmap = null;
    Bitmap focusPositionBitmap = null;
    Bitmap focusLeftPositionBitmap = null;

    Bitmap freezzIcon = null;
    Bitmap liveIcon = null;

    /**
     * Composed frame of the current deelModeImageData call; reset to null at its end.
     */
    Bitmap temp = null;

    /**
     * Reusable 8,192,000-byte buffer for ODS volume data; its length is passed to GetODSVolumeData
     * as the limit.
     */
    byte[] rawData = new byte[8192000];

    /**
     * Starts as B and is overwritten by the engine state poll in deelModeImageData and by the
     * mode-key callbacks.
     */
    MODE curMode = MODE.B;


    /**
     * Produces at most one frame per call. With no B listener, only the FD listener's post of
     * bitmapFD happens, and no new drawing takes place. With a B listener, a frozen or
     * disconnected device costs a 100 ms sleep and an early return, which also skips the FD post
     * and gc. Otherwise the engine state selects curMode, the matching layout is drawn and
     * composed, and the frame is posted as a MODE.B Msg.
     */
    public void deelModeImageData() {
        int result = 0;
        if (interfaceHashMap.containsKey(MODE.B)) {

            // Read once and reused in the drawing condition below, so one call sees a consistent
            // freeze state.
            boolean isUnFreezz = isUnFreeze();

            if (!isUnFreezz) {
                //freezz
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
            } else {


                // Known engine state codes map to a MODE; any other code keeps the previous
                // curMode, such as one set by a mode-key callback.
                int modeEnum = USL.getUslInstance().GetImgingStateEnum();


                switch (modeEnum) {
                    case 1:
                        curMode = MODE.B;
                        break;
                    case 3:
                        curMode = MODE.M;
                        break;

                    case 11:
                        curMode = MODE.LTB;
                        break;
                    case 12:
                        curMode = MODE.RTB;
                        break;

                    case 18:
                        curMode = MODE.FDPRE;
                        break;

                    case 19:
                        curMode = MODE.TD;
                        break;
                    case 24:
                        curMode = MODE.FD;
                        break;

                    default:
                        break;
                }
                LogUtil.i("===display_mode====" + curMode.name() + " modeEnum=" + modeEnum + " isInitDevice:" + isInitDevice + " processingImage:" + processingImage + " isUnFreeze:" + isUnFreezz);
                // Drawing needs the device initialised, no command in flight and the unfrozen
                // state read above; otherwise result stays 0, nothing is posted and the fps count
                // doesn't grow.
                if (!processingImage && isInitDevice && isUnFreezz) {
                    if (curMode == MODE.M) {
                        // The B image goes to the 320x240 top target and the M trace to the
                        // 640x240 bottom target. Each gets its own ruler, the two are joined and
                        // the time scale is added. Only the B draw's return value counts toward
                        // fps, and the three intermediates are recycled because only temp is kept.
                        result = USL.getUslInstance().BDrawBitmap(bitmapBM);
                        USL.getUslInstance().MDrawBitmap(bitmapM);
                        Bitmap topBitmap = BitmapUtil.addDepthBitmap(bitmapBM, depthMTop);
                        Bitmap mBitmap = BitmapUtil.addDepthBitmap(bitmapM, depthMBom);
                        Bitmap tempBitmap = BitmapUtil.addPortrait2Bitmap(topBitmap, mBitmap);
                        temp = BitmapUtil.addTimePerHPortrait2Bitmap(tempBitmap, timeBitmap);

                        if (!topBitmap.isRecycled()) {
                            topBitmap.recycle();
                        }
                        if (!mBitmap.isRecycled()) {
                            mBitmap.recycle();
                        }
                        if (!tempBitmap.isRecycled()) {
                            tempBitmap.recycle();
                        }
                    } else if (curMode == MODE.LTB) {
                        // The engine draws the current half into bitmapTB. The left ruler and
                        // focus marker turn it into a new bitmapLB, which is joined with the last
                        // bitmapRB, so the other half keeps showing its previous image.
                        result = USL.getUslInstance().BDrawBitmap(bitmapTB);
                        Bitmap leftDepthBitmap = BitmapUtil.addLeftDepthBitmap(bitmapTB, depthLB);
                        Bitmap oldLB = bitmapLB;
                        bitmapLB = BitmapUtil.addLeftDepthBitmap(leftDepthBitmap, focusLeftPositionBitmap);
                        temp = BitmapUtil.addLandscape2Bitmap(bitmapLB, bitmapRB);
                        // Recycling is skipped when a helper handed back one of the bitmaps still
                        // held in fields, so nothing the next frame reuses is recycled.
                        if (leftDepthBitmap != bitmapLB && leftDepthBitmap != bitmapTB && !leftDepthBitmap.isRecycled()) {
                            leftDepthBitmap.recycle();
                        }
                        if (oldLB != null && oldLB != bitmapLB && !oldLB.isRecycled()) {
                            oldLB.recycle();
                        }
                    } else if (curMode == MODE.RTB) {
                        // Mirror of the left-half branch: the right ruler depthB and
                        // focusPositionBitmap build a new bitmapRB, which is joined with the last
                        // bitmapLB.
                        result = USL.getUslInstance().BDrawBitmap(bitmapTB);
                        Bitmap rightDepthBitmap = BitmapUtil.addDepthBitmap(bitmapTB, depthB);
                        Bitmap oldRB = bitmapRB;
                        bitmapRB = BitmapUtil.addDepthBitmap(rightDepthBitmap, focusPositionBitmap);
                        temp = BitmapUtil.addLandscape2Bitmap(bitmapLB, bitmapRB);
                        if (rightDepthBitmap != bitmapRB && rightDepthBitmap != bitmapTB && !rightDepthBitmap.isRecycled()) {
                            rightDepthBitmap.recycle();
                        }
                        if (oldRB != null && oldRB != bitmapRB && !oldRB.isRecycled()) {
                            oldRB.recycle();
                        }
                    } else if (curMode == MODE.FD || curMode == MODE.TD) {

                        // When the ODS algorithm is available, the volume goes to OdsAlgolManager
                        // and the method returns here, skipping the frame post, the fps count, the
                        // FD post and gc.
                        if (OdsAlgolManager.getInstance().isSupportOdsAlgo()) {

                            int realDataLeng = USL.GetODSVolumeData(rawData, rawData.length);
                            LogUtil.i("=====================deel GetRawVolumeData=" + realDataLeng);
                            // Reads of 100 bytes or fewer are dropped; a longer read is copied
                            // into an array of exactly that length before being handed on.
                            if (realDataLeng > 100) {
                                byte[] volume = new byte[realDataLeng];
                                System.arraycopy(rawData, 0, volume, 0, realDataLeng);
                                OdsAlgolManager.getInstance().drawBitmap(volume);
                            }

                            return;
                        }


                        // The Volume_DispFormat level in mode V picks the layout. Level 0 combines
                        // all four views, RX with RY and RZ with RD, then the two pairs; 1
                        // combines RX and RD; 2 uses the 640x480 bitmapFD that the engine drew as
                        // the main view. Any other level leaves temp null.
                        switch (getModeParamLeve("V", "Volume_DispFormat")) {
                            case 0:
                                result = USL.getUslInstance().FourDDrawBitmaps(bitmapRD, bitmapRX, bitmapRY, bitmapRZ);

                                Bitmap t1 = BitmapUtil.addLandscape2Bitmap(bitmapRX, bitmapRY);
                                Bitmap t2 = BitmapUtil.addLandscape2Bitmap(bitmapRZ, bitmapRD);
                                temp = BitmapUtil.addTimePerHPortrait2Bitmap(t1, t2);
                                break;
                            case 1:
                                result = USL.getUslInstance().FourDDrawBitmaps(bitmapRD, bitmapRX, bitmapRY, bitmapRZ);
                                Bitmap bViewBitmap = BitmapUtil.addLandscape2Bitmap(bitmapRX, bitmapRD);
                                temp = bViewBitmap;
                                break;
                            case 2:
                                result = USL.getUslInstance().FourDDrawBitmaps(bitmapFD, bitmapRX, bitmapRY, bitmapRZ);

                                temp = bitmapFD;
                                break;
                            default:
                                break;
                        }
                    } else if (curMode == MODE.FDPRE) {
                        // The B image gets the ruler and focus marker, then the 3D sample region
                        // built from the engine's ROI fan parameters is overlaid; all three
                        // intermediates are recycled after composing.
                        result = USL.getUslInstance().BDrawBitmap(bitmapB);
                        Bitmap bitmap3dSample = ImageAlgoUtil.setSampleView(640, 480, getRoiFanPara());
                        Bitmap depthBitmap = BitmapUtil.addDepthBitmap(bitmapB, depthB);
                        Bitmap focusBitmap = BitmapUtil.addDepthBitmap(depthBitmap, focusPositionBitmap);
                        temp = BitmapUtil.addSampleBitmap(focusBitmap, bitmap3dSample);

                        if (!bitmap3dSample.isRecycled()) {
                            bitmap3dSample.recycle();
                        }
                        if (!depthBitmap.isRecycled()) {
                            depthBitmap.recycle();
                        }
                        if (!focusBitmap.isRecycled()) {
                            focusBitmap.recycle();
                        }
                    } else {
                        result = USL.getUslInstance().BDrawBitmap(bitmapB);

                        // Default for B and any mode not handled above: ruler first, then the
                        // focus marker on top.
                        Bitmap depthNewBitmap = BitmapUtil.addDepthBitmap(bitmapB, depthB);
                        //add focus position;
                        temp = BitmapUtil.addDepthBitmap(depthNewBitmap, focusPositionBitmap);
                        if (!depthNewBitmap.isRecycled()) {
                            depthNewBitmap.recycle();
                        }
                    }

                    Msg msg = null;
                    // FD and TD frames are posted without a color bar and temp isn't recycled,
                    // because with layout 2 it is bitmapFD itself, which the engine reuses next
                    // frame. A null temp yields a Msg that eventMainUI ignores, since it carries
                    // neither a bitmap nor a callback.
                    if (curMode == MODE.FD || curMode == MODE.TD) {
                        msg = new Msg(temp, MODE.B);
                    } else {
                        //color bar
                        msg = new Msg(BitmapUtil.addLandscape2Bitmap(temp, colorBar), MODE.B);
                        if (!temp.isRecycled()) {
                            temp.recycle();
                        }
                    }
                    EventBus.getDefault().post(msg);
                }
            }

            LogUtil.i("=====================deel image=ret=" + result);

            // Once 1000 ms have passed since the window began, the count is published and
            // restarted; for example, 25 successful draws in that second give curFps 25. The first
            // call publishes immediately because curReceivTime starts at 0, and the draw that
            // follows the reset counts toward the new window.
            if (System.currentTimeMillis() - curReceivTime >= 1000) {
                curFps = fps;
                fps = 0;
                curReceivTime = System.currentTimeMillis();
            }
            if (result > 0) {
                fps++;
            }
        }


        // An FD listener gets the shared bitmapFD on every call that reaches here, whether or not
        // the engine redrew it.
        if (interfaceHashMap.containsKey(MODE.FD)) {
            Msg msg = new Msg(bitmapFD, MODE.FD);
            EventBus.getDefault().post(msg);
        }

        // temp is nulled after gc so the next call starts without a reference to this frame.
        System.gc();

        temp = null;
    }


    /**
     * Port 6768 (setting kids.probe.image.port); the host is the device IP from BravolorDeviceManager. A new service is
     * started only when there is none or the old one has stopped.
     */
    public void connectQ1DeviceImageDataTcp() {
        // The service is given this manager alongside the host and port.
        if (q1DeviceImageDataTcpService == null || (!q1DeviceImageDataTcpService.isRunning())) {
            q1DeviceImageDataTcpService = new Q1RfDeviceImageDataTcpService(BravolorDeviceManager.getInstance().getDeviceIp(), Integer.getInteger("kids.probe.image.port", 6768), this);
            ThreadUtils.execute(q1DeviceImageDataTcpService);
        }
    }

    /**
     * Has no effect unless the image TCP service exists and reports running.
     */
    public void setDataReceivListener(Q1RfDeviceImageDataTcpService.DataReceivListener dataReceivListener) {
        if (q1DeviceImageDataTcpService != null && q1DeviceImageDataTcpService.isRunning()) {
            q1DeviceImageDataTcpService.setDataReceivListener(dataReceivListener);
        }
    }

    public void setRealRfDataReceivListener(Q1RfDeviceImageDataTcpService.DataReceivListener dataReceivListener) {
        if (q1DeviceImageDataTcpService != null && q1DeviceImageDataTcpService.isRunning()) {
            q1DeviceImageDataTcpService.setRealRfDataReceivListener(dataReceivListener);
        }
    }

    /**
     * Returns 0 whenever no running TCP service exists, so callers cannot tell an idle service
     * from a stopped one.
     */
    public int getCurReceiveFps() {
        if (q1DeviceImageDataTcpService != null && q1DeviceImageDataTcpService.isRunning()) {
            return q1DeviceImageDataTcpService.getCurFps();
        }
        return 0;
    }

    /**
     * Only a running service is closed; calling this again does nothing.
     */
    public void disConnectQ1DeviceImageDataTcp() {
        if (q1DeviceImageDataTcpService != null && q1DeviceImageDataTcpService.isRunning()) {
            q1DeviceImageDataTcpService.close();
        }
    }


    //主线程回调
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void eventMainUI(Msg msg) {
        // Runs on the main thread for every Msg. A frame Msg goes to the listener for its MODE, if
        // one is registered. A result Msg calls back the requester and clears processingImage so
        // drawing resumes. A Msg with neither is ignored.
        if (msg.getBitmap() != null) {
            if (interfaceHashMap.containsKey(msg.getMode())) {
                interfaceHashMap.get(msg.getMode()).resultModeImage(msg.getBitmap());
            }
        } else {
            if (msg.getExecuteResultInterface() != null) {
                msg.getExecuteResultInterface().onExecuteResult(msg.isResult(), msg.getParamName());
                processingImage = false;
            }

        }
    }

    /**
     * Builds 256 colors: each gray level idx is looked up in the gray-map table, which gives an
     * index into the tint table, and that hex entry is parsed after "0x" becomes "#". For example,
     * if grayArray[10] is "12" and tinArray[12] is "0xFF102030", colors[10] gets that ARGB value.
     * The gray table needs at least 256 numeric entries, each within the tint table's bounds.
     */
    public int[] getColorBar(int tintLeve, int grayLeve) {
        String[] tinArray = Parameters.getTintMap(tintLeve);
        String[] grayArray = Parameters.getGrayMap(grayLeve);


        int[] colors = new int[256];

        for (int idx = 0; idx < colors.length; idx++) {
            int color = Color.parseColor(tinArray[Integer.parseInt(grayArray[idx])].replace("0x", "#"));
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            int argb = Color.argb(Color.alpha(color), r, g, b);

            colors[idx] = argb;
        }
        return colors;
    }


    /**
     * Direction for the one-step parameter setter: INC calls AdaptInc and DEC calls AdaptDec, each
     * by one level.
     */
    public enum ORDER {
        INC, DEC;
    }

    /**
     * {@link ORDER#INC} or {@link ORDER#DEC}
     *
     * @param mode
     * @param paramName
     * @param order
     * @param executeResultInterface
     */
    public void setModeParamValue(String mode, String paramName, ORDER order, ExecuteResultInterface executeResultInterface) {

        // Steps the parameter by one level on a new thread. The mode is mapped through
        // checkModeStatus on the calling thread first. Success means the engine returned 1, and
        // the result reaches the caller through eventMainUI. Unlike the level setter, this setter
        // doesn't set processingImage.
        String modeName = checkModeStatus(mode);

        new ExeThread(modeName, paramName, order, new ExeRunnable() {
            @Override
            public void run(ExeThread thread) {
                boolean result = false;
                if (BravolorDeviceManager.getInstance().isConnected()) {
                    int resultInt = thread.order == ORDER.DEC ? USL.getUslInstance().AdaptDec(thread.mode, thread.paramName, 1) : USL.getUslInstance().AdaptInc(thread.mode, thread.paramName, 1);
                    // Overlays are refreshed after every attempt while connected, whatever the
                    // engine returned, so the cached rulers follow the engine's current values.
                    checkParamSyncValue(thread.paramName);
                    if (resultInt == 1) {
                        result = true;
                    }
                }

                LogUtil.i("==============setModeParamValue=mode" + thread.mode + "==paramName=" + thread.paramName + "==result=" + result);

                Msg msg = new Msg(result, thread.paramName, thread.executeResultInterface);
                EventBus.getDefault().post(msg);
            }
        }, executeResultInterface).start();
    }

    /**
     * Sets processingImage before the thread starts so no frame is drawn while the level changes.
     * eventMainUI clears it when the result Msg arrives, including the false result posted when
     * the device isn't connected.
     */
    public void setModeParamValue(String mode, String paramName, int leve, ExecuteResultInterface executeResultInterface) {
        String temp = checkModeStatus(mode);

        processingImage = true;

        new ExeThread(temp, paramName, leve, new ExeRunnable() {
            @Override
            public void run(ExeThread thread) {
                boolean result = false;

                if (BravolorDeviceManager.getInstance().isConnected()) {
                    int resultInt = USL.getUslInstance().AdaptSetLevel(thread.mode, thread.paramName, thread.leve);
                    checkParamSyncValue(thread.paramName);
                    if (resultInt == 1) {
                        result = true;
                    }
                }
                LogUtil.i("==============setModeParamValue=mode" + thread.mode + "==paramName=" + thread.paramName + "==result=" + result);
                Msg msg = new Msg(result, thread.paramName, thread.executeResultInterface);
                EventBus.getDefault().post(msg);
            }
        }, executeResultInterface).start();
    }


    /**
     * The mode passes through checkModeStatus, so FUN and FUNM are read as HAR and HARM while
     * harmonic is on.
     */
    public int getModeParamLeve(String mode, String paramName) {
        String operMode = checkModeStatus(mode);
        return USL.getUslInstance().AdaptGetLevel(operMode, paramName);
    }

    public String getModeParamValue(String mode, String paramName) {
        String operMode = checkModeStatus(mode);
        return USL.getUslInstance().AdaptValue(operMode, paramName);
    }

    /**
     * When harmonic is on (GEN Har level 1), FUN becomes HAR and FUNM becomes HARM; comparison
     * ignores case and other modes pass through. For example, "fun" with Har at 1 becomes "HAR",
     * and with Har at 0 it stays "fun". Each call queries the engine, and applying it twice gives
     * the same result as once.
     */
    private String checkModeStatus(String mode) {
        if ("FUN".equalsIgnoreCase(mode) && getModeParamLeve("GEN", "Har") == 1) {
            mode = "HAR";
        }

        if ("FUNM".equalsIgnoreCase(mode) && getModeParamLeve("GEN", "Har") == 1) {
            mode = "HARM";
        }
        return mode;
    }

    /**
     * Turns a display value into its level: the engine's comma list for the mode and parameter is
     * scanned without regard to case, and the first match's index becomes the level. For example,
     * "4.0" in "2.0,3.0,4.0" gives level 2. The level setter then runs on its own thread and
     * reports the result itself; if no entry matches, false is posted.
     */
    public void setModeParamValue(String mode, String platformParameter, String paramString, ExecuteResultInterface executeResultInterface) {


        new ExeThread(checkModeStatus(mode), platformParameter, paramString, new ExeRunnable() {
            @Override
            public void run(ExeThread thread) {
                boolean result = false;
                String values = getModeParamArrayList(thread.mode, thread.paramName);
                String valuesArray[] = values.split(",");
                if (valuesArray.length > 0) {
                    int leve = 0;
                    for (String temp : valuesArray) {
                        if (temp.equalsIgnoreCase(thread.value)) {
                            // Returning here stops this thread from also posting a false result,
                            // since the level setter posts its own.
                            setModeParamValue(thread.mode, thread.paramName, leve, thread.executeResultInterface);
                            return;
                        }
                        leve++;
                    }
                }
                Msg msg = new Msg(result, thread.paramName, thread.executeResultInterface);
                EventBus.getDefault().post(msg);
            }
        }, executeResultInterface).start();

    }

    /**
     * Presses a key on a new thread: AdaptEnable must return 1, and then AdaptTrigger with -1 must
     * return a non-negative value for success. It sets processingImage first, like the level
     * setter, and passes mode on without checkModeStatus.
     */
    public void setModeParamKey(String mode, String paramName, ExecuteResultInterface executeResultInterface) {
        processingImage = true;

        new ExeThread(mode, paramName, new ExeRunnable() {
            @Override
            public void run(ExeThread thread) {
                boolean result = false;

                if (BravolorDeviceManager.getInstance().isConnected()) {
                    int _result = USL.getUslInstance().AdaptEnable(thread.mode, thread.paramName);

                    if (_result == 1) {
                        _result = USL.getUslInstance().AdaptTrigger(thread.mode, thread.paramName, -1);
                        if (_result >= 0) {
                            result = true;
                        }
                    }
                }

                LogUtil.i("==============setModeParamKey=mode" + thread.mode + "==paramName=" + thread.paramName + "==result=" + result);
                Msg msg = new Msg(result, thread.paramName, thread.executeResultInterface);
                EventBus.getDefault().post(msg);
            }
        }, executeResultInterface).start();
    }

    /**
     * The freeze state is read before Freeze_Key is pressed; the callback runs on the main thread
     * through eventMainUI. If the press succeeded, the image was unfrozen before and still reads
     * unfrozen after, and the current mode is RTB, curMode switches to LTB. The caller's callback
     * is always invoked, so it must not be null.
     */
    public void setUnFreeze(ExecuteResultInterface executeResultInterface) {
        boolean beforeUnFreezz = isUnFreeze();

        setModeParamKey("V", "Freeze_Key", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                if (result && beforeUnFreezz) {
                    boolean afterUnFreezz = isUnFreeze();
                    if (afterUnFreezz) {
                        if (getCurModeStatus() == MODE.RTB) {
                            curMode = MODE.LTB;
                        }
                    }
                }
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }

    /**
     * After the key, the depth overlays, B-side targets and color bar are rebuilt on the main
     * thread even if the key failed; curMode becomes B only on success.
     */
    public void setBModeKey(ExecuteResultInterface executeResultInterface) {
        setModeParamKey("V", "B_Mode_Key", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                if (result) {
                    curMode = MODE.B;
                }
                getInstance().checkParamSyncValue(MediacaPattern.PatternParameter.Depth.name());
                intiBitmap();
                initColorBar();
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }

    /**
     * The level chosen here selects the FD/TD layout switch in deelModeImageData: 0, 1 or 2.
     */
    public void setDispFormatModeKey(int leve, ExecuteResultInterface executeResultInterface) {
        setModeParamValue("V", "Volume_DispFormat", leve, executeResultInterface);
    }

    /**
     * Sets curMode to LTB on success; the rulers and color bar are refreshed after the key either
     * way.
     */
    public void setLeftOfTwoBModeKey(ExecuteResultInterface executeResultInterface) {
        setModeParamKey("V", "LB_Mode_Key", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                if (result) {
                    curMode = MODE.LTB;
                }
                getInstance().checkParamSyncValue(MediacaPattern.PatternParameter.Depth.name());
                initColorBar();
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }

    /**
     * Sets curMode to RTB on success; the rulers and color bar are refreshed after the key either
     * way.
     */
    public void setRightOfTwoBModeKey(ExecuteResultInterface executeResultInterface) {
        setModeParamKey("V", "RB_Mode_Key", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                if (result) {
                    curMode = MODE.RTB;
                }
                getInstance().checkParamSyncValue(MediacaPattern.PatternParameter.Depth.name());
                initColorBar();
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }

    /**
     * intiBitmap runs before the key is sent, and the callback replaces the M-mode targets with
     * blank bitmaps whether or not the key succeeded.
     */
    public void setMModeKey(ExecuteResultInterface executeResultInterface) {
        intiBitmap();
        setModeParamKey("V", "M_Mode_Key", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                bitmapM = Bitmap.createBitmap(640, 240, Bitmap.Config.ARGB_8888);
                bitmapBM = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                if (result) {
                    curMode = MODE.M;
                }
                getInstance().checkParamSyncValue(MediacaPattern.PatternParameter.Depth.name());
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }

    /**
     * On success curMode becomes FDPRE, which deelModeImageData draws as a B image with the 3D
     * sample region.
     */
    public void setVolumeModeKey(ExecuteResultInterface executeResultInterface) {
        intiBitmap();
        setModeParamKey("V", "Volume_Key", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                if (result) {
                    curMode = MODE.FDPRE;
                }
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }

    /**
     * These two keys set curMode to FD or TD on success; the next engine state poll in
     * deelModeImageData overwrites it whenever the reported code is a known one.
     */
    public void setFourImageKey(ExecuteResultInterface executeResultInterface) {
        setModeParamKey("V", "B4D_FourImage", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                if (result) {
                    curMode = MODE.FD;
                }
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }


    public void setThrImageKey(ExecuteResultInterface executeResultInterface) {
        setModeParamKey("V", "BStatic3D_FourImage", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                if (result) {
                    curMode = MODE.TD;
                }
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }


    /**
     * Reports unfrozen only when the device is connected and the Freeze_Key level reads 0, so a
     * disconnected device counts as frozen and makes deelModeImageData sleep and return.
     */
    public boolean isUnFreeze() {
        if (!BravolorDeviceManager.getInstance().isConnected()) {
            return false;
        }
        int result = USL.getUslInstance().AdaptGetLevel("V", "Freeze_Key");
        if (result == 0) {
            return true;
        }

        return false;
    }

    public MODE getCurModeStatus() {
        return curMode;
    }

    /**
     * Returns the engine's comma-separated value list; unlike the other getters, mode is not
     * passed through checkModeStatus.
     */
    public String getModeParamArrayList(String mode, String paramName) {
        return USL.getUslInstance().AdaptList(mode, paramName);
    }

    /**
     * Shared work list for resetModeParamValue: each stored value is applied only after the
     * previous one's result callback arrives.
     */
    Queue<ModeParameterValue> modeParameterValueQueue = new ConcurrentLinkedQueue<ModeParameterValue>();


    /**
     * Loads the stored values for the mode and parameter, leaves out the ResetRotate, layout, thi,
     * twob and tgc types, queues the rest and applies them one at a time. Only the last value's
     * result reaches the caller, and if nothing is queued the caller is never called back. When
     * disconnected, the caller gets false with "disConnect" at once on the calling thread.
     */
    public void resetModeParamValue(final String mode, final String parameter, final ExecuteResultInterface executeResultInterface) {

        if (!BravolorDeviceManager.getInstance().isConnected()) {
            executeResultInterface.onExecuteResult(false, "disConnect");
            return;
        }
        for (ModeParameterValue m : BravolorMediacalDbManager.getInstance().findModeParameterBySubAndMode(mode, parameter)) {
            if (!m.getType().equalsIgnoreCase(MediacaPattern.PatternParameter.ResetRotate.name()) &&
                    !m.getType().equalsIgnoreCase(MediacaPattern.PatternParameter.layout.name()) &&
                    !m.getType().equalsIgnoreCase(MediacaPattern.PatternParameter.thi.name())
                    && !m.getType().equalsIgnoreCase(MediacaPattern.PatternParameter.twob.name())
                    && !m.getType().equalsIgnoreCase(MediacaPattern.PatternParameter.tgc.name())) {
                modeParameterValueQueue.add(m);
            }
        }

        if (!modeParameterValueQueue.isEmpty()) {
            // The chain receives parameter as its mode argument, and getOperParamterMode maps it:
            // "B" and "3D-Pre" to FUN, "M" to FUNM, "3D" and "4D" to Volume.
            resetModeParamValue(parameter, executeResultInterface, modeParameterValueQueue.remove());
        }


    }

    /**
     * Applies one stored value through the text setter, then in its callback pulls the next value
     * from the queue. Once the queue is empty, the last result is passed to the caller, and
     * earlier results are not reported.
     */
    private void resetModeParamValue(final String mode, final ExecuteResultInterface executeResultInterface, ModeParameterValue modeParameterValue) {
        setModeParamValue(getOperParamterMode(mode), modeParameterValue.getType(), modeParameterValue.getValue(), new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                if (!modeParameterValueQueue.isEmpty()) {
                    resetModeParamValue(mode, executeResultInterface, modeParameterValueQueue.remove());
                } else {
                    executeResultInterface.onExecuteResult(result, paramName);
                }
            }
        });
    }

    public void setTgcValue(int[] tgcIntArr) {
        // The array goes to the engine as given, with no length or range checks here.
        USL.getUslInstance().SetDTGCPos(tgcIntArr);
    }

    /**
     * The reset and VOI keys below each press one V-mode key through setModeParamKey and forward
     * its result unchanged.
     */
    public void resetRotate(final ExecuteResultInterface executeResultInterface) {
        setModeParamKey("V", "ResetRotate", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }

    public void voiLeft(final ExecuteResultInterface executeResultInterface) {
        setModeParamKey("V", "VoiLeft", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }

    public void voiRight(final ExecuteResultInterface executeResultInterface) {
        setModeParamKey("V", "VoiRight", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }


    public void voiUp(final ExecuteResultInterface executeResultInterface) {
        setModeParamKey("V", "VoiUp", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }

    public void voiDown(final ExecuteResultInterface executeResultInterface) {
        setModeParamKey("V", "VoiDown", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }

    public void voiZoomIn(final ExecuteResultInterface executeResultInterface) {
        setModeParamKey("V", "VoiZoomIn", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }

    public void voiZoomOut(final ExecuteResultInterface executeResultInterface) {
        setModeParamKey("V", "VoiZoomOut", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }

    public int[] getMarkLinePos() {
        return USL.getUslInstance().GetMarkLinePos();
    }

    public float[] getRoiFanPara() {
        return USL.getUslInstance().GetRoiFanPara();
    }

    public void setDeltaMoveX(int pox) {
        USL.getUslInstance().SetDeltaMoveX(pox);
    }

    public float[] getMMarkLinePara() {
        return USL.getUslInstance().GetMMarkLinePara();
    }

    /**
     * Reports true on its own thread without checking the connection or the engine's response.
     */
    public void setMarkLinePos(final float x, final ExecuteResultInterface executeResultInterface) {
        new ExeThread("V", "MarkLinePos", new ExeRunnable() {
            @Override
            public void run(ExeThread thread) {
                USL.getUslInstance().SetMarkLinePos(x);
                Msg msg = new Msg(true, thread.paramName, thread.executeResultInterface);
                EventBus.getDefault().post(msg);
            }
        }, executeResultInterface).start();
    }

    /**
     * Presses MMLineMove through setModeParamKey and forwards the result unchanged.
     */
    public void setMMLineMove(final ExecuteResultInterface executeResultInterface) {
        setModeParamKey("V", "MMLineMove", new ExecuteResultInterface() {
            @Override
            public void onExecuteResult(boolean result, String paramName) {
                executeResultInterface.onExecuteResult(result, paramName);
            }
        });
    }

    /**
     * Connects to the device IP on a worker thread, where a non-negative return is success. The
     * frame worker is started even on failure, and isInitDevice stays false until initImageDevice
     * succeeds, so no frames are drawn before then.
     */
    public void connectImageDevice(ExecuteResultInterface executeResultInterface) {
        new ExeThread("FUN", "ConnectDevice", new ExeRunnable() {
            @Override
            public void run(ExeThread thread) {
                int resultInt = USL.getUslInstance().ConnectImageDevice(BravolorDeviceManager.getInstance().getDeviceIp());
                boolean result = resultInt >= 0;

                startAlgoService();
                Msg msg = new Msg(result, thread.paramName, thread.executeResultInterface);
                EventBus.getDefault().post(msg);
            }
        }, executeResultInterface).start();
    }

    /**
     * isInitDevice is cleared before disconnecting so deelModeImageData stops drawing; returns
     * true only when the engine returns 0.
     */
    public boolean disConnectImageDevice() {
        setInitDevice(false);
        return USL.getUslInstance().DisConnectImageDevice() == 0;
    }

    /**
     * A non-negative InitImageDevice return sets isInitDevice, which enables drawing. The callback
     * receives "DisConnectDevice" as its parameter name.
     */
    public void initImageDevice(ExecuteResultInterface executeResultInterface) {
        new ExeThread("FUN", "DisConnectDevice", new ExeRunnable() {
            @Override
            public void run(ExeThread thread) {
                boolean result = false;
                int resultInt = USL.getUslInstance().InitImageDevice();
                if (resultInt >= 0) {
                    result = true;
                }
                setInitDevice(result);
                Msg msg = new Msg(result, thread.paramName, thread.executeResultInterface);
                EventBus.getDefault().post(msg);
            }
        }, executeResultInterface).start();
    }

    /**
     * Maps UI mode labels to engine parameter modes, ignoring case; any other label gives "". For
     * example, "4d" maps to "Volume".
     */
    public String getOperParamterMode(String mode) {
        String temp = "";
        if (mode.equalsIgnoreCase("B")) {
            temp = "FUN";
        }
        if (mode.equalsIgnoreCase("M")) {
            temp = "FUNM";
        }

        if (mode.equalsIgnoreCase("3D")) {
            temp = "Volume";
        }

        if (mode.equalsIgnoreCase("4D")) {
            temp = "Volume";
        }

        if (mode.equalsIgnoreCase("3D-Pre")) {
            temp = "FUN";
        }


        return temp;
    }

    /**
     * Success here requires AdaptTrigger to return exactly 1, which is stricter than
     * setModeParamKey, where any non-negative value counts.
     */
    public boolean setModeParamValueStatus(String oper, String mode, int level) {
        int value = USL.getUslInstance().AdaptTrigger(oper, mode, level);
        if (value == 1) {
            return true;
        }
        return false;
    }

    /**
     * One thread per command, carrying its arguments for the ExeRunnable to read back through the
     * thread. Constructors fill unused arguments with defaults: null value, level 0 and ORDER.DEC.
     */
    private class ExeThread extends Thread {
        private String mode;
        private String paramName;
        private ExeRunnable exeRunnable;
        private String value;
        private int leve;
        private ORDER order;
        private ExecuteResultInterface executeResultInterface;

        public ExeThread(String mode, String platformParameter, ORDER order, ExeRunnable exeRunnable, ExecuteResultInterface executeResultInterface) {
            this(mode, platformParameter, null, 0, order, exeRunnable, executeResultInterface);
        }

        public ExeThread(String mode, String platformParameter, String paramString, ExeRunnable exeRunnable, ExecuteResultInterface executeResultInterface) {
            this(mode, platformParameter, paramString, 0, ORDER.DEC, exeRunnable, executeResultInterface);
        }

        public ExeThread(String mode, String pararmName, int leve, ExeRunnable exeRunnable, ExecuteResultInterface executeResultInterface) {
            this(mode, pararmName, null, leve, ORDER.DEC, exeRunnable, executeResultInterface);
        }

        public ExeThread(String mode, String pararmName, ExeRunnable exeRunnable, ExecuteResultInterface executeResultInterface) {
            this(mode, pararmName, null, 0, ORDER.DEC, exeRunnable, executeResultInterface);
        }

        public ExeThread(String mode, String platformParameter, String paramString, int leve, ORDER order,
                         ExeRunnable exeRunnable, ExecuteResultInterface executeResultInterface) {
            this.mode = mode;
            this.paramName = platformParameter;
            this.exeRunnable = exeRunnable;
            this.value = paramString;
            this.leve = leve;
            this.order = order;
            this.executeResultInterface = executeResultInterface;
        }


        @Override
        public void run() {
            exeRunnable.run(this);
        }
    }

    /**
     * Command body executed on the ExeThread; it posts its own result Msg, so the thread itself
     * reports nothing.
     */
    public interface ExeRunnable {
        void run(ExeThread thread);
    }

    /**
     * Each getter maps mode through checkModeStatus, and getModeParamValue maps it again, which
     * changes nothing the second time.
     */
    public String getRulerStartY(String mode) {
        return getModeParamValue(checkModeStatus(mode), MediacaPattern.PatternParameter.RulerStartY.name());
    }

    public String getDepthHeight(String mode) {
        return getModeParamValue(checkModeStatus(mode), MediacaPattern.PatternParameter.DepthHeight.name());
    }

    public String getDepthCenter(String mode) {
        return getModeParamValue(checkModeStatus(mode), MediacaPattern.PatternParameter.DepthCenter.name());
    }

    public String getTibValue(String mode) {
        return getModeParamValue(checkModeStatus(mode), MediacaPattern.PatternParameter.Tib.name());
    }

    public String getMiValue(String mode) {
        return getModeParamValue(checkModeStatus(mode), MediacaPattern.PatternParameter.Mi.name());
    }

    public String getFRValue(String mode) {
        return getModeParamValue(checkModeStatus(mode), MediacaPattern.PatternParameter.FR.name());
    }


    /**
     * Two kinds share this class: a frame Msg with a bitmap and MODE, and a result Msg with
     * outcome, parameter name and callback. eventMainUI tells them apart by whether the bitmap is
     * null.
     */
    public class Msg {
        private Bitmap bitmap = null;
        private boolean result = false;
        private MODE mode;
        private String paramName;
        private ExecuteResultInterface executeResultInterface;

        public Msg(Bitmap bitmap, MODE mode) {
            this.bitmap = bitmap;
            this.mode = mode;
        }

        public Msg(boolean result, String paramName, ExecuteResultInterface executeResultInterface) {
            this.paramName = paramName;
            this.result = result;
            this.executeResultInterface = executeResultInterface;
        }

        public String getParamName() {
            return paramName;
        }

        public MODE getMode() {
            return mode;
        }

        public void setMode(MODE mode) {
            this.mode = mode;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public boolean isResult() {
            return result;
        }

        public ExecuteResultInterface getExecuteResultInterface() {
            return executeResultInterface;
        }
    }


    /**
     * 全局执行结果
     */
    public interface ExecuteResultInterface {
        /**
         * Usually called on the main thread by eventMainUI with the command's outcome and target
         * parameter. resetModeParamValue also calls it directly with false and "disConnect" when
         * no device is connected.
         */
        void onExecuteResult(boolean result, String paramName);
    }

    /**
     * 算法回调结果
     */
    public interface AlgoResultInterface {
        /**
         * Called on the main thread; the B listener receives composed frames and the FD listener
         * receives bitmapFD.
         */
        void resultModeImage(Bitmap bitmap);
    }

    /**
     * curMode takes B, M, LTB, RTB, FDPRE, FD or TD from the engine state or the mode keys; frames
     * are posted only under the B and FD keys.
     */
    public enum MODE {
        B,
        M,
        FD,
        TD,
        TB,
        LTB,
        RTB,
        FDPRE
    }

}
