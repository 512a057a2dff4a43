/*
 * Voice fan message whose MsgType defaults to voice, with the audio link under VoiceUrl.
 */
package com.dordevo.wechatc.views.chat.model;

import com.google.gson.annotations.SerializedName;

public class FansMsgVoice extends FansBaseMsg {
    @SerializedName("MsgType")
    public String msgType = "voice";
    @SerializedName("VoiceUrl")
    public String voiceUrl;
}
