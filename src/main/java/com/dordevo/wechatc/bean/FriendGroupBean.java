/*
 * Holds one friend group: its display name, id and the FriendBean members in it.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class FriendGroupBean {
    /**
     * 显示分组名称
     */
    public String groupname;
    /**
     * 组id
     */
    public int id;
    /**
     * 关于这个分组的好友列表
     */
    public ArrayList<FriendBean> list;
}
