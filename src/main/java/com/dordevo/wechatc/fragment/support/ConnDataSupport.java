/*
 * Declares ConnDataSupport, an empty class with no fields or methods.
 */
package com.dordevo.wechatc.fragment.support;

public class ConnDataSupport {
}
