/*
 * Holds one record row as Gson reads it from JSON. Each public field is filled from the key in its
 * SerializedName annotation, so renaming a Java field is harmless but editing an annotation string
 * breaks the mapping.
 */
package com.dordevo.wechatc.views.home.mine.masscircle.model;

import com.google.gson.annotations.SerializedName;

public class RecordDetialModel {
    /**
     * The only int field; when its key is missing Gson leaves it at 0, while a missing key leaves
     * a String field null.
     */
    @SerializedName("ad_send_sate")
    public int adSendSate;
    @SerializedName("ad_coshow_choose")
    public String adCoshowChoose;
    @SerializedName("ad_create_time")
    public String adCreateTime;
    @SerializedName("ad_friend_wenober")
    public String adFriendWenober;
    @SerializedName("ad_original_nober")
    public String adOriginalNober;
    @SerializedName("ad_send_key")
    public String adSendKey;
    @SerializedName("ad_wechat_nober")
    public String adWechatNober;
    @SerializedName("ad_send_type")
    public String adSendType;
    @SerializedName("ad_wechat_nick")
    public String adWechatNick;
    @SerializedName("ad_friend_name")
    public String adFriendName;
    @SerializedName("ad_friend_photo")
    public String adFriendPhoto;
    @SerializedName("ad_fail_reason")
    public String adFailReason;
    @SerializedName("friend_fail_reason")
    public String friendFailReason;

}
