/*
 * Response envelope whose values payload is a single string rather than an object or a list.
 */
package com.dordevo.wechatc.bean;

public class PasswordBean {

    public boolean succeed;
    public String errmsg;
    public String msgTime;
    public String values;
}
