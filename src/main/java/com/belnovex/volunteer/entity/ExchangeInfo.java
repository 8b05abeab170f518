/*
 * Holds one points-exchange record: the record id, when it happened, the item's name and icon
 * path, how it is collected and whether it has been collected. Both status fields are int codes
 * rather than booleans or enums. has_fetch uses 0 and 1, but exchange_type starts at 1, so an
 * unset exchange_type of 0 matches neither collection mode.
 */
package com.belnovex.volunteer.entity;

//兑换记录
public class ExchangeInfo {
    private int shop_id; //兑换记录id
    private String exchange_time; //兑换时间
    private String name; //商品名称
    private int exchange_type; //领取方式（1本人领取2他人代领）
    private int has_fetch; //是否已领取（0未领取1已领取）
    private String iconPath; //商品图片地址

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public String getExchange_time() {
        return exchange_time;
    }

    public void setExchange_time(String exchange_time) {
        this.exchange_time = exchange_time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getExchange_type() {
        return exchange_type;
    }

    public void setExchange_type(int exchange_type) {
        this.exchange_type = exchange_type;
    }

    public int getHas_fetch() {
        return has_fetch;
    }

    public void setHas_fetch(int has_fetch) {
        this.has_fetch = has_fetch;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
