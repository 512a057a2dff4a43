/*
 * Plain holder for one follow-up status option: id, name and value.
 */
package com.dordevo.wechatc.views.home.contacts.newfollowup.model;

/**
 * 跟进-新增跟进状态所需实体类
 */
public class FollowUpStateModel {

    public int id;
    public String name;
    public int value;
}
