/*
 * Gson-mapped resource entry holding title, file suffix and upload URL strings, plus a long read
 * from the same ad_client_id key as the category model's id.
 */
package com.dordevo.wechatc.views.chat.saveresources.model;

import com.google.gson.annotations.SerializedName;

public class CustomerInfoModel {

    @SerializedName("ad_client_id")
    public long customerCategoryId;
    @SerializedName("filesuffix")
    public String fileSubfix;
    @SerializedName("title")
    public String title;
    @SerializedName("uploadurl")
    public String resourceUrl;

}
