/*
 * Gson-mapped record of one device: its number, its bound WeChat account and the friends it added
 * today, read from lowercase JSON keys.
 */
package com.dordevo.wechatc.views.home.contacts.addfriend.model;

import com.google.gson.annotations.SerializedName;

public class AddFriendMachineModel {
    //设备号
    @SerializedName(value = "devicenumber")
    public String deviceNumber;
    @SerializedName(value = "wechat")
    public String wechat;
    //今日已加人员
    @SerializedName(value = "thisdayaddfriendnumber")
    public int thisDayAddFriendNumber;
}
