/*
 * Gson model of a saved fan chat record. It holds the message id, the creation time, a numeric
 * account id and the text content. The FromUserUnionIDNode value is kept in friendWenober, and one
 * more string is mapped from ad_chatting_resvred.
 */
package com.dordevo.wechatc.views.chat.model;

import com.google.gson.annotations.SerializedName;

public class FansRecordSaveModel {
    @SerializedName("MsgId")
    public long msgId;
    @SerializedName("CreateTime")
    public long createTime;
    @SerializedName("wechat_id")
    public long wechatId;
    /**
     * 文本内容
     */
    @SerializedName("Content")
    public String content;
    /**
     * 服务号内部的一个唯一id
     */
    @SerializedName("FromUserUnionIDNode")
    public String friendWenober;
    @SerializedName("ad_chatting_resvred")
    public String adChattingResvred;
}
