/*
 * Wraps a friend filter result: an error code, a succeed flag and a list of FriendBean values. The
 * fields are private and reached through getters and setters, and the comment block shows the
 * response keys.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class FilterFriendBean {

    /**
     * errmsg : 0
     * succeed : true
     * values : [{"ad_c_owner":null,"ad_friend_id":null,"ad_wechat_id":null}]
     */

    private int errmsg;
    private boolean succeed;
    /**
     * Stays null until it is set, so readers should check it before iterating.
     */
    private ArrayList<FriendBean> values;

    public ArrayList<FriendBean> getValues() {
        return values;
    }

    public void setValues(ArrayList<FriendBean> values) {
        this.values = values;
    }

    public void setErrmsg(int errmsg) {
        this.errmsg = errmsg;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public int getErrmsg() {
        return errmsg;
    }

    public boolean getSucceed() {
        return succeed;
    }
}
