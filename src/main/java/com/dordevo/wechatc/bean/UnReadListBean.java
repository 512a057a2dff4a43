/*
 * Carries an integer errmsg, a success flag, a msgTime string and a list of UnReadBean entries,
 * all private behind getters and setters. Each UnReadBean holds a long time, content, an integer
 * state, a message id string, an ad_chatting_taltert string and a nested DycEntity. DycEntity
 * groups merchant, department, friend and staff fields and mixes int and String ids. Nothing here
 * converts between types; callers set and read each field as it is stored.
 */
package com.dordevo.wechatc.bean;

import java.util.List;

public class UnReadListBean {


    /**
     * Declared as an int, unlike the String errmsg in QrListBean, so text cannot be held here.
     */
    private int errmsg;
    private boolean succeed;
    /**
     * Kept as a String, so this class never parses or orders times.
     */
    private String msgTime;
    /**
     * Stays null until setValues runs, unlike lists that start empty in other beans, so check it
     * before iterating.
     */
    private List<UnReadBean> values;

    public void setErrmsg(int errmsg) {
        this.errmsg = errmsg;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public void setValues(List<UnReadBean> values) {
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

    /**
     * Returns the stored list itself, or null if no list was ever set.
     */
    public List<UnReadBean> getValues() {
        return values;
    }

    /**
     * Static nested class, so instances can exist without an enclosing UnReadListBean.
     */
    public static class UnReadBean {

        /**
         * A long, so values beyond the int range fit without overflow; for example, 2147483648 is
         * held exactly.
         */
        private long ad_chatting_time;
        private String ad_chatting_content;
        /**
         * Integer state that defaults to 0; no allowed range is checked.
         */
        private int ad_chatting_sate;
        private String ad_sermsgid;
        /**
         * Stays null until setDyc runs, so getDyc can return null.
         */
        private DycEntity dyc;
        private String ad_chatting_taltert;

        public void setAd_chatting_time(long ad_chatting_time) {
            this.ad_chatting_time = ad_chatting_time;
        }

        public void setAd_chatting_content(String ad_chatting_content) {
            this.ad_chatting_content = ad_chatting_content;
        }

        public void setAd_chatting_sate(int ad_chatting_sate) {
            this.ad_chatting_sate = ad_chatting_sate;
        }

        public void setAd_sermsgid(String ad_sermsgid) {
            this.ad_sermsgid = ad_sermsgid;
        }

        public void setDyc(DycEntity dyc) {
            this.dyc = dyc;
        }

        public void setAd_chatting_taltert(String ad_chatting_taltert) {
            this.ad_chatting_taltert = ad_chatting_taltert;
        }

        public long getAd_chatting_time() {
            return ad_chatting_time;
        }

        public String getAd_chatting_content() {
            return ad_chatting_content;
        }

        public int getAd_chatting_sate() {
            return ad_chatting_sate;
        }

        public String getAd_sermsgid() {
            return ad_sermsgid;
        }

        /**
         * Returns the nested object itself, not a copy, so edits made through it change this
         * entry.
         */
        public DycEntity getDyc() {
            return dyc;
        }

        public String getAd_chatting_taltert() {
            return ad_chatting_taltert;
        }

        /**
         * Static nested class, so it can be created without an UnReadListBean or UnReadBean
         * instance.
         */
        public static class DycEntity {

            private String merchantid;
            private int ad_wechat_id;
            /**
             * ad_friend_wenober is an int here but a String in SnsBean, so values must be
             * converted when moving between the two.
             */
            private int ad_friend_wenober;
            private String ad_expand;
            private int ad_departid;
            private int ad_departgroupid;
            private String last_staff_code;
            private String ad_friend_name;
            private String ad_friend_photo;
            private String ad_relation_remark;
            private String ad_original_nober;

            public void setMerchantid(String merchantid) {
                this.merchantid = merchantid;
            }

            public void setAd_wechat_id(int ad_wechat_id) {
                this.ad_wechat_id = ad_wechat_id;
            }

            public void setAd_friend_wenober(int ad_friend_wenober) {
                this.ad_friend_wenober = ad_friend_wenober;
            }

            public void setAd_expand(String ad_expand) {
                this.ad_expand = ad_expand;
            }

            public void setAd_departid(int ad_departid) {
                this.ad_departid = ad_departid;
            }

            public void setAd_departgroupid(int ad_departgroupid) {
                this.ad_departgroupid = ad_departgroupid;
            }

            public void setLast_staff_code(String last_staff_code) {
                this.last_staff_code = last_staff_code;
            }

            public void setAd_friend_name(String ad_friend_name) {
                this.ad_friend_name = ad_friend_name;
            }

            public void setAd_friend_photo(String ad_friend_photo) {
                this.ad_friend_photo = ad_friend_photo;
            }

            public void setAd_relation_remark(String ad_relation_remark) {
                this.ad_relation_remark = ad_relation_remark;
            }

            public void setAd_original_nober(String ad_original_nober) {
                this.ad_original_nober = ad_original_nober;
            }

            public String getMerchantid() {
                return merchantid;
            }

            public int getAd_wechat_id() {
                return ad_wechat_id;
            }

            public int getAd_friend_wenober() {
                return ad_friend_wenober;
            }

            public String getAd_expand() {
                return ad_expand;
            }

            public int getAd_departid() {
                return ad_departid;
            }

            public int getAd_departgroupid() {
                return ad_departgroupid;
            }

            public String getLast_staff_code() {
                return last_staff_code;
            }

            public String getAd_friend_name() {
                return ad_friend_name;
            }

            public String getAd_friend_photo() {
                return ad_friend_photo;
            }

            public String getAd_relation_remark() {
                return ad_relation_remark;
            }

            public String getAd_original_nober() {
                return ad_original_nober;
            }
        }
    }
}
