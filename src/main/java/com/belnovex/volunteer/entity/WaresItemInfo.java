package com.belnovex.volunteer.entity;

//商品的简单信息 用于列表显示
public class WaresItemInfo {
    private int wareId; //商品id
    private String wareName; //商品名称
    private String iconPath; //商品图片地址
    private int warePoint; //所需积分
    private String wareAddress; //领取地址

    public int getWareId() {
        return wareId;
    }

    public void setWareId(int wareId) {
        this.wareId = wareId;
    }

    public String getWareName() {
        return wareName;
    }

    public void setWareName(String wareName) {
        this.wareName = wareName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getWarePoint() {
        return warePoint;
    }

    public void setWarePoint(int warePoint) {
        this.warePoint = warePoint;
    }

    public String getWareAddress() {
        return wareAddress;
    }

    public void setWareAddress(String wareAddress) {
        this.wareAddress = wareAddress;
    }
}
