/*
 * Plain data holder for one mass-message record: recipient, text, time, state, type, chat and
 * friend details, last content, remark, file path and full id. Every field is private and is read
 * or written only through its getter and setter pair, and no accessor validates or converts its
 * argument. Fields and accessors are interleaved rather than grouped, so the declaration of a
 * value can sit below its accessors.
 */
package com.dordevo.wechatc.bean;

public class MassRecordBean  {

    private int ad_massrecord_id;
    private String ad_massrecord_recipient;
    private String ad_massrecord_text;
    /**
     * The time field and both of its accessors keep the double underscore in their names, so a
     * rename has to touch all three together.
     */
    private long ad_massrecord__time;
    private String ad_massrecord_wechatid;
    /**
     * An int state that reads 0 until a setter assigns it.
     */
    private int ad_massrecord_sate;
    private int ad_massrecord_type;
    private String ad_wechat_nick;
    private String ad_friend_wenober;
    private int ad_wechat_id;
    /**
     * Like every other String here, it stays null until its setter runs.
     */
    private String ad_last_content;//最后一条消息内容


    public int getAd_last_send() {
        return ad_last_send;
    }

    public void setAd_last_send(int ad_last_send) {
        this.ad_last_send = ad_last_send;
    }

    /**
     * Starts explicitly at 0, which is the same value an unset int would have.
     */
    private int ad_last_send = 0;
    private String ad_relation_remark;
    public long getAd_updatechatting_time() {
        return ad_updatechatting_time;
    }

    public void setAd_updatechatting_time(long ad_updatechatting_time) {
        this.ad_updatechatting_time = ad_updatechatting_time;
    }

    /**
     * A long that stays 0 when no update time was ever set.
     */
    private long ad_updatechatting_time;//更新时间



    public String getAd_friend_name() {
        return ad_friend_name;
    }

    public void setAd_friend_name(String ad_friend_name) {
        this.ad_friend_name = ad_friend_name;
    }

    public String getAd_friend_photo() {
        return ad_friend_photo;
    }

    public void setAd_friend_photo(String ad_friend_photo) {
        this.ad_friend_photo = ad_friend_photo;
    }

    /**
     * Friend name and photo are declared after their accessors and stay null until set.
     */
    private String ad_friend_name;
    private String ad_friend_photo;

    public int getAd_friend_id() {
        return ad_friend_id;
    }

    public void setAd_friend_id(int ad_friend_id) {
        this.ad_friend_id = ad_friend_id;
    }

    /**
     * The friend id is an int and reads 0 when unset.
     */
    private int ad_friend_id;

    public String getFullId() {
        return fullId;
    }

    public void setFullId(String fullId) {
        this.fullId = fullId;
    }

    /**
     * filePath and fullId sit between their accessors and are both null until assigned.
     */
    private String filePath;
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    private String fullId;

    /**
     * Each setter below only assigns its argument, with no range or null check.
     */
    public void setAd_massrecord_id(int ad_massrecord_id) {
        this.ad_massrecord_id = ad_massrecord_id;
    }

    public void setAd_massrecord_recipient(String ad_massrecord_recipient) {
        this.ad_massrecord_recipient = ad_massrecord_recipient;
    }

    public void setAd_massrecord_text(String ad_massrecord_text) {
        this.ad_massrecord_text = ad_massrecord_text;
    }

    public void setAd_massrecord__time(long ad_massrecord__time) {
        this.ad_massrecord__time = ad_massrecord__time;
    }

    public void setAd_massrecord_wechatid(String ad_massrecord_wechatid) {
        this.ad_massrecord_wechatid = ad_massrecord_wechatid;
    }

    public void setAd_massrecord_sate(int ad_massrecord_sate) {
        this.ad_massrecord_sate = ad_massrecord_sate;
    }

    public void setAd_massrecord_type(int ad_massrecord_type) {
        this.ad_massrecord_type = ad_massrecord_type;
    }

    public void setAd_wechat_nick(String ad_wechat_nick) {
        this.ad_wechat_nick = ad_wechat_nick;
    }

    public void setAd_friend_wenober(String ad_friend_wenober) {
        this.ad_friend_wenober = ad_friend_wenober;
    }

    public void setAd_wechat_id(int ad_wechat_id) {
        this.ad_wechat_id = ad_wechat_id;
    }

    public void setAd_last_content(String ad_last_content) {
        this.ad_last_content = ad_last_content;
    }

    public void setAd_relation_remark(String ad_relation_remark) {
        this.ad_relation_remark = ad_relation_remark;
    }

    public int getAd_massrecord_id() {
        return ad_massrecord_id;
    }

    public String getAd_massrecord_recipient() {
        return ad_massrecord_recipient;
    }

    public String getAd_massrecord_text() {
        return ad_massrecord_text;
    }

    public long getAd_massrecord__time() {
        return ad_massrecord__time;
    }

    public String getAd_massrecord_wechatid() {
        return ad_massrecord_wechatid;
    }

    public int getAd_massrecord_sate() {
        return ad_massrecord_sate;
    }

    public int getAd_massrecord_type() {
        return ad_massrecord_type;
    }

    public String getAd_wechat_nick() {
        return ad_wechat_nick;
    }

    public String getAd_friend_wenober() {
        return ad_friend_wenober;
    }

    public int getAd_wechat_id() {
        return ad_wechat_id;
    }

    public String getAd_last_content() {
        return ad_last_content;
    }

    public String getAd_relation_remark() {
        return ad_relation_remark;
    }
}
