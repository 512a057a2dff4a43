/*
 * Declares an empty class in the chat package, with no state or behavior.
 */
package com.dordevo.wechatc.activity.chat;

public class ChatDataHandler {
}
