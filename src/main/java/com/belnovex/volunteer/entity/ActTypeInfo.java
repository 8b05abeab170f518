/*
 * Pairs an activity type id with its display name. The no-argument constructor leaves id 0 and
 * name null for later setters, while the two-argument one sets both at once.
 */
package com.belnovex.volunteer.entity;

//活动类型
public class ActTypeInfo {
    private int type_id; //类型id
    private String type_name; //类型名称

    public ActTypeInfo() {

    }

    public ActTypeInfo(int type_id, String type_name) {
        this.type_id = type_id;
        this.type_name = type_name;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
