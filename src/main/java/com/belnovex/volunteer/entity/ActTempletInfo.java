/*
 * Carries every field of one activity template as plain values with a getter and setter apiece.
 * Nothing is parsed, validated or converted. Dates and times stay as Strings, and durations and
 * hour offsets stay as ints. tpl_status starts at -1, outside the 0–2 range its note lists, and
 * tpl_score also starts at -1.
 */
package com.belnovex.volunteer.entity;

//活动模板信息
public class ActTempletInfo {
    private int tpl_id; //模板id
    private String tpl_name;        //活动名称
    private String tpl_desc;        //活动描述
    private String tpl_type_name;   //活动类型
    /**
     * Kept as a raw int; values other than those noted are accepted.
     */
    private int tpl_category;       //分类（1标准2自定义）
    private int tpl_frequency_type;     //时段频率类型（1工作日2周末3节假日）
    /**
     * Stored unsplit, so a caller wanting single days must split on commas itself; for example,
     * "1,3,5" gives 1, 3 and 5.
     */
    private String tpl_frequency;       //星期频率， 类型:STRING 用,拼接（1,2,3...7）
    /**
     * The period bounds and the daily time window are held as text exactly as set, so comparing
     * them needs parsing outside this class.
     */
    private String tpl_period_begin;        //有效期开始
    private String tpl_period_end;          //有效期结束
    private String tpl_begin_time;          //活动时段开始
    private String tpl_end_time;            //活动时段结束
    /**
     * These three counts are ints in hours, so fractional hours cannot be held.
     */
    private int tpl_duration;               //服务时长（/h）
    private int tpl_begin_hours;            //报名开始时间（/h）
    private int tpl_end_hours;              //报名截止时间（/h）
    /**
     * Reads -1 until setTpl_score runs.
     */
    private int tpl_score = -1;             //积分
    private int tpl_join_limit;             //参与限制（0不限）
    private String tpl_publish_name;        //发布人
    private String tpl_publish_tel;         //发布人电话
    private String tpl_location;            //活动地点
    /**
     * Both coordinates read 0 until their setters run.
     */
    private float latitude = 0f;                    //纬度
    private float longitude = 0f;                   //经度
    private String tpl_approver_name;       //归档人
    private String tpl_approve_time;        //归档时间
    private String tpl_street_name;         //所属街道
    private String tpl_cmt_name;            //所属社区
    private String tpl_creater_name;        //创建人
    /**
     * Creation and change times are text and are not parsed here.
     */
    private String tpl_created;             //创建时间
    private String tpl_updated;             //变更时间
    /**
     * -1 lies outside the listed states, so a template never given a status can be told apart from
     * one that was.
     */
    private int tpl_status = -1;    // 活动模板状态（0停用1启用2待归档）
    private String tpl_remark;      //归档备注
    /**
     * Has no note; it is held and returned like the other Strings.
     */
    private String tpl_ret_name;

    public String getTpl_ret_name() {
        return tpl_ret_name;
    }

    public void setTpl_ret_name(String tpl_ret_name) {
        this.tpl_ret_name = tpl_ret_name;
    }

    public int getTpl_id() {
        return tpl_id;
    }

    public void setTpl_id(int tpl_id) {
        this.tpl_id = tpl_id;
    }

    public String getTpl_name() {
        return tpl_name;
    }

    public void setTpl_name(String tpl_name) {
        this.tpl_name = tpl_name;
    }

    public String getTpl_desc() {
        return tpl_desc;
    }

    public void setTpl_desc(String tpl_desc) {
        this.tpl_desc = tpl_desc;
    }

    public String getTpl_type_name() {
        return tpl_type_name;
    }

    public void setTpl_type_name(String tpl_type_name) {
        this.tpl_type_name = tpl_type_name;
    }

    public int getTpl_category() {
        return tpl_category;
    }

    public void setTpl_category(int tpl_category) {
        this.tpl_category = tpl_category;
    }

    public int getTpl_frequency_type() {
        return tpl_frequency_type;
    }

    public void setTpl_frequency_type(int tpl_frequency_type) {
        this.tpl_frequency_type = tpl_frequency_type;
    }

    public String getTpl_frequency() {
        return tpl_frequency;
    }

    public void setTpl_frequency(String tpl_frequency) {
        this.tpl_frequency = tpl_frequency;
    }

    public String getTpl_period_begin() {
        return tpl_period_begin;
    }

    public void setTpl_period_begin(String tpl_period_begin) {
        this.tpl_period_begin = tpl_period_begin;
    }

    public String getTpl_period_end() {
        return tpl_period_end;
    }

    public void setTpl_period_end(String tpl_period_end) {
        this.tpl_period_end = tpl_period_end;
    }

    public String getTpl_begin_time() {
        return tpl_begin_time;
    }

    public void setTpl_begin_time(String tpl_begin_time) {
        this.tpl_begin_time = tpl_begin_time;
    }

    public String getTpl_end_time() {
        return tpl_end_time;
    }

    public void setTpl_end_time(String tpl_end_time) {
        this.tpl_end_time = tpl_end_time;
    }

    public int getTpl_duration() {
        return tpl_duration;
    }

    public void setTpl_duration(int tpl_duration) {
        this.tpl_duration = tpl_duration;
    }

    public int getTpl_begin_hours() {
        return tpl_begin_hours;
    }

    public void setTpl_begin_hours(int tpl_begin_hours) {
        this.tpl_begin_hours = tpl_begin_hours;
    }

    public int getTpl_end_hours() {
        return tpl_end_hours;
    }

    public void setTpl_end_hours(int tpl_end_hours) {
        this.tpl_end_hours = tpl_end_hours;
    }

    public int getTpl_score() {
        return tpl_score;
    }

    /**
     * Stores the value as given; negative values are not rejected.
     */
    public void setTpl_score(int tpl_score) {
        this.tpl_score = tpl_score;
    }

    public int getTpl_join_limit() {
        return tpl_join_limit;
    }

    /**
     * 0 is stored like any other value; nothing in this class reads it.
     */
    public void setTpl_join_limit(int tpl_join_limit) {
        this.tpl_join_limit = tpl_join_limit;
    }

    public String getTpl_publish_name() {
        return tpl_publish_name;
    }

    public void setTpl_publish_name(String tpl_publish_name) {
        this.tpl_publish_name = tpl_publish_name;
    }

    public String getTpl_publish_tel() {
        return tpl_publish_tel;
    }

    public void setTpl_publish_tel(String tpl_publish_tel) {
        this.tpl_publish_tel = tpl_publish_tel;
    }

    public String getTpl_location() {
        return tpl_location;
    }

    public void setTpl_location(String tpl_location) {
        this.tpl_location = tpl_location;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getTpl_approver_name() {
        return tpl_approver_name;
    }

    public void setTpl_approver_name(String tpl_approver_name) {
        this.tpl_approver_name = tpl_approver_name;
    }

    public String getTpl_approve_time() {
        return tpl_approve_time;
    }

    public void setTpl_approve_time(String tpl_approve_time) {
        this.tpl_approve_time = tpl_approve_time;
    }

    public String getTpl_street_name() {
        return tpl_street_name;
    }

    public void setTpl_street_name(String tpl_street_name) {
        this.tpl_street_name = tpl_street_name;
    }

    public String getTpl_cmt_name() {
        return tpl_cmt_name;
    }

    public void setTpl_cmt_name(String tpl_cmt_name) {
        this.tpl_cmt_name = tpl_cmt_name;
    }

    public String getTpl_creater_name() {
        return tpl_creater_name;
    }

    public void setTpl_creater_name(String tpl_creater_name) {
        this.tpl_creater_name = tpl_creater_name;
    }

    public String getTpl_created() {
        return tpl_created;
    }

    public void setTpl_created(String tpl_created) {
        this.tpl_created = tpl_created;
    }

    public String getTpl_updated() {
        return tpl_updated;
    }

    public void setTpl_updated(String tpl_updated) {
        this.tpl_updated = tpl_updated;
    }

    public int getTpl_status() {
        return tpl_status;
    }

    /**
     * Accepts any int, including values other than the noted states.
     */
    public void setTpl_status(int tpl_status) {
        this.tpl_status = tpl_status;
    }

    public String getTpl_remark() {
        return tpl_remark;
    }

    /**
     * Stores any String, null included.
     */
    public void setTpl_remark(String tpl_remark) {
        this.tpl_remark = tpl_remark;
    }
}
