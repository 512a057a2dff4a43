/*
 * Filter and paging fields for querying add-friend records, with pages of 20 starting from page 0
 * by default.
 */
package com.dordevo.wechatc.views.home.contacts.addfriend.model;

public class AddFriendRecordParamsModel {
    public String counterpartyWechat;
    //操作微信
    public String addWechat;
    //设备号
    public String devicesNumber;
    public String addWechatNick;
    //第几页
    public int page = 0;
    //每页多少条
    public int count = 20;
}
