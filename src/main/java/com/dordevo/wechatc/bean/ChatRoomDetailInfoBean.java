/*
 * Wraps a chat room lookup result: a success flag plus one ChatRoomInfoBean payload, exposed
 * through plain getters and setters.
 */
package com.dordevo.wechatc.bean;

public class ChatRoomDetailInfoBean {

    private boolean succeed;
    private ChatRoomInfoBean values;

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public void setValues(ChatRoomInfoBean values) {
        this.values = values;
    }

    public boolean getSucceed() {
        return succeed;
    }

    public ChatRoomInfoBean getValues() {
        return values;
    }
}
