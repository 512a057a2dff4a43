/*
 * Declares an empty class with no fields or methods.
 */
package com.dordevo.wechatc.bean;


public class SearchBean {







}
