/*
 * Plain holder for a moments label: its status code, text, category and whether it is ticked in a
 * multi-select list.
 */
package com.dordevo.wechatc.views.home.mine.masscircle.model;

/**
 * 朋友圈标签
 */

public class CircleLabelModel {
    //0未知 1正常[可推送] 2暂停[不可推送] 3系统[转发的标签 只能删除不能修改不能增多] 4禁止[不在项目的标签]
    public int status;
    //朋友圈标签文字
    public String description;
    //朋友圈标签 选中状态
    public boolean isMultiSelected;
    //朋友圈标签分类
    public int category;

    /**
     * Leaves isMultiSelected at the Java default of false, so the label starts unticked.
     */
    public CircleLabelModel(int status, String description, int category) {
        this.status = status;
        this.description = description;
        this.category = category;
    }

    public CircleLabelModel(int status, String description, int category, boolean isMultiSelected) {
        this.status = status;
        this.description = description;
        this.isMultiSelected = isMultiSelected;
        this.category = category;
    }
}
