/*
 * Video fan message whose MsgType defaults to video. Its URL, title, description and thumbnail URL
 * serialize under Video-prefixed names, next to the inherited base fields.
 */
package com.dordevo.wechatc.views.chat.model;

import com.google.gson.annotations.SerializedName;

public class FansMsgVideo extends FansBaseMsg {
    @SerializedName("MsgType")
    public String msgType = "video";
    @SerializedName("VideoUrl")
    public String videoUrl;
    @SerializedName("VideoTitle")
    public String videoTitle;
    @SerializedName("VideoDescription")
    public String videoDescription;
    @SerializedName("VideoThumbnailUrl")
    public String videoThumbnailUrl;
}
