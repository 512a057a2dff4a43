/*
 * Pairs two lists of PostMomentsCheckedBean, addlist and dellist, each created empty so callers
 * can append to them without null checks.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class PostMomentsCheckedResultBean {

    public ArrayList<PostMomentsCheckedBean> addlist = new ArrayList<>();
    public ArrayList<PostMomentsCheckedBean> dellist = new ArrayList<>();

}
