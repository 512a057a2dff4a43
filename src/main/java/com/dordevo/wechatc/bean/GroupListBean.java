/*
 * Holds a list of GroupBean rows made of string fields. GroupBean is a non-static inner class, so
 * each instance needs an enclosing GroupListBean.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

/**
 * 部门分组列表的bean
 */
public class GroupListBean {

    public ArrayList<GroupBean> values;

    public class GroupBean {
        public String departgroupid;
        public String changedate;
        public String merchant_id;
        public String departname;
        public String departgroupname;


    }


}
