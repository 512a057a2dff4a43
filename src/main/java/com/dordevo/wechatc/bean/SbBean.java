/*
 * Base holder of type, content and find_type; TaskExecStatusBean extends it and parcels only type
 * and content.
 */
package com.dordevo.wechatc.bean;


public class SbBean {

    public int type;
    public String content;
    public int find_type;
}
