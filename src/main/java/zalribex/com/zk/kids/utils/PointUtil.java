/*
 * Plane geometry for hit testing. It covers the distance between two points, the perpendicular
 * distance from a point to a line through two points, and an even-odd point-in-polygon test.
 */
package zalribex.com.zk.kids.utils;

import android.graphics.PointF;

import java.util.List;

/**
 * 平面几何：两点距离、点到直线距离、点是否在多边形内
 */
public class PointUtil {

    /**
     * 两点间距离
     */
    public static double lineDis(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * 点 (x, y) 到过 a、b 两点的直线的距离（高）
     */
    public static double alSegmentDis(double x, double y, PointF a, PointF b) {
        double len = lineDis(a.x, a.y, b.x, b.y);
        // When a and b coincide they define no line, so the distance to that point is returned
        // instead.
        if (len == 0) {
            return lineDis(x, y, a.x, a.y);
        }
        // The cross product is twice the triangle's area, so dividing by the base gives the
        // height. For a=(0,0), b=(4,0) and point (1,3), this is 12/4 = 3.
        double cross = (b.x - a.x) * (y - a.y) - (b.y - a.y) * (x - a.x);
        return Math.abs(cross) / len;
    }

    /**
     * 射线法判断点是否在多边形内
     */
    public static boolean isPtInPoly(PointF point, List<PointF> poly) {
        boolean inside = false;
        int n = poly.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            PointF pi = poly.get(i);
            PointF pj = poly.get(j);
            // Counts crossings of a ray cast to the right. Because the edge must straddle point.y,
            // pi.y and pj.y differ and the division never divides by zero.
            if ((pi.y > point.y) != (pj.y > point.y)
                    && point.x < (pj.x - pi.x) * (point.y - pi.y) / (pj.y - pi.y) + pi.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
