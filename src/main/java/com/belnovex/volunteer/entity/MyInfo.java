/*
 * Holds the user's full profile and lets it pass between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must stay mirror images: every field is written and
 * read in the same order and with the same type. OrgInfo, StreetInfo and CmtInfo do not implement
 * Parcelable, so each one is flattened into a 1/0 presence flag followed by its own fields.
 * CREATOR is what the platform calls to rebuild instances.
 */
package com.belnovex.volunteer.entity;

import android.os.Parcel;
import android.os.Parcelable;

//个人信息
public class MyInfo implements Parcelable {
    private String name; //真实姓名
    private int gender; //性别（1男2女3未知）
    private String birthday; //出生日期
    private String party_age; //入党时间
    private String edu_bg; //学历
    private String id_num; //身份证号
    private String address; //住址
    private String skill_ids; //技能id，用,拼接
    private String skill_set; //技能
    private String skill_other; //其他技能
    private String old_hukou; //原户籍
    private String work_for; //工作单位
    private String h_ins_card; //医保卡号
    private String photo; //头像地址
    private OrgInfo org; //管理单位
    private StreetInfo street; //所属街道
    private CmtInfo cmt; //所属社区
    private String ret_id; //小区id
    private String ret_name; //小区名称

    public MyInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so one step out of place shifts every later value; swapping birthday and party_age
     * here, for example, would silently give each the other's text.
     */
    protected MyInfo(Parcel in) {
        name = in.readString();
        gender = in.readInt();
        birthday = in.readString();
        party_age = in.readString();
        edu_bg = in.readString();
        id_num = in.readString();
        address = in.readString();
        skill_ids = in.readString();
        skill_set = in.readString();
        skill_other = in.readString();
        old_hukou = in.readString();
        work_for = in.readString();
        h_ins_card = in.readString();
        photo = in.readString();
        // Reads the presence flag written by writeToParcel. A 1 means an OrgInfo follows as id,
        // name and tree name; a 0 means nothing follows and org stays null.
        if (in.readInt() == 1) {
            org = new OrgInfo();
            // OrgInfo has only a default constructor, so its three fields are set one by one in
            // the order they were written.
            org.setOrg_id(in.readInt());
            org.setOrg_name(in.readString());
            org.setOrg_tree_name(in.readString());
        }
        if (in.readInt() == 1) {
            // Java evaluates arguments left to right, so readInt consumes the street id before
            // readString consumes the name, matching the write order.
            street = new StreetInfo(in.readInt(), in.readString());
        }
        if (in.readInt() == 1) {
            // Arguments are read left to right as cmt_id, cmt_name and street_id. That is the
            // order writeToParcel uses and the order the CmtInfo constructor takes.
            cmt = new CmtInfo(in.readInt(), in.readString(), in.readInt());
        }
        // Read after the three flagged blocks because writeToParcel writes them after those
        // blocks.
        ret_id = in.readString();
        ret_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(gender);
        dest.writeString(birthday);
        dest.writeString(party_age);
        dest.writeString(edu_bg);
        dest.writeString(id_num);
        dest.writeString(address);
        dest.writeString(skill_ids);
        dest.writeString(skill_set);
        dest.writeString(skill_other);
        dest.writeString(old_hukou);
        dest.writeString(work_for);
        dest.writeString(h_ins_card);
        dest.writeString(photo);
        // 单位、街道、社区：先写是否存在，再写其字段
        if (org != null) {
            // The flag goes first and the fields after it. The reader tests for exactly 1, so any
            // other value would make it skip these fields and misread everything that follows.
            dest.writeInt(1);
            dest.writeInt(org.getOrg_id());
            dest.writeString(org.getOrg_name());
            dest.writeString(org.getOrg_tree_name());
        } else {
            dest.writeInt(0);
        }
        if (street != null) {
            dest.writeInt(1);
            // Only the id and the name are written, which is all that StreetInfo holds.
            dest.writeInt(street.getStreet_id());
            dest.writeString(street.getStreet_name());
        } else {
            dest.writeInt(0);
        }
        if (cmt != null) {
            dest.writeInt(1);
            dest.writeInt(cmt.getCmt_id());
            dest.writeString(cmt.getCmt_name());
            // The community carries its own street_id, written apart from the street block above.
            dest.writeInt(cmt.getStreet_id());
        } else {
            dest.writeInt(0);
        }
        dest.writeString(ret_id);
        dest.writeString(ret_name);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * The platform uses this to rebuild a MyInfo from a parcel and to allocate typed arrays of
     * MyInfo.
     */
    public static final Creator<MyInfo> CREATOR = new Creator<MyInfo>() {
        @Override
        public MyInfo createFromParcel(Parcel in) {
            return new MyInfo(in);
        }

        @Override
        public MyInfo[] newArray(int size) {
            return new MyInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getParty_age() {
        return party_age;
    }

    public void setParty_age(String party_age) {
        this.party_age = party_age;
    }

    public String getEdu_bg() {
        return edu_bg;
    }

    public void setEdu_bg(String edu_bg) {
        this.edu_bg = edu_bg;
    }

    public void setId_num(String id_num) {
        this.id_num = id_num;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSkill_ids() {
        return skill_ids;
    }

    public void setSkill_ids(String skill_ids) {
        this.skill_ids = skill_ids;
    }

    public String getSkill_set() {
        return skill_set;
    }

    public void setSkill_set(String skill_set) {
        this.skill_set = skill_set;
    }

    public String getSkill_other() {
        return skill_other;
    }

    public void setSkill_other(String skill_other) {
        this.skill_other = skill_other;
    }

    public void setOld_hukou(String old_hukou) {
        this.old_hukou = old_hukou;
    }

    public String getWork_for() {
        return work_for;
    }

    public void setWork_for(String work_for) {
        this.work_for = work_for;
    }

    public void setH_ins_card(String h_ins_card) {
        this.h_ins_card = h_ins_card;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public OrgInfo getOrg() {
        return org;
    }

    public void setOrg(OrgInfo org) {
        this.org = org;
    }

    public StreetInfo getStreet() {
        return street;
    }

    public void setStreet(StreetInfo street) {
        this.street = street;
    }

    public CmtInfo getCmt() {
        return cmt;
    }

    public void setCmt(CmtInfo cmt) {
        this.cmt = cmt;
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
