/*
 * Shows BirthdayDialog on a bare activity and fills it through setOnBirthdayListener with a title,
 * an id and a start date in year/month/day form. Each test then reads back what the sure button
 * hands to the OnChooseListener. One test turns the month wheel with real touch events before
 * confirming, and the other confirms at once to check that the date passes through unchanged. The
 * main looper is idled after the date is set, so work queued for the wheels runs before they are
 * touched or read.
 */
package zalribex.com.zk.kids.dialog;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.interfaces.OnChooseListener;
import zalribex.com.zk.kids.view.NumberPickerView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BirthdayDialogTest {

    /** Drags the wheel up by whole rows, which turns it to later values. */
    private static void dragUp(NumberPickerView picker, int rows) {
        // One row is taken as a fifth of the wheel's height, so dragging up 2 rows from the centre
        // moves the finger up by 2 * height / 5.
        float row = picker.getHeight() / 5f;
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Move and up end at the same point, so lifting the finger adds no travel beyond the drag
        // itself.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, y - rows * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y - rows * row, 0));
    }

    @Test
    public void dueDateOfNextYearIsPickedOnTheWheelAndHandedBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BirthdayDialog dialog = new BirthdayDialog(activity, R.style.dialog_style);
        dialog.show();
        final List<String> chosen = new ArrayList<>();
        // Built from the current year plus one, so the date stays a year ahead on every run.
        String nextYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
        dialog.setOnBirthdayListener("Due date", 2, new OnChooseListener() {
            @Override
            public void getChooseData(int id, String name, int flag) {
                chosen.add(id + " " + name);
            }
        }, nextYear + "/03/15");
        shadowOf(getMainLooper()).idle();

        NumberPickerView month = (NumberPickerView) dialog.findViewById(R.id.picker_month);
        // Two rows up from March: 03 becomes 04, then 05, which the next line checks; year and day
        // are untouched.
        dragUp(month, 2);
        assertEquals("05", month.getContentByCurrValue());

        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals(1, chosen.size());
        // One callback with id 2 and only the month changed, for example 2 <next year>/05/15, and
        // the dialog is dismissed afterwards.
        assertEquals("2 " + nextYear + "/05/15", chosen.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moodDateOfThisYearOnThe31stIsHandedBackAsSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BirthdayDialog dialog = new BirthdayDialog(activity, R.style.dialog_style);
        dialog.show();
        final List<String> chosen = new ArrayList<>();
        String thisYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // An id of -1 comes back as given, as the expected string shows.
        dialog.setOnBirthdayListener("Date", -1, new OnChooseListener() {
            @Override
            public void getChooseData(int id, String name, int flag) {
                chosen.add(id + " " + name);
            }
        }, thisYear + "/01/31");
        shadowOf(getMainLooper()).idle();

        // Confirming without touching any wheel must hand back January 31 with the day 31 kept.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("-1 " + thisYear + "/01/31", chosen.get(0));
    }
}
