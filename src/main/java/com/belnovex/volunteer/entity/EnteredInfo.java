/*
 * Describes one person signed up for an activity: user name, real name, head photo path and
 * check-in state.
 */
package com.belnovex.volunteer.entity;

//报名人员信息
public class EnteredInfo {
    private String userName; //用户名
    private String name; //姓名
    private String headPath; //头像地址
    /**
     * Defaults to 0, so an entry whose state is never set counts as not checked in.
     */
    private int signed_in; //签到状态（0未签到1签到中2已签到）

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

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public int getSigned_in() {
        return signed_in;
    }

    public void setSigned_in(int signed_in) {
        this.signed_in = signed_in;
    }
}
