/*
 * Public fields pairing an integer type with a task id string.
 */
package com.dordevo.wechatc.bean;


public class SystemCommandBean {

    public int type;
    public String taskId;

}
