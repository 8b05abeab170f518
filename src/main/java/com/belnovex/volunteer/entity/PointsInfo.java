/*
 * Holds one line of points history: points gained, a note, a time, the current balance and a unit.
 * Every field is a String, numbers included, so any arithmetic on gPoint or point needs parsing
 * first.
 */
package com.belnovex.volunteer.entity;

//积分明细
public class PointsInfo {
    private String gPoint; //获得积分
    private String comment; //说明
    private String time; //时间
    private String point; //当前积分
    private String units; //单位

    /**
     * The getter and setter keep the field's lower-case g, so they are named getgPoint and
     * setgPoint.
     */
    public String getgPoint() {
        return gPoint;
    }

    public void setgPoint(String gPoint) {
        this.gPoint = gPoint;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
