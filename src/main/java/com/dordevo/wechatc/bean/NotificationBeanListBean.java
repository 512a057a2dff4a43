/*
 * Response list of NotificationBean values with a success flag, an error message and a time
 * string; the list is null until assigned.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class NotificationBeanListBean {
    public boolean succeed;
    public String errmsg;
    public String msgTime;
    public ArrayList<NotificationBean> values;
}
