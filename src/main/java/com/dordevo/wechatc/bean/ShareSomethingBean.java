package com.dordevo.wechatc.bean;


public class ShareSomethingBean {

    public String url;
    public String title;
    public String md5;
    public long totalLen;
    /**
     * type starts at -1 rather than 0, so an instance whose type was never set can be told apart
     * from one set to 0.
     */
    public int type = -1;

}
