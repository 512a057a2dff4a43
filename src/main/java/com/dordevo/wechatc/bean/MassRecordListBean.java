/*
 * Adds a list of MassRecordBean values to what CommonBaseBean provides; the list is null until
 * assigned.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class MassRecordListBean extends CommonBaseBean{
    public ArrayList<MassRecordBean> values;
}
