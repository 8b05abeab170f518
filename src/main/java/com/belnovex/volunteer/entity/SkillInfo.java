/*
 * Pairs a skill id and name with a checked flag, so one list can both show the skills and record
 * which are selected. The flag starts as false.
 */
package com.belnovex.volunteer.entity;

//技能信息
public class SkillInfo {
    private int id; //技能id
    private String name; //技能名称
    private boolean isChecked; //是否选中

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
