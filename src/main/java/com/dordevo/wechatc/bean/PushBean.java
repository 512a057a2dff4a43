/*
 * Public fields for a token with its expiration time, a user id, a result code and an error
 * message.
 */
package com.dordevo.wechatc.bean;


public class PushBean {

    public String token;
    public long expirationTime;
    public String userId;
    public int code;
    public String errorMessage;


}
