/*
 * Text fan message whose MsgType defaults to text, with the body serialized under Text.
 */
package com.dordevo.wechatc.views.chat.model;

import com.google.gson.annotations.SerializedName;

public class FansMsgText extends FansBaseMsg{
    @SerializedName("MsgType")
    public String msgType = "text";
    @SerializedName("Text")
    public String text;
}
