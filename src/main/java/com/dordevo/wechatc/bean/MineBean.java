/*
 * Profile data for the logged-in account: modes, ids, name, avatar, status, permission strings and
 * several counts. SerializedName annotations map JSON keys to different Java field names. Each
 * annotated field must keep its annotation, or it will no longer bind to its key.
 */
package com.dordevo.wechatc.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MineBean {

    /**
     * 创建任务的模式 3：单任务 ,2:接受公海 4 多任务
     */
    public int appMode;
    public int pcMode;
    public String id;
    public String ad_self_user;
    public String username;
    public String y3user;
    public String sign;
    public String avatar;
    public String status;
    /**
     * The JSON key ad_public_num fills maxHighSeas; renaming the field is safe only while the
     * annotation stays.
     */
    @SerializedName("ad_public_num")
    public int maxHighSeas;
    public String ad_exttype;
    /**
     * Starts as an empty list, so an object built through the no-arg constructor never has a null
     * permissions list.
     */
    public List<String> permissions = new ArrayList<>();

    /**
     * 微聊公海最大储存数量
     * 如果已用的公海大于等于最大储存量，在接收下一条陌生消息是，无法转入公海，会显示如下红字
     */
    @SerializedName("ad_m_max_mass")
    public long adMMaxMass;

    /**
     * 当前已存储到公海的数量
     * 如果已用的公海大于等于最大储存量，在接收下一条陌生消息是，无法转入公海，会显示如下红字
     */
    @SerializedName("ad_order_login")
    public long adOrderLogin;

    @SerializedName("ad_staff_like")
    public int adStaffLike;

    @SerializedName("ad_departgroupid")
    public String packetId;
    @SerializedName("ad_departid")
    public String departId;

    /**
     * Non-static inner class holding the mobile and PC types as strings; an instance needs an
     * enclosing MineBean.
     */
    public class ExtBean {
        /**
         * mobiletype : 3
         * pctype : 3

         */

        public String mobiletype;
        public String pctype;

    }
}
