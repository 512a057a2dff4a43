package com.dordevo.wechatc.utils.image.qiniu.model;

/**
 * A QiNiu upload token and the time (milliseconds) from which it must be fetched again.
 */
public class QiNiuTokenModel {
    public String token;
    public long expirationTime;
}
