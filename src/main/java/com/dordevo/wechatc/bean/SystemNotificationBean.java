/*
 * Public fields for a notification: sender id, NickName, PlaneNo, Failure text, a long ShowTime,
 * notType, taskType and TaskTxt.
 */
package com.dordevo.wechatc.bean;


public class SystemNotificationBean {

    public String sendUserId;
    public String NickName;
    public String PlaneNo;
    public String Failure;
    public long ShowTime;

    public int notType;
    public String taskType;
    public String TaskTxt;

}
