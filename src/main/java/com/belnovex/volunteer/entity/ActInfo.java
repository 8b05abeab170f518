/*
 * Holds the full details of one activity as plain fields with a getter and setter each, with no
 * logic between them. Several numeric fields start at -1 and the coordinates at 0. Those are the
 * values a reader gets back until the matching setter runs.
 */
package com.belnovex.volunteer.entity;

//活动内容
public class ActInfo {
    private int act_id; // 活动活动id
    private int act_tpl_id; // 活动模板id
    private String act_name; // 活动模板名称
    private String act_desc; // 活动模板描述
    private String act_type_desc; // 文体活动
    /**
     * -1 is what getLongTime returns when no duration has been set.
     */
    private int longTime = -1; // 持续时长
    private String address; // 地址
    /**
     * joinNumber and joinCount both start at -1 rather than 0.
     */
    private int joinNumber = -1;//参加人数
    private int joinCount = -1;
    /**
     * Points are held as text, not as a number.
     */
    private String points; // 志愿积分
    private String contacts; // 申报人
    private String teleNum; // 电话
    /**
     * Both coordinates read 0 until their setters run.
     */
    private float latitude = 0f; // 纬度--缺
    private float longitude = 0f; // 经度--缺
    /**
     * The four times are long values; no unit or conversion is applied in this class.
     */
    private long signup_begin; // 报名开始时间
    private long signup_end; // 报名结束时间
    private long startTime; // 活动开始时间
    private long endTime; // 活动结束时间
    /**
     * -1 until a status is set.
     */
    private int act_active = -1; //活动状态
    /**
     * Starts at 0, unlike the -1 defaults around it.
     */
    private int focus_on = 0; //关注数
    /**
     * Java's default false until setSignup is called.
     */
    private boolean isSignup;//是否已报名参加
    private int sign_in = -1; //是否标点 状态（-1为未报名不显示，0为无签到信息，1为正常签到，2为签退）
    private String createdName;     //创建人

    /**
     * Defaults to 0; this count has no -1 starting value.
     */
    private int unsign_vol_total;       //无签到人数

    public int getUnsign_vol_total() {
        return unsign_vol_total;
    }

    public void setUnsign_vol_total(int unsign_vol_total) {
        this.unsign_vol_total = unsign_vol_total;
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

    public String getAct_desc() {
        return act_desc;
    }

    public void setAct_desc(String act_desc) {
        this.act_desc = act_desc;
    }

    public String getAct_type_desc() {
        return act_type_desc;
    }

    public void setAct_type_desc(String act_type_desc) {
        this.act_type_desc = act_type_desc;
    }

    public int getLongTime() {
        return longTime;
    }

    public void setLongTime(int longTime) {
        this.longTime = longTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getJoinNumber() {
        return joinNumber;
    }

    public void setJoinNumber(int joinNumber) {
        this.joinNumber = joinNumber;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getTeleNum() {
        return teleNum;
    }

    public void setTeleNum(String teleNum) {
        this.teleNum = teleNum;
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

    public long getSignup_begin() {
        return signup_begin;
    }

    public void setSignup_begin(long signup_begin) {
        this.signup_begin = signup_begin;
    }

    public long getSignup_end() {
        return signup_end;
    }

    public void setSignup_end(long signup_end) {
        this.signup_end = signup_end;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getAct_active() {
        return act_active;
    }

    public void setAct_active(int act_active) {
        this.act_active = act_active;
    }

    /**
     * The accessor pair is named isSignup and setSignup, not after the field, which matters to
     * code that maps fields by accessor name.
     */
    public boolean isSignup() {
        return isSignup;
    }

    public void setSignup(boolean signup) {
        isSignup = signup;
    }

    public int getFocus_on() {
        return focus_on;
    }

    public void setFocus_on(int focus_on) {
        this.focus_on = focus_on;
    }

    /**
     * Returns the stored value unchanged; interpreting the states listed at the field is left to
     * callers.
     */
    public int getSign_in() {
        return sign_in;
    }

    public void setSign_in(int sign_in) {
        this.sign_in = sign_in;
    }

    public String getCreatedName() {
        return createdName;
    }

    /**
     * Stores any String, null included.
     */
    public void setCreatedName(String createdName) {
        this.createdName = createdName;
    }
}
