/*
 * Constructing a ChatPresenter calls a private init whose body is empty, so construction has no
 * effect.
 */
package com.dordevo.wechatc.activity.chat;

public class ChatPresenter {
    public ChatPresenter() {
        init();
    }

    private void init() {

    }
}
