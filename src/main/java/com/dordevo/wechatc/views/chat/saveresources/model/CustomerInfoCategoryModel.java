/*
 * Gson-mapped record of one customer category, each public field filled from the snake_case JSON
 * key in its annotation, with both timestamps kept as raw strings.
 */
package com.dordevo.wechatc.views.chat.saveresources.model;

import com.google.gson.annotations.SerializedName;

public class CustomerInfoCategoryModel {

    @SerializedName("merchant_id")
    public String merchantId;

    @SerializedName("ad_clienttype_addtime")
    public String addTime;

    @SerializedName("ad_clienttype_name")
    public String name;

    @SerializedName("ad_clienttype_updatetime")
    public String updateTime;

    @SerializedName("ad_client_id")
    public long id;

}
