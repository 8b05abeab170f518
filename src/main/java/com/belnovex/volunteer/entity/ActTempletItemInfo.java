/*
 * Holds one activity template's summary for a list row, as plain fields with getters and setters.
 * Several int fields use sentinel values in place of nullable types: -1 means no duration or no
 * score, and 0 means no colour or no join limit. The created and updated times are kept as strings
 * exactly as received.
 */
package com.belnovex.volunteer.entity;

//活动模板的简单信息 用于列表显示
public class ActTempletItemInfo {
    private int tpl_id; //模板id
    private String tpl_name; //活动名称
    private String tpl_type_name; //活动类型
    private int tpl_type_color; //类型色值（0为无）
    private int tpl_category; //分类（1标准2自定义）
    private int tpl_frequency_type; //时段频率类型
    /**
     * Several values are packed into one string, e.g. the three values 1, 3 and 5 become "1,3,5",
     * so callers must split on commas to get them back.
     */
    private String tpl_frequency; //频率，用,拼接
    /**
     * Starts at -1 so an object whose duration is never set reads as "no duration" rather than as
     * a service of zero length.
     */
    private int tpl_duration = -1; //服务时长（-1为无）
    /**
     * Uses the same -1 default as tpl_duration, which keeps a real score of 0 apart from a score
     * that was never set.
     */
    private int tpl_score = -1; //积分（-1为无）
    private int tpl_join_limit; //参与限制（0不限）
    private String tpl_location; //活动地点
    private String tpl_created; //创建时间
    private String tpl_updated; //变更时间
    private int tpl_status; //模板状态（0停用1启用2待归档）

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

    public String getTpl_type_name() {
        return tpl_type_name;
    }

    public void setTpl_type_name(String tpl_type_name) {
        this.tpl_type_name = tpl_type_name;
    }

    public int getTpl_type_color() {
        return tpl_type_color;
    }

    public void setTpl_type_color(int tpl_type_color) {
        this.tpl_type_color = tpl_type_color;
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

    public int getTpl_duration() {
        return tpl_duration;
    }

    public void setTpl_duration(int tpl_duration) {
        this.tpl_duration = tpl_duration;
    }

    public int getTpl_score() {
        return tpl_score;
    }

    public void setTpl_score(int tpl_score) {
        this.tpl_score = tpl_score;
    }

    public void setTpl_join_limit(int tpl_join_limit) {
        this.tpl_join_limit = tpl_join_limit;
    }

    public void setTpl_location(String tpl_location) {
        this.tpl_location = tpl_location;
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

    public void setTpl_status(int tpl_status) {
        this.tpl_status = tpl_status;
    }
}
