/*
 * Stand-in for USL (com.bravolor.sproutcameramedical), the probe maker's native ultrasound imaging
 * library, which cannot be had. It keeps the last frame written from the probe's image stream and
 * draws its bytes as grey levels (rows of IMG_WIDTH bytes, scaled to the bitmap); M mode draws a
 * scrolling trace of the column under the mark line. Parameters are plain levels per (mode, name),
 * starting at 0; the engine's value tables are not known, so a value reads as its level and a
 * list holds the levels 0 to 15. Mode keys switch the imaging state the code reads; Freeze_Key toggles freeze.
 */
package com.bravolor.sproutcameramedical;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class USL {

    private static final int IMG_WIDTH = 640;
    private static final int IMG_HEIGHT = 480;
    /** How long a draw waits for a new frame. */
    private static final long FRAME_WAIT_MS = 100;

    private static final USL instance = new USL();

    private final Object frameLock = new Object();
    private byte[] frame;
    private long frameSeq;
    private long drawnSeq;
    private long volumeSeq;

    private final Map<String, Integer> levels = new HashMap<>();
    private int imagingState = 1;
    private boolean connected;
    private float markLinePos = IMG_WIDTH / 2f;
    private int[] tgc = new int[0];

    public static USL getUslInstance() {
        return instance;
    }

    public int Open(String engine) {
        return 0;
    }

    public synchronized int ConnectImageDevice(String ip) {
        connected = ip != null;
        return connected ? 0 : -1;
    }

    public synchronized int InitImageDevice() {
        return connected ? 0 : -1;
    }

    public synchronized int DisConnectImageDevice() {
        connected = false;
        return 0;
    }

    /** One frame body from the probe's image stream. */
    public int ImgDspDataWrite(byte[] data, int len) {
        synchronized (frameLock) {
            frame = new byte[Math.max(0, Math.min(len, data.length))];
            System.arraycopy(data, 0, frame, 0, frame.length);
            frameSeq++;
            frameLock.notifyAll();
        }
        return len;
    }

    /** The newest frame not drawn yet (waiting briefly for one), or null. */
    private byte[] nextFrame() {
        synchronized (frameLock) {
            if (frameSeq == drawnSeq) {
                try {
                    frameLock.wait(FRAME_WAIT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (frameSeq == drawnSeq || frame == null) {
                return null;
            }
            drawnSeq = frameSeq;
            return frame;
        }
    }

    /** Grey value of frame pixel (x, y) of a frame seen as rows of IMG_WIDTH bytes. */
    private static int grey(byte[] f, int x, int y) {
        int i = y * IMG_WIDTH + x;
        int v = i < f.length ? f[i] & 0xFF : 0;
        return 0xFF000000 | (v << 16) | (v << 8) | v;
    }

    private static int frameHeight(byte[] f) {
        return Math.max(1, Math.min(IMG_HEIGHT, (f.length + IMG_WIDTH - 1) / IMG_WIDTH));
    }

    private static void draw(byte[] f, Bitmap out) {
        if (out == null || out.isRecycled()) {
            return;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int fh = frameHeight(f);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int fy = y * fh / h;
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = grey(f, x * IMG_WIDTH / w, fy);
            }
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Draws the newest frame; 1 when one was drawn, 0 when none came. */
    public int BDrawBitmap(Bitmap out) {
        byte[] f = nextFrame();
        if (f == null) {
            return 0;
        }
        draw(f, out);
        return 1;
    }

    /** Scrolls the M-mode trace one pixel left and adds the current frame's mark-line column. */
    public int MDrawBitmap(Bitmap out) {
        byte[] f;
        synchronized (frameLock) {
            f = frame;
        }
        if (f == null || out == null || out.isRecycled()) {
            return 0;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        int fh = frameHeight(f);
        int fx = Math.max(0, Math.min(IMG_WIDTH - 1, (int) markLinePos));
        for (int y = 0; y < h; y++) {
            System.arraycopy(pixels, y * w + 1, pixels, y * w, w - 1);
            pixels[y * w + w - 1] = grey(f, fx, y * fh / h);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return 1;
    }

    /** Draws the newest frame into each of the four volume views. */
    public int FourDDrawBitmaps(Bitmap d, Bitmap x, Bitmap y, Bitmap z) {
        byte[] f = nextFrame();
        if (f == null) {
            return 0;
        }
        draw(f, d);
        draw(f, x);
        draw(f, y);
        draw(f, z);
        return 1;
    }

    /** Copies the newest frame not read yet as volume data; the byte count, or 0 for none. */
    public static int GetODSVolumeData(byte[] buffer, int length) {
        USL usl = instance;
        synchronized (usl.frameLock) {
            if (usl.frame == null || usl.frameSeq == usl.volumeSeq) {
                return 0;
            }
            usl.volumeSeq = usl.frameSeq;
            int n = Math.min(Math.min(length, buffer.length), usl.frame.length);
            System.arraycopy(usl.frame, 0, buffer, 0, n);
            return n;
        }
    }

    public synchronized int GetImgingStateEnum() {
        return imagingState;
    }

    private static String key(String mode, String param) {
        return mode + "/" + param;
    }

    public synchronized int AdaptGetLevel(String mode, String param) {
        Integer level = levels.get(key(mode, param));
        return level != null ? level : 0;
    }

    public synchronized int AdaptSetLevel(String mode, String param, int level) {
        if (level < 0) {
            return 0;
        }
        levels.put(key(mode, param), level);
        return 1;
    }

    public synchronized int AdaptInc(String mode, String param, int step) {
        return AdaptSetLevel(mode, param, AdaptGetLevel(mode, param) + step);
    }

    public synchronized int AdaptDec(String mode, String param, int step) {
        return AdaptSetLevel(mode, param, AdaptGetLevel(mode, param) - step);
    }

    /** The value shown for a parameter: its level, as text. */
    public synchronized String AdaptValue(String mode, String param) {
        return String.valueOf(AdaptGetLevel(mode, param));
    }

    /** The comma-separated values of a parameter: levels 0 to 15, each shown as AdaptValue shows it. */
    public String AdaptList(String mode, String param) {
        StringBuilder list = new StringBuilder("0");
        for (int level = 1; level < 16; level++) {
            list.append(',').append(level);
        }
        return list.toString();
    }

    public int AdaptEnable(String mode, String param) {
        return 1;
    }

    /** Runs a key: mode keys switch the imaging state, Freeze_Key toggles freeze. */
    public synchronized int AdaptTrigger(String mode, String param, int level) {
        if ("Freeze_Key".equals(param)) {
            levels.put(key(mode, param), AdaptGetLevel(mode, param) == 0 ? 1 : 0);
        } else if ("B_Mode_Key".equals(param)) {
            imagingState = 1;
        } else if ("M_Mode_Key".equals(param)) {
            imagingState = 3;
        } else if ("LB_Mode_Key".equals(param)) {
            imagingState = 11;
        } else if ("RB_Mode_Key".equals(param)) {
            imagingState = 12;
        } else if ("Volume_Key".equals(param)) {
            imagingState = 18;
        } else if ("BStatic3D_FourImage".equals(param)) {
            imagingState = 19;
        } else if ("B4D_FourImage".equals(param)) {
            imagingState = 24;
        } else if (level >= 0) {
            levels.put(key(mode, param), level);
        }
        return 1;
    }

    public synchronized void SetDTGCPos(int[] positions) {
        tgc = positions != null ? positions.clone() : new int[0];
    }

    /** The mark line as its end points x0, y0, x1, y1 on the frame. */
    public synchronized int[] GetMarkLinePos() {
        int x = (int) markLinePos;
        return new int[]{x, 0, x, IMG_HEIGHT};
    }

    /**
     * The sampling region as a fan, as ImageAlgoUtil.setSampleView reads it: centre x, centre y,
     * inner radius, outer radius, then the two edge angles in radians either side of straight down.
     */
    public float[] GetRoiFanPara() {
        return new float[]{IMG_WIDTH / 2f, 0f, IMG_HEIGHT / 4f, IMG_HEIGHT * 3 / 4f, -0.5f, 0.5f};
    }

    public synchronized void SetDeltaMoveX(int dx) {
        markLinePos = Math.max(0, Math.min(IMG_WIDTH - 1, markLinePos + dx));
    }

    public synchronized float[] GetMMarkLinePara() {
        return new float[]{markLinePos};
    }

    public synchronized void SetMarkLinePos(float x) {
        markLinePos = Math.max(0, Math.min(IMG_WIDTH - 1, x));
    }
}
