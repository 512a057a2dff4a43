/*
 * Holds a success flag and a list of PostMomentsCheckedBean entries that starts empty rather than
 * null.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class PostMomentsCheckedListBean {

    public boolean succeed;
    public ArrayList<PostMomentsCheckedBean> values = new ArrayList<>();


}
