/*
 * Flat data holder for one push notification: ids, accept and title text, instructions, type,
 * device and staff codes, state, extension, two long times and a chat id.
 */
package com.dordevo.wechatc.bean;

/**
 * 推送实体类
 */
public class NotificationBean {

    public String notification_id;
    public String notification_accept;
    public String notification_title;
    public String notification_instructions;
    public String notification_type;
    public String notification_deviceid;
    public String notification_dealsaffcode;
    /**
     * The only int field; like the two long times, it reads 0 when unset.
     */
    public int notification_stte;
    public String notification_extend;
    public long notification_time;
    public long notification_updatedatetime;
    public String ad_wechat_id;
}
