/*
 * Wraps a succeed flag, msgTime, a String errmsg and a list of HistoryBean entries.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class HistoryListBean {

    public boolean succeed;
    public String msgTime;
    public ArrayList<HistoryBean> values;
    public String errmsg;
}
