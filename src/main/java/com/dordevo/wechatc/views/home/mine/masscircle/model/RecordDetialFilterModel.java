package com.dordevo.wechatc.views.home.mine.masscircle.model;

/**
 * Filter option: state is the 0/1/2 code below, and hint is its display text.
 */
public class RecordDetialFilterModel {
    /**
     * 0不区分 1待查询 2已查询
     */
    public int state;
    /**
     * 提示框
     */
    public String hint;

}
