/*
 * Response envelope with an error message, a time string, a success flag and one ValuesBean
 * payload.
 */
package com.dordevo.wechatc.bean;

public class MineBeans {

    public String errmsg;
    public String msgTime;
    public boolean succeed;
    public ValuesBean values;

}
