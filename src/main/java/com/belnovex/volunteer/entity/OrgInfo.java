/*
 * Holds a managing organisation's id, name and tree name. It has only the default constructor, so
 * MyInfo's parcel reader creates it empty and fills the three fields through these setters.
 */
package com.belnovex.volunteer.entity;

//管理单位信息
public class OrgInfo {
    private int org_id; //单位id
    private String org_name; //单位名称
    private String org_tree_name; //单位层级名称

    public int getOrg_id() {
        return org_id;
    }

    public void setOrg_id(int org_id) {
        this.org_id = org_id;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public String getOrg_tree_name() {
        return org_tree_name;
    }

    public void setOrg_tree_name(String org_tree_name) {
        this.org_tree_name = org_tree_name;
    }
}
