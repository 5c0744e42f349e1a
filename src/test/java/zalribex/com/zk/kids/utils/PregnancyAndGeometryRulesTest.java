/*
 * Checks date and geometry helpers with fixed inputs. The date helpers count pregnancy weeks back
 * from a due date and reformat dates, leaving unreadable input as given. The geometry helpers give
 * point and segment distances and test whether a point lies in a polygon. Due dates are built from
 * the current clock, so the pregnancy checks hold on any day.
 */
package zalribex.com.zk.kids.utils;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PregnancyAndGeometryRulesTest {

    private static String dueIn(long days) {
        // half a day more so the whole-day count is not cut by the clock moving on
        long millis = System.currentTimeMillis() + days * 24L * 3600 * 1000 + 12L * 3600 * 1000;
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(millis));
    }

    @Test
    public void pregnantWeekCountsBackFromTheDueDateLikeChildBornTime() {
        // 141 days (20 whole weeks) before the due date: week 21, as ChildBornTime shows it
        assertEquals(21, TimeUtil.getPregnantWeek(dueIn(141)));
        // The text ChildBornTime shows for the same date must begin with the same week, 21.
        assertTrue(TimeUtil.ChildBornTime(dueIn(141)).startsWith("孕21周"));
        // Both an empty string and one that cannot be parsed must give 0 rather than throw.
        assertEquals(0, TimeUtil.getPregnantWeek(""));
        assertEquals(0, TimeUtil.getPregnantWeek("not a date"));
    }

    @Test
    public void formatDateConvertsAndLeavesWhatItCannotRead() {
        assertEquals("01/31/2020", TimeUtil.formatDate("2020/01/31", "yyyy/MM/dd", "MM/dd/yyyy"));
        // The input does not match yyyy/MM/dd, so it must come back unchanged.
        assertEquals("31.01.2020", TimeUtil.formatDate("31.01.2020", "yyyy/MM/dd", "MM/dd/yyyy"));
    }

    @Test
    public void pointToLineDistanceAndPointInPolygon() {
        // The distance from (0,0) to (3,4) is sqrt(9 + 16) = 5.
        assertEquals(5.0, PointUtil.lineDis(0, 0, 3, 4), 1e-9);
        // Point (10,3) against segment (0,0)-(4,0): the expected 3.0 is its offset from the
        // segment's line, not its distance to the nearer endpoint (4,0), which is sqrt(36 + 9),
        // about 6.7.
        assertEquals(3.0, PointUtil.alSegmentDis(10, 3, new PointF(0, 0), new PointF(4, 0)), 1e-6);
        // (5,5) lies inside the square from (0,0) to (10,10); (15,5) lies to its right, outside.
        assertTrue(PointUtil.isPtInPoly(new PointF(5, 5), Arrays.asList(
                new PointF(0, 0), new PointF(10, 0), new PointF(10, 10), new PointF(0, 10))));
        assertFalse(PointUtil.isPtInPoly(new PointF(15, 5), Arrays.asList(
                new PointF(0, 0), new PointF(10, 0), new PointF(10, 10), new PointF(0, 10))));
    }
}
