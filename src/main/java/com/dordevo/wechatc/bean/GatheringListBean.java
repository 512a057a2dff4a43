/*
 * Wraps a list response of payment collection records. It has a status part (errmsg as an int, a
 * succeed flag, a msgTime string) and a values list of GatheringBean rows. Both classes are plain
 * holders whose getters return exactly what the setters stored, with no checks or conversion. The
 * class has no Parcel or Comparable support.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

/**
 * 收款记录列表
 */
public class GatheringListBean {

    /**
     * This errmsg is an int, unlike the String errmsg of HistoryListBean, so whatever fills this
     * class must supply a numeric value.
     */
    private int errmsg;
    private boolean succeed;
    private String msgTime;
    /**
     * Stays null until setValues is called. getValues returns the same list reference, so changes
     * a caller makes to that list show up here.
     */
    private ArrayList<GatheringBean> values;

    public void setErrmsg(int errmsg) {
        this.errmsg = errmsg;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public void setValues(ArrayList<GatheringBean> values) {
        this.values = values;
    }

    public int getErrmsg() {
        return errmsg;
    }

    public boolean getSucceed() {
        return succeed;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public ArrayList<GatheringBean> getValues() {
        return values;
    }

    /**
     * One collection record per row. The class is static nested, so instances can be created
     * without an enclosing GatheringListBean.
     */
    public static class GatheringBean {

        /**
         * status and result each have their own getter and setter. Nothing here links the two or
         * limits their range.
         */
        private int status;

        private String result;
        /**
         * ad_wechat_id is the only int among the ad_ fields; all the others are Strings.
         */
        private int ad_wechat_id;
        private String ad_wechat_talter;
        private String ad_relation_remark;
        private String ad_wechat_nick;
        private String ad_wechat_nober;
        private String ad_original_nober;
        private String ad_friend_id;
        private String ad_friend_name;
        private String ad_friend_uwenober;
        private String ad_expand3;
        /**
         * Four int counts, each stored and returned on its own. No value here is computed from the
         * others.
         */
        private int hongbaosum;
        private int ychongbao;
        private int gqhongbao;
        private int wchongbao;
        /**
         * Four float amounts, plus ychongbaomoney below. A float keeps about seven significant
         * digits, so a value such as 12345.67 widened to double shows as 12345.669921875.
         */
        private float sjsum;
        private float ycsj;
        private float gqsj;
        private float wcsj;
        private float ychongbaomoney;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setAd_wechat_talter(String ad_wechat_talter) {
            this.ad_wechat_talter = ad_wechat_talter;
        }

        public void setAd_wechat_id(int ad_wechat_id) {
            this.ad_wechat_id = ad_wechat_id;
        }

        public void setHongbaosum(int hongbaosum) {
            this.hongbaosum = hongbaosum;
        }

        public void setYchongbao(int ychongbao) {
            this.ychongbao = ychongbao;
        }

        public void setGqhongbao(int gqhongbao) {
            this.gqhongbao = gqhongbao;
        }

        public void setWchongbao(int wchongbao) {
            this.wchongbao = wchongbao;
        }

        public float getYchongbaomoney() {
            return ychongbaomoney;
        }

        public void setYchongbaomoney(float ychongbaomoney) {
            this.ychongbaomoney = ychongbaomoney;
        }

        public void setSjsum(float sjsum) {
            this.sjsum = sjsum;
        }

        public void setYcsj(float ycsj) {
            this.ycsj = ycsj;
        }

        public void setGqsj(float gqsj) {
            this.gqsj = gqsj;
        }

        public void setWcsj(float wcsj) {
            this.wcsj = wcsj;
        }

        public void setAd_friend_name(String ad_friend_name) {
            this.ad_friend_name = ad_friend_name;
        }

        public void setAd_friend_uwenober(String ad_friend_uwenober) {
            this.ad_friend_uwenober = ad_friend_uwenober;
        }

        public void setAd_expand3(String ad_expand3) {
            this.ad_expand3 = ad_expand3;
        }

        public void setAd_relation_remark(String ad_relation_remark) {
            this.ad_relation_remark = ad_relation_remark;
        }

        public void setAd_wechat_nick(String ad_wechat_nick) {
            this.ad_wechat_nick = ad_wechat_nick;
        }

        public void setAd_wechat_nober(String ad_wechat_nober) {
            this.ad_wechat_nober = ad_wechat_nober;
        }

        public void setAd_original_nober(String ad_original_nober) {
            this.ad_original_nober = ad_original_nober;
        }

        public String getAd_wechat_talter() {
            return ad_wechat_talter;
        }

        public int getAd_wechat_id() {
            return ad_wechat_id;
        }

        public int getHongbaosum() {
            return hongbaosum;
        }

        public int getYchongbao() {
            return ychongbao;
        }

        public int getGqhongbao() {
            return gqhongbao;
        }

        public int getWchongbao() {
            return wchongbao;
        }

        public float getSjsum() {
            return sjsum;
        }

        public float getYcsj() {
            return ycsj;
        }

        public float getGqsj() {
            return gqsj;
        }

        public float getWcsj() {
            return wcsj;
        }

        public String getAd_friend_name() {
            return ad_friend_name;
        }

        public String getAd_friend_uwenober() {
            return ad_friend_uwenober;
        }

        public String getAd_expand3() {
            return ad_expand3;
        }

        public String getAd_relation_remark() {
            return ad_relation_remark;
        }

        public String getAd_wechat_nick() {
            return ad_wechat_nick;
        }

        public String getAd_wechat_nober() {
            return ad_wechat_nober;
        }

        public String getAd_original_nober() {
            return ad_original_nober;
        }

        /**
         * The ad_friend_id accessors sit apart from the other ad_ accessors but work the same way,
         * with no conversion.
         */
        public String getAd_friend_id() {
            return ad_friend_id;
        }

        public void setAd_friend_id(String ad_friend_id) {
            this.ad_friend_id = ad_friend_id;
        }
    }
}
