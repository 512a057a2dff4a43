/*
 * Public fields for one resource: a numeric id and type, a name and file name, a value, and
 * timestamp, nonce and signature strings.
 */
package com.dordevo.wechatc.bean;


public class ResourceBean {


    public int id;
    public int type;
    public String name;
    public String fileName;
    public String value;
    public String timestamp;
    public String nonce;
    public String signature;


}
