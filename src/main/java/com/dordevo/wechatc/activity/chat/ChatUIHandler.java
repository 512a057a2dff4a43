/*
 * Declares a class whose only member is an empty private init method, with no state.
 */
package com.dordevo.wechatc.activity.chat;

public class ChatUIHandler {

    private void init() {

    }

}
