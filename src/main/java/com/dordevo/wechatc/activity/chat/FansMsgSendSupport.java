/*
 * Declares an empty class with no fields or methods.
 */
package com.dordevo.wechatc.activity.chat;

public class FansMsgSendSupport {
}
