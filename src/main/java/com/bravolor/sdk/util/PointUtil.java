package com.bravolor.sdk.util;

import android.graphics.PointF;

import java.util.List;

/**
 * Plane geometry for the sampling-frame views.
 */
public class PointUtil {

    /**
     * Length of the segment (x1,y1)-(x2,y2).
     */
    public static double lineDis(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Distance from (x,y) to the segment start-end: the perpendicular distance when its foot falls
     * inside the segment, otherwise the distance to the nearer end.
     */
    public static double alSegmentDis(double x, double y, PointF start, PointF end) {
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        double len2 = dx * dx + dy * dy;
        if (len2 == 0) {
            return lineDis(x, y, start.x, start.y);
        }
        double t = ((x - start.x) * dx + (y - start.y) * dy) / len2;
        if (t <= 0) {
            return lineDis(x, y, start.x, start.y);
        }
        if (t >= 1) {
            return lineDis(x, y, end.x, end.y);
        }
        return lineDis(x, y, start.x + t * dx, start.y + t * dy);
    }

    /**
     * Whether the point lies inside the polygon whose corners are listed in order (ray casting).
     */
    public static boolean isPtInPoly(PointF point, List<PointF> poly) {
        boolean inside = false;
        int n = poly.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            PointF a = poly.get(i);
            PointF b = poly.get(j);
            if ((a.y > point.y) != (b.y > point.y)
                    && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
