/*
 * Wraps a list response of knowledge categories: an int errmsg, a succeed flag, msgTime and a
 * values list of KnowledgeClassBean rows. Each row holds a category id, a name, a type and a
 * merchant id behind getters and setters, with no checks.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class KnowledgeClassListBean {

    private int errmsg;
    private boolean succeed;
    private String msgTime;
    /**
     * Stays null until setValues runs. The getter returns the same list, not a copy.
     */
    private ArrayList<KnowledgeClassBean> values;

    public void setErrmsg(int errmsg) {
        this.errmsg = errmsg;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public void setValues(ArrayList<KnowledgeClassBean> values) {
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

    public ArrayList<KnowledgeClassBean> getValues() {
        return values;
    }

    /**
     * Static nested, so rows can be created without an outer instance. ad_categories_id is an int
     * here, but KnowledgeLibBean keeps it as a String, so matching the two needs a conversion.
     */
    public static class KnowledgeClassBean {

        private int ad_categories_id;
        private String ad_knowledge_name;
        private int ad_categories_type;
        private String merchant_id;

        public void setAd_categories_id(int ad_categories_id) {
            this.ad_categories_id = ad_categories_id;
        }

        public void setAd_knowledge_name(String ad_knowledge_name) {
            this.ad_knowledge_name = ad_knowledge_name;
        }

        public void setMerchant_id(String merchant_id) {
            this.merchant_id = merchant_id;
        }

        public void setAd_categories_type(int ad_categories_type) {
            this.ad_categories_type = ad_categories_type;
        }

        public int getAd_categories_id() {
            return ad_categories_id;
        }

        public String getAd_knowledge_name() {
            return ad_knowledge_name;
        }

        public String getMerchant_id() {
            return merchant_id;
        }

        public int getAd_categories_type() {
            return ad_categories_type;
        }
    }
}
