/*
 * Holds a street's id and name. MyInfo's parcel reader calls the two-argument constructor with the
 * id first and the name second, which is the order the street is written in.
 */
package com.belnovex.volunteer.entity;

//街道信息
public class StreetInfo {
    private int street_id; //街道id
    private String street_name; //街道名称

    public StreetInfo() {

    }

    public StreetInfo(int street_id, String street_name) {
        this.street_id = street_id;
        this.street_name = street_name;
    }

    public int getStreet_id() {
        return street_id;
    }

    public void setStreet_id(int street_id) {
        this.street_id = street_id;
    }

    public String getStreet_name() {
        return street_name;
    }

    public void setStreet_name(String street_name) {
        this.street_name = street_name;
    }
}
