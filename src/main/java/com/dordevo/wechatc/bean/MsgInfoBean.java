/*
 * Target of the JSON parse in MsgBean.formatMedialDownloadKey, holding media metadata: name, URL,
 * length, type, download key, md5, title, icon and video length.
 */
package com.dordevo.wechatc.bean;

/**
 * 信息的体检，主要是ad_chatting_resvred字段转成的bean
 */
public class MsgInfoBean {

    //微聊任务 消息列表下载需要用到，其余的用不上
    public String displayName;
    public String url;
    /**
     * A long, so it reads 0 when the JSON has no such key.
     */
    public long totalLen;
    //这个应该在封装的类里面设置好，也就是朋友圈的ImageView默认是这个type
    public int type = -1;

    /**
     * formatMedialDownloadKey reads downloadKey, md5 and title to build the media key.
     */
    public String downloadKey;

    public String md5;

    public String title;

    public String appIconUrl;

    public int videoLen;
}
