/*
 * Holds the signed-in account: identity, user group, points, photo path and ids. groupid sets the
 * role, and user_type_id is read according to that role, as a street id for street managers or a
 * community id for community managers. total_score and score start at -1, so a value below zero
 * means the points were never set, not that the user has none.
 */
package com.belnovex.volunteer.entity;

//登录用户信息
public class UserInfo {
    private String username; //用户名
    private String name; //姓名
    private int groupid; //用户组（3街道管理员4社区管理员5志愿者）
    private int total_score = -1; //总积分
    private int score = -1; //可用积分
    private String photo_path; //头像地址
    private int user_id; //用户id
    private int user_type_id; //管理的街道id或社区id
    /**
     * ret_id is an int here but a String in ContentInfo and MyInfo, so comparing them across these
     * classes needs a conversion.
     */
    private int ret_id; //小区id

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public int getTotal_score() {
        return total_score;
    }

    public void setTotal_score(int total_score) {
        this.total_score = total_score;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getPhoto_path() {
        return photo_path;
    }

    public void setPhoto_path(String photo_path) {
        this.photo_path = photo_path;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getUser_type_id() {
        return user_type_id;
    }

    public void setUser_type_id(int user_type_id) {
        this.user_type_id = user_type_id;
    }

    public int getRet_id() {
        return ret_id;
    }

    public void setRet_id(int ret_id) {
        this.ret_id = ret_id;
    }
}
