/*
 * Pairs an expression's key string with its decoded Bitmap image.
 */
package com.dordevo.wechatc.bean;

import android.graphics.Bitmap;

public class ExpressionBean {

    public String ecpKey;  //表情对应的表情字符串
    public Bitmap ecpValue;  //表情对应的图片资源

}
