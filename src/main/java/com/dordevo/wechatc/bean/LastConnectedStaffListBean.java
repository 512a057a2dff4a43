/*
 * Response envelope with a success flag, an error message and one nested record of two expansion
 * strings.
 */
package com.dordevo.wechatc.bean;

public class LastConnectedStaffListBean {
    public String errmsg;
    public boolean succeed;
    public LastConnectedStaffBean values;

    /**
     * This is a non-static inner class, so each instance is tied to an outer
     * LastConnectedStaffListBean instance.
     */
    public class LastConnectedStaffBean{
        public String ad_expand;
        public String ad_expand4;
    }
}
