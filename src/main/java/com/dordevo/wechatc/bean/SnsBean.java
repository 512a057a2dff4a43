/*
 * Holds one feed entry: text, author and friend fields, a SnsContentBean body and two
 * SnsCommentBean lists, all private and reached through matching getters and setters. isOpen and
 * comment_height sit alongside the other fields and change only through their setters. The nested
 * AdCommentEntity is a separate holder of sex, city, sign and province, and no SnsBean field or
 * method refers to it.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class SnsBean {


    private String desc;
    /**
     * Defaults to false. It is read through isOpen() and changed through setOpen(), the only
     * accessor pair not named after its field.
     */
    private boolean isOpen;
    private String ad_client_content;
    private String ad_comment;
    private String ad_wechat_nick;
    private String ad_wechat_nober;
    private String ad_original_nober;
    /**
     * Integer with no unit or range enforced; it stays 0 until setComment_height is called.
     */
    private int comment_height;
    private String fileName;
    private int ad_friend_lei;
    private String ad_snsid;
    private String ad_friend_wenober;
    /**
     * Stays null until setAd_client_content_exchange runs, so callers reading its fields must
     * check for null first.
     */
    private SnsContentBean ad_client_content_exchange;
    private int ad_type;
    /**
     * Stored as an int, so only values within the int range can be held here.
     */
    private int ad_createtime;
    private String ad_friend_photo;
    private String ad_friend_name;
    private int ad_del;
    private String ad_relation_remark;
    private int ad_friend_id;
    /**
     * Both lists start empty, so their getters return a non-null list until a setter stores null.
     */
    private ArrayList<SnsCommentBean> ad_comment_exchange = new ArrayList<>();
    private ArrayList<SnsCommentBean> ad_like_exchange = new ArrayList<>();

    public int getAd_friend_id() {
        return ad_friend_id;
    }

    public void setAd_friend_id(int ad_friend_id) {
        this.ad_friend_id = ad_friend_id;
    }



    /**
     * Reports the flag last stored by setOpen, or false if setOpen was never called.
     */
    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    /**
     * Returns the stored list itself, so adding to it changes this bean's like list.
     */
    public ArrayList<SnsCommentBean> getAd_like_exchange() {
        return ad_like_exchange;
    }

    /**
     * Replaces the list reference with the caller's list, including null, without copying it.
     */
    public void setAd_like_exchange(ArrayList<SnsCommentBean> ad_like_exchange) {
        this.ad_like_exchange = ad_like_exchange;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAd_relation_remark() {
        return ad_relation_remark;
    }

    public void setAd_relation_remark(String ad_relation_remark) {
        this.ad_relation_remark = ad_relation_remark;
    }

    public String getAd_client_content() {
        return ad_client_content;
    }

    public void setAd_client_content(String ad_client_content) {
        this.ad_client_content = ad_client_content;
    }

    public String getAd_comment() {
        return ad_comment;
    }

    public void setAd_comment(String ad_comment) {
        this.ad_comment = ad_comment;
    }

    public String getAd_wechat_nick() {
        return ad_wechat_nick;
    }

    public void setAd_wechat_nick(String ad_wechat_nick) {
        this.ad_wechat_nick = ad_wechat_nick;
    }

    public String getAd_wechat_nober() {
        return ad_wechat_nober;
    }

    public void setAd_wechat_nober(String ad_wechat_nober) {
        this.ad_wechat_nober = ad_wechat_nober;
    }

    public String getAd_original_nober() {
        return ad_original_nober;
    }

    public void setAd_original_nober(String ad_original_nober) {
        this.ad_original_nober = ad_original_nober;
    }

    public int getComment_height() {
        return comment_height;
    }

    public void setComment_height(int comment_height) {
        this.comment_height = comment_height;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getAd_friend_lei() {
        return ad_friend_lei;
    }

    public void setAd_friend_lei(int ad_friend_lei) {
        this.ad_friend_lei = ad_friend_lei;
    }

    public void setAd_snsid(String ad_snsid) {
        this.ad_snsid = ad_snsid;
    }

    public void setAd_friend_wenober(String ad_friend_wenober) {
        this.ad_friend_wenober = ad_friend_wenober;
    }

    public void setAd_client_content_exchange(SnsContentBean ad_client_content_exchange) {
        this.ad_client_content_exchange = ad_client_content_exchange;
    }

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public void setAd_createtime(int ad_createtime) {
        this.ad_createtime = ad_createtime;
    }

    public void setAd_friend_photo(String ad_friend_photo) {
        this.ad_friend_photo = ad_friend_photo;
    }

    public void setAd_friend_name(String ad_friend_name) {
        this.ad_friend_name = ad_friend_name;
    }

    public void setAd_del(int ad_del) {
        this.ad_del = ad_del;
    }

    /**
     * Stores the caller's list reference as is, so later edits to that list appear here.
     */
    public void setAd_comment_exchange(ArrayList<SnsCommentBean> ad_comment_exchange) {
        this.ad_comment_exchange = ad_comment_exchange;
    }

    public String getAd_snsid() {
        return ad_snsid;
    }

    public String getAd_friend_wenober() {
        return ad_friend_wenober;
    }

    /**
     * Returns null when no content object has been set.
     */
    public SnsContentBean getAd_client_content_exchange() {
        return ad_client_content_exchange;
    }

    public int getAd_type() {
        return ad_type;
    }

    public int getAd_createtime() {
        return ad_createtime;
    }

    public String getAd_friend_photo() {
        return ad_friend_photo;
    }

    public String getAd_friend_name() {
        return ad_friend_name;
    }

    public int getAd_del() {
        return ad_del;
    }

    /**
     * Returns the live list, not a copy, so the caller shares it with this bean.
     */
    public ArrayList<SnsCommentBean> getAd_comment_exchange() {
        return ad_comment_exchange;
    }

    /**
     * Static nested holder of sex, city, sign and province that can be created without a SnsBean
     * instance.
     */
    public static class AdCommentEntity {

        /**
         * Plain int that defaults to 0; no allowed values are checked.
         */
        private int sex;
        private String city;
        private String sign;
        private String province;

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public int getSex() {
            return sex;
        }

        public String getCity() {
            return city;
        }

        public String getSign() {
            return sign;
        }

        public String getProvince() {
            return province;
        }
    }
}
