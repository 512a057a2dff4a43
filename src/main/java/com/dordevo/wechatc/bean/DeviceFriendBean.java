/*
 * Extends FriendBean with a friend name and photo.
 */
package com.dordevo.wechatc.bean;

public class DeviceFriendBean extends FriendBean {

    public String ad_friend_name;
    public String ad_friend_photo;
}
