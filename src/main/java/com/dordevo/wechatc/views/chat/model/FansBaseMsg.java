/*
 * Shared Gson fields of the fan message types; oppenId serializes as ToUserName, and fullId under
 * its own name.
 */
package com.dordevo.wechatc.views.chat.model;

import com.google.gson.annotations.SerializedName;

public class FansBaseMsg {
    @SerializedName("ToUserName")
    public String oppenId;
    @SerializedName("AppId")
    public String appId;
    public String fullId;
}
