/*
 * Holds one field, the MineBean named mine.
 */
package com.dordevo.wechatc.bean;

public class DataBean {

    public MineBean mine;
}
