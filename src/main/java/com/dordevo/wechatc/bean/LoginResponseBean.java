/*
 * Generic response envelope whose payload is typed Object, so the caller must interpret its shape.
 */
package com.dordevo.wechatc.bean;

public class LoginResponseBean {
    public boolean succeed;
    public String errmsg;
    public Object values;
}
