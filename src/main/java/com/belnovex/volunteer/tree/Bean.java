package com.belnovex.volunteer.tree;

//机构树的数据项
public class Bean {

    @TreeNodeId
    private int id;
    @TreeNodePid
    private int pId;
    @TreeNodeLabel
    private String label;

    public void setId(int id) {
        this.id = id;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
