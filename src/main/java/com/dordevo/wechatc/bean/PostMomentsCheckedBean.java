/*
 * Holds one friend entry with original and friend numbers, name, photo, send key, send type,
 * creation time, send state and failure reason. Every field is private and is accessed only
 * through plain getter and setter pairs that assign without checks.
 */
package com.dordevo.wechatc.bean;

public class PostMomentsCheckedBean {
    public String getAd_original_nober() {
        return ad_original_nober;
    }

    public void setAd_original_nober(String ad_original_nober) {
        this.ad_original_nober = ad_original_nober;
    }

    public String getAd_friend_wenober() {
        return ad_friend_wenober;
    }

    public void setAd_friend_wenober(String ad_friend_wenober) {
        this.ad_friend_wenober = ad_friend_wenober;
    }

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

    public String getAd_send_key() {
        return ad_send_key;
    }

    public void setAd_send_key(String ad_send_key) {
        this.ad_send_key = ad_send_key;
    }

    public int getAd_send_type() {
        return ad_send_type;
    }

    public void setAd_send_type(int ad_send_type) {
        this.ad_send_type = ad_send_type;
    }

    /**
     * Identifiers and display data are strings, and only the send type is an int, which reads 0
     * when unset.
     */
    private String ad_original_nober;
    private String ad_friend_wenober;
    private String ad_friend_name;
    private String ad_friend_photo;
    private String ad_send_key;
    private int ad_send_type;

    public String getAd_create_time() {
        return ad_create_time;
    }

    public void setAd_create_time(String ad_create_time) {
        this.ad_create_time = ad_create_time;
    }

    /**
     * The creation time is kept as a String, not a number, so callers must parse it themselves
     * before comparing or ordering.
     */
    private String ad_create_time;


    public int getAd_send_sate() {
        return ad_send_sate;
    }

    public void setAd_send_sate(int ad_send_sate) {
        this.ad_send_sate = ad_send_sate;
    }

    /**
     * The send state reads 0 until a setter assigns it.
     */
    private int ad_send_sate;
    public String getFriend_fail_reason() {
        return friend_fail_reason;
    }

    public void setFriend_fail_reason(String friend_fail_reason) {
        this.friend_fail_reason = friend_fail_reason;
    }

    /**
     * The failure reason stays null until set, so callers must treat null as having no reason.
     */
    private String friend_fail_reason;
}
