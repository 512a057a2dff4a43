/*
 * Adds a path string and an isNetVideo flag to the base fan message fields; neither has a Gson
 * name override.
 */
package com.dordevo.wechatc.views.chat.model;

public class VideoMessageExpandModel extends FansBaseMsg {
    public String path;
    public boolean isNetVideo;
}
