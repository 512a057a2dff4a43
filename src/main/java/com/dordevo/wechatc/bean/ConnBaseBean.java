/*
 * Holds the fields of one conversation entry: friend ids and names, photo, remark, last update
 * time and last message content. It also holds the friend type, a whichMatch value and a local
 * file path.
 */
package com.dordevo.wechatc.bean;

public class ConnBaseBean {

    public String fullId;
    public String ad_friend_id;
    public String ad_friend_uwenober;
    public String ad_friend_wenober;
    public String ad_friend_name;
    public String ad_friend_photo;
    public String ad_wechat_nick;
    public String ad_relation_remark;
    public String ad_original_nober;
    public String ad_expand;
    public String ad_updatechatting_time;

    public int friendType;  //好友类型
    public int whichMatch;
    public String filePath;

    public String ad_last_content;  //消息内容
}
