/*
 * Holds five points as ten boxed Integer fields, each with a getter and setter that read or write
 * it directly. Because the fields are boxed, an absent coordinate reads null rather than 0, so
 * unboxing one into an int, for example getX4() when point 4 was not sent, throws
 * NullPointerException; check for null first.
 */
package com.bravolor.sdk.entity;

/**
 * Corner points of a region sent by the probe as JSON {"x0","y0",...,"x3","y3"[,"x4","y4"]};
 * point 4 is optional and stays null when absent.
 */
public class Coordinate {

    private Integer x0;
    private Integer y0;
    private Integer x1;
    private Integer y1;
    private Integer x2;
    private Integer y2;
    private Integer x3;
    private Integer y3;
    /**
     * Points 0 to 3 have the same boxed type, so nothing here guarantees they are present either.
     */
    private Integer x4;
    private Integer y4;

    public Integer getX0() { return x0; }
    public void setX0(Integer x0) { this.x0 = x0; }
    public Integer getY0() { return y0; }
    public void setY0(Integer y0) { this.y0 = y0; }
    public Integer getX1() { return x1; }
    public void setX1(Integer x1) { this.x1 = x1; }
    public Integer getY1() { return y1; }
    public void setY1(Integer y1) { this.y1 = y1; }
    public Integer getX2() { return x2; }
    public void setX2(Integer x2) { this.x2 = x2; }
    public Integer getY2() { return y2; }
    public void setY2(Integer y2) { this.y2 = y2; }
    public Integer getX3() { return x3; }
    public void setX3(Integer x3) { this.x3 = x3; }
    public Integer getY3() { return y3; }
    public void setY3(Integer y3) { this.y3 = y3; }
    public Integer getX4() { return x4; }
    public void setX4(Integer x4) { this.x4 = x4; }
    public Integer getY4() { return y4; }
    public void setY4(Integer y4) { this.y4 = y4; }
}
