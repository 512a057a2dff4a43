/*
 * Wraps a device friend lookup: an error code, a succeed flag and a list of DeviceFriendBean
 * values. The fields are private and read through getters and setters, and the comment block shows
 * the response keys. The values list can be replaced whole through setValues.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class DeviceFilterFriendBean {

    /**
     * errmsg : 0
     * succeed : true
     * values : [{"ad_c_owner":null,"ad_friend_id":null,"ad_wechat_id":null}]
     */

    private int errmsg;
    private boolean succeed;
    /**
     * Stays null until setValues is called or a deserializer fills it.
     */
    private ArrayList<DeviceFriendBean> values;

    public ArrayList<DeviceFriendBean> getValues() {
        return values;
    }

    public void setValues(ArrayList<DeviceFriendBean> values) {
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
