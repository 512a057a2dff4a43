/*
 * Image fan message whose MsgType defaults to image, with the picture link under ImageUrl.
 */
package com.dordevo.wechatc.views.chat.model;

import com.google.gson.annotations.SerializedName;

public class FansMsgImage extends FansBaseMsg{
    @SerializedName("MsgType")
    public String msgType = "image";
    @SerializedName("ImageUrl")
    public String imageUrl;
}
