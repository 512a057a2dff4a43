/*
 * Holds a single public originalWeChatId string and nothing else.
 */
package com.dordevo.wechatc.bean;


public class RecipientBean {

    public String originalWeChatId;

}
