/*
 * Knowledge kinds, each holding the integer code KnowledgeSupport sends to request its categories,
 * plus a description.
 */
package com.dordevo.wechatc.views.knowledge;

public enum KnowledgeType {
    Picture(0, "图片类型"),
    Link(1,"链接"),
    Text(2,"文本"),
    Card(3,"名片"),
    Video(4,"视频"),
    File(5,"文件"),
    Applet(6,"小程序");

    int type;
    String description;

    KnowledgeType(int type, String description) {
        this.type = type;
        this.description = description;
    }
}
