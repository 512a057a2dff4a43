/*
 * Holds one knowledge category read by Gson from the JSON keys in its annotations, plus two fields
 * with no JSON key: a display color and a collection flag.
 */
package com.dordevo.wechatc.views.knowledge.model;

import com.google.gson.annotations.SerializedName;

public class KnowledgeCategoryModel {

    //分类ID
    @SerializedName("ad_categories_id")
    public long id;
    //分类名称
    @SerializedName("ad_knowledge_name")
    public String name;
    @SerializedName("ad_categories_type")
    public int type;
    @SerializedName("merchant_id")
    public String merchantId;

    //颜色值
    public int color;
    //是否是收藏
    public boolean isCollectionCategory;

}
