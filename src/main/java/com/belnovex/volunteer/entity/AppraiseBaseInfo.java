/*
 * Describes one participant shown for an activity appraisal: user name, real name, photo path and
 * the score given, held as plain fields with getters and setters.
 */
package com.belnovex.volunteer.entity;

//活动评价的人员信息
public class AppraiseBaseInfo {
    private String userName; //用户名
    private String name; //姓名
    private String photoPath; //头像地址
    /**
     * An object that is never given a score keeps the int default 0, which this field reads as not
     * yet appraised.
     */
    private int score; //评分（0为未评价，1一般2良好3优秀）

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
