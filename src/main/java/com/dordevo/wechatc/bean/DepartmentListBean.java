package com.dordevo.wechatc.bean;

import java.util.ArrayList;

/**
 * 部门列表的bean (GET chatbanding)
 */
public class DepartmentListBean {

    public ArrayList<DepartmentBean> values;

    public static class DepartmentBean {
        public String departid;
        public String departname;
        public String merchant_id;
        public String changedate;
    }
}
