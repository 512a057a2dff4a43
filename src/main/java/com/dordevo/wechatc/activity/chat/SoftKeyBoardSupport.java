/*
 * Declares an empty public class that holds no fields and defines no methods.
 */
package com.dordevo.wechatc.activity.chat;

public class SoftKeyBoardSupport {
}
