/*
 * Public fields for a message string, an integer code and a DataBean payload.
 */
package com.dordevo.wechatc.bean;

public class ValuesBean {


    public String msg;
    public int code;
    public DataBean data;

}
