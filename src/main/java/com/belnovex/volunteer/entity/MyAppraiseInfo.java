/*
 * Holds one of the user's own appraisals: the activity id and name, the score code and the written
 * comment.
 */
package com.belnovex.volunteer.entity;

//我的评价
public class MyAppraiseInfo {
    private int act_id; //活动id
    private String act_name; //活动名称
    /**
     * As in AppraiseBaseInfo, the int default 0 makes an unscored object read as not yet
     * appraised.
     */
    private int score; //评分（0未评价1一般2良好3优秀）
    private String comment; //评语

    public void setAct_id(int act_id) {
        this.act_id = act_id;
    }

    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
