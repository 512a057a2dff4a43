/*
 * Holds a QrBean list that stays null until assigned, plus error text, a success flag and a values
 * string.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class QrListBean {


    public ArrayList<QrBean> qrList;
    public String errmsg;
    public boolean succeed;
    public String values;

}
