/*
 * Keeps one shared instance of comment-target fields, which newInstance creates lazily, so every
 * caller reads and writes the same object.
 */
package com.dordevo.wechatc.bean;

public class ReadyCommentBean {
    private static ReadyCommentBean readyCommentBean;

    public String senderId;
    public int type;
    public String snsId;
    public String replyNickname;
    public String replyOriginalWeChatId;
    public String originalWeChatId;

    private ReadyCommentBean() {

    }

    public static ReadyCommentBean newInstance() {
        // The first call creates the object and later calls return that same instance, which still
        // holds fields set by earlier callers.
        if (readyCommentBean == null) {
            readyCommentBean = new ReadyCommentBean();
        }
        return readyCommentBean;
    }
}
