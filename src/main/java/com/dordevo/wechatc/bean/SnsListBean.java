/*
 * Holds a success flag and a list of SnsBean entries that stays null until assigned.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class SnsListBean {


    public boolean succeed;
    public ArrayList<SnsBean> values;


}
