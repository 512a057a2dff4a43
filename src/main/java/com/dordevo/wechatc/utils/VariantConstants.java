/*
 * Holds fixed app-level strings: the display name, company name, QR image URL, an app id and the
 * uploaded APK file name.
 */
package com.dordevo.wechatc.utils;

public class VariantConstants {
    //微聊
    public final static String QR_CODE_URL = "http://img-cdn.example/appqr";
    public final static String APP_NAME = "Y3微聊";//app中文名称
    public final static String BUGLY_APPID = "YOUR_BUGLY_APPID";

    public final static String COMPANY_NAME = "示例公司";
    public final static String UPLOAD_APK_NAME = "y3wechatc.apk";

}
