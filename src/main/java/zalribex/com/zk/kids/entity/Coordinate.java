/*
 * Plain holder for the probe's border geometry, with one field per value and matching getters and
 * setters. The fields use boxed Float so that an absent value reads as null rather than 0.
 */
package zalribex.com.zk.kids.entity;

/**
 * The probe's image border (VOI points) as JSON: four or five corner points, and the sector's
 * centre, radii and angles. A value the probe leaves out stays null.
 */
public class Coordinate {

    /**
     * The corner points are numbered 0 to 4; when only four corners are given, x4 and y4 stay
     * null.
     */
    private Float x0;
    private Float y0;
    private Float x1;
    private Float y1;
    private Float x2;
    private Float y2;
    private Float x3;
    private Float y3;
    private Float x4;
    private Float y4;
    /**
     * Centre of the sector outline, used together with the radii and angles below.
     */
    private Float center_x;
    private Float center_y;
    /**
     * inner_radius and outer_radius bound the sector's ring; either one can be null when it is not
     * supplied.
     */
    private Float inner_radius;
    private Float outer_radius;
    /**
     * start_angle and end_angle bound the sector's sweep; the class itself does not fix their
     * unit.
     */
    private Float start_angle;
    private Float end_angle;

    /**
     * Every getter returns a Float that may be null, and assigning it to a primitive float throws
     * NullPointerException, so check for null first.
     */
    public Float getX0() {
        return x0;
    }

    public void setX0(Float x0) {
        this.x0 = x0;
    }

    public Float getY0() {
        return y0;
    }

    public void setY0(Float y0) {
        this.y0 = y0;
    }

    public Float getX1() {
        return x1;
    }

    public void setX1(Float x1) {
        this.x1 = x1;
    }

    public Float getY1() {
        return y1;
    }

    public void setY1(Float y1) {
        this.y1 = y1;
    }

    public Float getX2() {
        return x2;
    }

    public void setX2(Float x2) {
        this.x2 = x2;
    }

    public Float getY2() {
        return y2;
    }

    public void setY2(Float y2) {
        this.y2 = y2;
    }

    public Float getX3() {
        return x3;
    }

    public void setX3(Float x3) {
        this.x3 = x3;
    }

    public Float getY3() {
        return y3;
    }

    public void setY3(Float y3) {
        this.y3 = y3;
    }

    public Float getX4() {
        return x4;
    }

    public void setX4(Float x4) {
        this.x4 = x4;
    }

    public Float getY4() {
        return y4;
    }

    public void setY4(Float y4) {
        this.y4 = y4;
    }

    public Float getCenter_x() {
        return center_x;
    }

    public void setCenter_x(Float center_x) {
        this.center_x = center_x;
    }

    public Float getCenter_y() {
        return center_y;
    }

    public void setCenter_y(Float center_y) {
        this.center_y = center_y;
    }

    public Float getInner_radius() {
        return inner_radius;
    }

    public void setInner_radius(Float inner_radius) {
        this.inner_radius = inner_radius;
    }

    public Float getOuter_radius() {
        return outer_radius;
    }

    public void setOuter_radius(Float outer_radius) {
        this.outer_radius = outer_radius;
    }

    public Float getStart_angle() {
        return start_angle;
    }

    public void setStart_angle(Float start_angle) {
        this.start_angle = start_angle;
    }

    public Float getEnd_angle() {
        return end_angle;
    }

    public void setEnd_angle(Float end_angle) {
        this.end_angle = end_angle;
    }
}
