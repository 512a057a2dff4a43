/*
 * Lists the four image sources for a chat image, each with a numeric code from 0 to 3 and a
 * Chinese label.
 */
package com.dordevo.wechatc.common;

public enum ImageMsgType {

    /**
     * 图片类型
     */
    CAMERA(0, "拍照"),
    PHOTO_ALBUM(1, "相册"),
    HISTORICAL_PICTURES(2, "历史图片"),
    KNOWLEDGE_PICTURES(3, "知识库图片");

    public int value;
    public String description;

    ImageMsgType(int value, String description) {
        this.value = value;
        this.description = description;
    }
}
