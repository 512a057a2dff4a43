/*
 * Names the five kinds of list the search page can filter, each with an int code and a
 * description, and is passed to the page as an intent extra.
 */
package com.dordevo.wechatc.views.search;

import java.io.Serializable;

/**
 * 描述：搜索类型
 */

public enum  SearchType implements Serializable {
    SESSION_LIST(0,"消息列表"),
    FRIEND_LIST(1,"好友列表"),
    SESSION_MANAGER_REPLY(2,"会话管理列表已回列表"),
    SESSION_MANAGER_UNREPLY(3,"会话管理列表已回列表"),
    CHAT_GROUP_LIST(4,"群聊列表");

    public int value;
    public String description;

    SearchType(int value, String description) {
        this.value = value;
        this.description = description;
    }
}
