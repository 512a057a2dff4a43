/*
 * Public fields for a feed body: content, url, title, author, and an image url list left null
 * until assigned.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class SnsContentBean {


    public String content;
    public String url;
    public String title;
    public String author;
    public ArrayList<String> imgUrl;
}
