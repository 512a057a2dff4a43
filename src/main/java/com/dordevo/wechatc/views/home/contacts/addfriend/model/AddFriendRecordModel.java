package com.dordevo.wechatc.views.home.contacts.addfriend.model;

/**
 * Without SerializedName annotations, Gson matches these names exactly, so casing such as
 * addwechatEx and addWechatnick must stay as written.
 */
public class AddFriendRecordModel {
    public int id;
    //申请加人的用户 微信id号
    public String counterpartyWechat;
    //添加的微信ID
    public String addWechat;
    //操作的设备的设备号
    public String devicesNumber;
    //添加时间
    public String addTime;
    public String addTimeStr;
    //备注名称
    public String remark;
    //打招呼语
    public String addwechatEx;
    //状态
    public int status;
    //状态文本
    public String statusStr;
    // 申请加人的用户 本地昵称
    public String addWechatnick;

}
