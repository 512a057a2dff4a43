/*
 * Carries a success flag and a list of per-device entries behind getters and setters. Each
 * PostMomentsDeviceBean holds a number, a nickname, an integer state and a failure reason.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;
import java.util.List;

public class PostMomentsDeviceListBean {


    private boolean succeed;
    /**
     * Starts as an empty list, but setValues can replace it with null or with any list the caller
     * keeps using.
     */
    private List<PostMomentsDeviceBean> values = new ArrayList<>();

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public void setValues(List<PostMomentsDeviceBean> values) {
        this.values = values;
    }

    public boolean getSucceed() {
        return succeed;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * bean.
     */
    public List<PostMomentsDeviceBean> getValues() {
        return values;
    }

    public static class PostMomentsDeviceBean {

        private String ad_wechat_nober;
        private String ad_wechat_nick;
        /**
         * Integer state with no range checked here; it stays 0 until setAd_send_sate is called.
         */
        private int ad_send_sate;
        private String ad_fail_reason;

        public void setAd_wechat_nober(String ad_wechat_nober) {
            this.ad_wechat_nober = ad_wechat_nober;
        }

        public void setAd_wechat_nick(String ad_wechat_nick) {
            this.ad_wechat_nick = ad_wechat_nick;
        }

        public void setAd_send_sate(int ad_send_sate) {
            this.ad_send_sate = ad_send_sate;
        }

        public void setAd_fail_reason(String ad_fail_reason) {
            this.ad_fail_reason = ad_fail_reason;
        }

        public String getAd_wechat_nober() {
            return ad_wechat_nober;
        }

        public String getAd_wechat_nick() {
            return ad_wechat_nick;
        }

        public int getAd_send_sate() {
            return ad_send_sate;
        }

        public String getAd_fail_reason() {
            return ad_fail_reason;
        }
    }
}
