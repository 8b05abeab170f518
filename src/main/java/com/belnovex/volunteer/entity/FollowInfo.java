/*
 * Holds one followed activity: its id, name and status. Unlike the int-coded states in the other
 * entities, act_status is a String and is carried as text.
 */
package com.belnovex.volunteer.entity;

//关注的活动
public class FollowInfo {
    private int act_id; //活动id
    private String act_name; //活动名称
    private String act_status; //活动状态

    public int getAct_id() {
        return act_id;
    }

    public void setAct_id(int act_id) {
        this.act_id = act_id;
    }

    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public String getAct_status() {
        return act_status;
    }

    public void setAct_status(String act_status) {
        this.act_status = act_status;
    }
}
