/*
 * Extends FriendBean with a failure reason and a send state. The constructor copies most fields
 * from an existing FriendBean.
 */
package com.dordevo.wechatc.bean;

public class FriendBeanHaveReason extends FriendBean {
    public String friend_fail_reason;
    public int ad_send_sate;

    /**
     * Only the fields listed below are copied. friendType, isNotDisturb, lastBindTime and
     * lastChatTime keep their defaults of 0, and friend_fail_reason and ad_send_sate start unset
     * for the caller to fill.
     */
    public FriendBeanHaveReason(FriendBean friendBean) {
        this.username = friendBean.username;
        this.id = friendBean.id;
        this.sign = friendBean.sign;
        this.avatar = friendBean.avatar;
        this.filePath = friendBean.filePath;
        this.status = friendBean.status;
        this.spell = friendBean.spell;
        this.ad_relation_remark = friendBean.ad_relation_remark;
        this.ad_wechat_nick = friendBean.ad_wechat_nick;
        this.ad_friend_uwenober = friendBean.ad_friend_uwenober;
        this.ad_friend_wenober = friendBean.ad_friend_wenober;
        this.ad_original_nober = friendBean.ad_original_nober;
        this.ad_expand3 = friendBean.ad_expand3;
        this.desc = friendBean.desc;
        this.isChoose = friendBean.isChoose;
        this.whichMatch = friendBean.whichMatch;
    }
}
