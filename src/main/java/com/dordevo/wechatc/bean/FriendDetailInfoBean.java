/*
 * Wraps a friend detail result: a succeed flag plus one FriendInfoBean.
 */
package com.dordevo.wechatc.bean;

public class FriendDetailInfoBean {

    public boolean succeed;
    public FriendInfoBean values;
}
