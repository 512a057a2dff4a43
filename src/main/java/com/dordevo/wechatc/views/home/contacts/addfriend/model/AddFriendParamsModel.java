/*
 * Request fields for one friend request: the target account, the operating account, a remark and a
 * greeting.
 */
package com.dordevo.wechatc.views.home.contacts.addfriend.model;

public class AddFriendParamsModel {
    //被申请好友微信
    public String addWechat;
    //操作微信
    public String operationWechat;
    //备注名称
    public String remark;
    //打招呼语
    public String greeTing;
}
