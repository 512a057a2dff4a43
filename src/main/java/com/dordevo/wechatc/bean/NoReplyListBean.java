/*
 * Response list of no-reply entries with a success flag; values starts empty rather than null.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class NoReplyListBean {

    public boolean succeed;
    public ArrayList<NoReplyBean> values = new ArrayList<>();

    /**
     * Non-static inner class that adds a department name to the fields of ConnBaseBean.
     */
    public class NoReplyBean extends ConnBaseBean {
        public String departname;
    }
}
