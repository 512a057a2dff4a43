/*
 * Holds a notification id string together with an int state value, with no behavior of its own.
 */
package com.dordevo.wechatc.bean;

public class FriendRequestStatusBean {
	public String notification_id;
	public int notification_stte;
}
