/*
 * Holds one community: its id, its name and the id of the street it belongs to, which ties it to a
 * StreetInfo with the same street_id.
 */
package com.belnovex.volunteer.entity;

//社区信息
public class CmtInfo {
    private int cmt_id; //社区id
    private String cmt_name; //社区名称
    private int street_id; //所属街道id

    public CmtInfo() {

    }

    /**
     * MyInfo's parcel reader calls this with values read in the order int, string, int, so
     * reordering these parameters would scramble communities rebuilt from a parcel.
     */
    public CmtInfo(int cmt_id, String cmt_name, int street_id) {
        this.cmt_id = cmt_id;
        this.cmt_name = cmt_name;
        this.street_id = street_id;
    }

    public int getCmt_id() {
        return cmt_id;
    }

    public void setCmt_id(int cmt_id) {
        this.cmt_id = cmt_id;
    }

    public String getCmt_name() {
        return cmt_name;
    }

    public void setCmt_name(String cmt_name) {
        this.cmt_name = cmt_name;
    }

    public int getStreet_id() {
        return street_id;
    }

    public void setStreet_id(int street_id) {
        this.street_id = street_id;
    }
}
