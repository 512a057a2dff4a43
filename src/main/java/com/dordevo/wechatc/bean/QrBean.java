/*
 * Public string fields for one QR entry: the qrcode value, two nickname fields, numbers, an id and
 * a file name.
 */
package com.dordevo.wechatc.bean;

public class QrBean {

    public String ad_wechat_qrcode;
    public String ad_wechat_nickname;
    public String ad_wechat_nober;
    public String ad_wechat_id;
    public String ad_original_nober;
    public String ad_wechat_nick;
    public String fileName;

}
