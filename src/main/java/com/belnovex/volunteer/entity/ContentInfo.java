/*
 * Holds one residential compound with its own id and name and the id of its community, all kept as
 * strings. Its cmt_id is a String while CmtInfo.cmt_id is an int, so matching a compound to its
 * community needs a conversion.
 */
package com.belnovex.volunteer.entity;

//小区信息
public class ContentInfo {
    private String cmt_id; //所属社区id
    private String ret_id; //小区id
    private String ret_name; //小区名称

    public ContentInfo() {

    }

    public ContentInfo(String cmt_id, String ret_id, String ret_name) {
        this.cmt_id = cmt_id;
        this.ret_id = ret_id;
        this.ret_name = ret_name;
    }

    public String getCmt_id() {
        return cmt_id;
    }

    public void setCmt_id(String cmt_id) {
        this.cmt_id = cmt_id;
    }

    public String getRet_id() {
        return ret_id;
    }

    public void setRet_id(String ret_id) {
        this.ret_id = ret_id;
    }

    public String getRet_name() {
        return ret_name;
    }

    public void setRet_name(String ret_name) {
        this.ret_name = ret_name;
    }
}
