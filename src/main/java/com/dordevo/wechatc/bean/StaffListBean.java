/*
 * Wraps a list of StaffBean records, each a set of public staff fields plus an isChoose boolean;
 * the list stays null until assigned.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class StaffListBean {

    /**
     * An inner, non-static class, so a StaffBean can only be created through an enclosing
     * StaffListBean instance.
     */
    public class StaffBean {
        public int ad_staff_role;
        public String role_list;
        public int ad_app_login;
        public String rolegroupdesc;
        public String departname;
        public String ad_staff_name;
        public int ad_departgroupid;
        public int ad_staff_state;
        public String departgroupname;
        public int ad_staff_weight;
        public String ad_staff_wechatlist;
        public String ad_staff_entrytime;
        public String ad_staff_logintime;
        public String merchantid;
        public int ad_departid;
        public String ad_staff_mobile;
        public String ad_staff_code;
        public String ad_staff_addtime;
        public String ad_staff_password;

        /**
         * Defaults to false and is stored alongside the record fields.
         */
        public boolean isChoose;
    }

    public ArrayList<StaffBean> values;

}
