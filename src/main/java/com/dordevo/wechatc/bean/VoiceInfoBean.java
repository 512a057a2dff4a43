/*
 * Two public ints, duration and read, with no behavior.
 */
package com.dordevo.wechatc.bean;


public class VoiceInfoBean {

    public int duration;
    public int read;

}
