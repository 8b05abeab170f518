/*
 * Holds the short form of an activity for display. Its ten fields are set either one by one
 * through setters or all at once by the full constructor, with no checks on any value.
 */
package com.belnovex.volunteer.entity;

//活动的简单信息 用于显示
public class ActItemInfo {
    private int act_id; // 活动活动id
    private int act_tpl_id; // 活动模板id
    private String act_name; // 活动模板名称
    private String act_type_desc; //类型
    /**
     * Stored as a plain int; no conversion happens in this class.
     */
    private int act_type_color; //类型色值
    private String act_score; //志愿积分
    /**
     * Kept as text, whereas ActInfo keeps its times as long values.
     */
    private String act_begin_time; //活动时间
    /**
     * This -1 default only survives the no-argument constructor; the full constructor always
     * overwrites it.
     */
    private int act_active = -1; //活动状态
    private int recommend; //是否推荐  0否1是
    private String createdName;     //创建人

    /**
     * Leaves the ints at 0, the strings null and act_active at -1 until setters run.
     */
    public ActItemInfo(){

    }

    /**
     * Parameters follow field order. Swapping two arguments of the same type, such as act_id and
     * act_tpl_id, still compiles but stores them in the wrong fields.
     */
    public ActItemInfo(int act_id, int act_tpl_id, String act_name,
                       String act_type_desc, int act_type_color, String act_score,
                       String act_begin_time, int act_active, int recommend,
                       String createdName) {
        this.act_id = act_id;
        this.act_tpl_id = act_tpl_id;
        this.act_name = act_name;
        this.act_type_desc = act_type_desc;
        this.act_type_color = act_type_color;
        this.act_score = act_score;
        this.act_begin_time = act_begin_time;
        this.act_active = act_active;
        this.recommend = recommend;
        this.createdName = createdName;
    }

    public int getAct_id() {
        return act_id;
    }

    public void setAct_id(int act_id) {
        this.act_id = act_id;
    }

    public int getAct_tpl_id() {
        return act_tpl_id;
    }

    public void setAct_tpl_id(int act_tpl_id) {
        this.act_tpl_id = act_tpl_id;
    }

    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public String getAct_type_desc() {
        return act_type_desc;
    }

    public void setAct_type_desc(String act_type_desc) {
        this.act_type_desc = act_type_desc;
    }

    public int getAct_type_color() {
        return act_type_color;
    }

    public void setAct_type_color(int act_type_color) {
        this.act_type_color = act_type_color;
    }

    public String getAct_score() {
        return act_score;
    }

    public void setAct_score(String act_score) {
        this.act_score = act_score;
    }

    public String getAct_begin_time() {
        return act_begin_time;
    }

    public void setAct_begin_time(String act_begin_time) {
        this.act_begin_time = act_begin_time;
    }

    public int getAct_active() {
        return act_active;
    }

    public void setAct_active(int act_active) {
        this.act_active = act_active;
    }

    public int getRecommend() {
        return recommend;
    }

    /**
     * Stores any int; the 0/1 meaning noted at the field is not enforced.
     */
    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public String getCreatedName() {
        return createdName;
    }

    public void setCreatedName(String createdName) {
        this.createdName = createdName;
    }
}
