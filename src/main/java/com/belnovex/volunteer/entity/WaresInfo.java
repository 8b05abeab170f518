/*
 * Extends WaresItemInfo with the extra data for an item's detail view: whether it can be
 * exchanged, its stock, its unit and the user's current points.
 */
package com.belnovex.volunteer.entity;

//商品详情
public class WaresInfo extends WaresItemInfo {
    /**
     * An unset object keeps the int default 0, which is not the exchangeable code 1.
     */
    private int active; //是否可兑换（1可兑换）
    private int ware_count; //库存数量
    private String ware_units; //单位
    private int score; //用户当前积分

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getWare_count() {
        return ware_count;
    }

    public void setWare_count(int ware_count) {
        this.ware_count = ware_count;
    }

    public String getWare_units() {
        return ware_units;
    }

    public void setWare_units(String ware_units) {
        this.ware_units = ware_units;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
