/*
 * Plain holder of an account name, a password and an integer type; every field stays unset until
 * it is assigned.
 */
package com.dordevo.wechatc.bean;

/**
 * 登录的时候上传的参数
 */
public class LoginParameterBean {

    public String merchant_accounts;
    public String merchant_password;
    public int type;
}
