/*
 * Declares a public class in this package that has no fields or methods of its own.
 */
package com.dordevo.wechatc.fragment.support;

public class NoReplyDataSupport {
}
