/*
 * Data for one Moments plan entry: id, title, image, send and choose flags, text, type and an
 * end-time string.
 */
package com.dordevo.wechatc.bean;

public class MomentsPlanBean {
    public int ad_coshow_id;

    public String ad_coshow_title;

    public String ad_coshow_img;

    public int ad_coshow_send;

    /**
     * Defaults to -1 rather than 0, so "no end time" can be told apart from a real zero.
     */
    public long endTime = -1;

    public int ad_coshow_choose;

    public String ad_coshow_txt;

    public int ad_coshow_type;

    public String ad_coshow_endime;

}
