/*
 * Wraps a list response: a succeed flag plus a list of ConnectionBean entries. Each entry extends
 * ConnBaseBean with its last send state and staff details.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class ConnectionListBean {
    /**
     * succeed : true
     */

    public boolean succeed;
    public ArrayList<ConnectionBean> values;

    /**
     * A non-static inner class, so each instance belongs to a ConnectionListBean instance.
     */
    public class ConnectionBean extends ConnBaseBean {

        public int ad_last_send;//最后发送状态
        public String ad_staff_code;//员工Code
        public String ad_staff_name;//员工名称
        public String ad_staff_startdate;
    }
}
