/*
 * Declares an empty type with no fields or methods.
 */
package com.dordevo.wechatc.bean;

public class FileNameBean {

}
