/*
 * Each test attaches a stub view that records toasts in order and supplies the application
 * context, then calls initData before any save. The success case compares the picture folder's
 * listing before and after a save to find the one new file. The failure case first saves with no
 * frame set, then deletes the folder and puts a plain file at its path so no folder can be made
 * there. Native graphics mode gives real pixel data, so the saved PNG can be decoded and sampled.
 */
package zalribex.com.zk.kids.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.bravolor.sdk.common.BravolorConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.iview.IRecordView;
import zalribex.com.zk.kids.utils.WatermarkUtils;

/**
 * Freeze and save: the live screen's record presenter writes the frame on show, with the app's
 * watermark at its bottom left, into the SDK's picture folder; with nowhere to write it says so.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordPresenterTest {

    /**
     * Tests read these by index: the first save's message is at 0, the second's at 1.
     */
    private final List<String> toasts = new ArrayList<>();
    private RecordPresenter presenter;

    @Before
    public void setUp() {
        presenter = new RecordPresenter();
        presenter.attachView(new IRecordView() {
            public void setRecordTime(String recordTime) { }
            public void showToast(String toast) { toasts.add(toast); }
            public Context getContext() { return RuntimeEnvironment.getApplication(); }
            public void showLoading(String txt) { }
            public boolean hideLoading() { return false; }
        });
        presenter.initData();
    }

    private static File[] pictures() {
        File[] files = new File(BravolorConstant.BRAVOLOR_PATH).listFiles();
        // listFiles gives null when the path is missing or is not a directory; returning an empty
        // array lets callers loop without a check.
        return files == null ? new File[0] : files;
    }

    @Test
    public void freezeAndSaveWritesTheWatermarkedFrame() {
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        presenter.setBitmap(frame);

        List<String> before = new ArrayList<>();
        // Names already present are recorded because the folder sits on a fixed path and may hold
        // files from earlier saves.
        for (File f : pictures()) before.add(f.getName());

        presenter.saveScreenshot(true, "");

        // Compared with a literal, while the failure test compares with a string resource.
        assertEquals("Picture saved", toasts.get(0));
        List<File> added = new ArrayList<>();
        for (File f : pictures()) if (!before.contains(f.getName())) added.add(f);
        assertEquals(1, added.size());
        // The test expects the new file's name to end in _b.png.
        assertTrue(added.get(0).getName().endsWith("_b.png"));
        byte[] png;
        try {
            png = java.nio.file.Files.readAllBytes(added.get(0).toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Only the width is checked: 640, the same as the frame, so the saved picture keeps the
        // frame's size.
        assertEquals(640, saved.getWidth());
        // the watermark sits in the bottom left corner, the rest of the frame is untouched
        int pad = WatermarkUtils.dp2px(RuntimeEnvironment.getApplication(), 5);
        // At a density where dp2px gives 5, this samples (7, 469): two pixels inside the left
        // padding and six above the bottom edge, inside the mark if its bottom padding is also 5
        // dp.
        assertNotEquals(Color.BLACK, saved.getPixel(pad + 2, 480 - pad - 6));
        // (600, 20) is near the top right corner, far from the mark, and must still be black.
        assertEquals(Color.BLACK, saved.getPixel(600, 20));
    }

    @Test
    public void withoutAFrameOrStorageTheFailureIsShown() {
        // No bitmap has been set yet, so this save has no frame and must report
        // picture_saved_fail.
        presenter.saveScreenshot(true, "");
        assertEquals(RuntimeEnvironment.getApplication().getString(zalribex.com.zk.kids.R.string.picture_saved_fail), toasts.get(0));

        // the picture folder cannot be made: a file stands in its place
        File folder = new File(BravolorConstant.BRAVOLOR_PATH);
        // The files go first because File.delete cannot remove a non-empty directory.
        for (File f : pictures()) f.delete();
        folder.delete();
        // createNewFile throws IOException when the parent directory is missing, so the parent is
        // made first.
        folder.getParentFile().mkdirs();
        try {
            // A regular file now holds the folder's path, so the save of the 64x48 frame below
            // must fail.
            new File(BravolorConstant.BRAVOLOR_PATH).createNewFile();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        presenter.setBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        presenter.saveScreenshot(true, "");
        assertEquals(RuntimeEnvironment.getApplication().getString(zalribex.com.zk.kids.R.string.picture_saved_fail), toasts.get(1));
    }
}
