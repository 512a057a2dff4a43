/*
 * Wraps one public string field, extra, and has no behavior.
 */
package com.dordevo.wechatc.bean;


public class PushBean2 {

    public String extra;

}
