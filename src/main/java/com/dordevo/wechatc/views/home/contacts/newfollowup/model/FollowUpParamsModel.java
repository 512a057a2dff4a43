package com.dordevo.wechatc.views.home.contacts.newfollowup.model;

/**
 * 跟进记录新增参数实体
 */
public class FollowUpParamsModel {
    public String situation;//跟进内容
    public String nextFollowupTime;//下次跟进时间
    /**
     * Filled from the "wechatId" intent extra; 0 when that extra is absent.
     */
    public long adWecharId;

    public String wechat;//微信号

    public String chatStartTime;//聊天开始时间
    public String chatEndTime;//聊天结束时间

    public int status;//跟进状态

}
