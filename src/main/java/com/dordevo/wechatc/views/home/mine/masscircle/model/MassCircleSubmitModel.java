/*
 * Carries the fields sent when a moments push is submitted, keyed for Gson by their SerializedName
 * values, and moves between components as a Parcelable. Unlike the record model, it keeps the
 * chosen labels as one string and adds the send type, image count and location.
 */
package com.dordevo.wechatc.views.home.mine.masscircle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 朋友圈，提交参数model
 */

public class MassCircleSubmitModel implements Parcelable {
    /**
     * 发送类型
     */
    @SerializedName("ad_send_type")
    public int adSendType = 1;
    /**
     * 记录ID
     */
    @SerializedName("ad_coshow_id")
    public String adCoshowId;
    /**
     * 记录标题
     */
    @SerializedName("ad_coshow_title")
    public String adCoshowTitle;
    /**
     * 记录内容
     */
    @SerializedName("ad_coshow_txt")
    public String adCoshowTxt;
    /**
     * 记录类型：0文件上传推送 1定时推送 2循环推送
     */
    @SerializedName("ad_coshow_type")
    public int adCoshowType;
    /**
     * 图片
     * 有两个情况
     * 1.图片及视频是svn积累库资源如ad_coshow_img：[“资源名称”，“资源名称"]
     * 2.图片及视频是在线地址如ad_coshow_img：[“http://XXX.png","http://XXX.jpg"]
     */
    @SerializedName("ad_coshow_img")
    public List<String> adCoshowImg;
    /**
     * 微信号 ["wxid_a" , "wxid_b"]
     */
    @SerializedName("ad_coshow_wecaht")
    public List<String> adCoshowWechat;
    /**
     * 推送号群发内容
     */
    @SerializedName("ad_choose_text")
    public String adChooseText;
    /**
     * 推送标签["程序给的标签uuid","程序给的标签uuid"]
     */
    @SerializedName("ad_choose_label")
    public String adChooseLabel;
    /**
     * 0未发送 1发送
     */
    @SerializedName("ad_coshow_send")
    public int adCoshowSend;
    /**
     * 朋友圈日常任务是否发布 0默认 1发布
     */
    @SerializedName("ad_coshow_choose")
    public int adCoshowChoose;
    /**
     * 【定时推送、循环推送字段】任务结束时间
     */
    @SerializedName("ad_coshow_endime")
    public String adCoshowEndime;
    /**
     * 任务状态 0待选机号，1待选标签，2、任务执行中，3任务完成
     */
    @SerializedName("ad_coshow_sate")
    public int adCoshowState;
    /**
     * 朋友圈发送图片数
     */
    @SerializedName("imgnum")
    public int imgCount;
    /**
     * Location text sent under "ad_send_location". It goes through the Parcel last, like the other
     * fields in their fixed order.
     */
    @SerializedName("ad_send_location")
    public String adSendLocation;

    /**
     * A new instance starts with adSendType 1 from its initializer; the other numbers start at 0
     * and references at null.
     */
    public MassCircleSubmitModel() {
    }

    /**
     * Reads in the order writeToParcel writes. adSendType comes near the end, after imgCount, not
     * first as declared, so both methods must change together. The value read replaces the
     * initializer's 1.
     */
    protected MassCircleSubmitModel(Parcel in) {
        adCoshowId = in.readString();
        adCoshowTitle = in.readString();
        adCoshowTxt = in.readString();
        adCoshowType = in.readInt();
        adCoshowImg = in.createStringArrayList();
        adCoshowWechat = in.createStringArrayList();
        adChooseText = in.readString();
        adChooseLabel = in.readString();
        adCoshowSend = in.readInt();
        adCoshowChoose = in.readInt();
        adCoshowEndime = in.readString();
        adCoshowState = in.readInt();
        imgCount = in.readInt();
        adSendType = in.readInt();
        adSendLocation = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format the Parcel constructor expects. The two string lists use
        // writeStringList to pair with createStringArrayList.
        dest.writeString(this.adCoshowId);
        dest.writeString(this.adCoshowTitle);
        dest.writeString(this.adCoshowTxt);
        dest.writeInt(this.adCoshowType);
        dest.writeStringList(this.adCoshowImg);
        dest.writeStringList(this.adCoshowWechat);
        dest.writeString(this.adChooseText);
        dest.writeString(this.adChooseLabel);
        dest.writeInt(this.adCoshowSend);
        dest.writeInt(this.adCoshowChoose);
        dest.writeString(this.adCoshowEndime);
        dest.writeInt(this.adCoshowState);
        dest.writeInt(this.imgCount);
        dest.writeInt(this.adSendType);
        dest.writeString(this.adSendLocation);
    }

    @Override
    public int describeContents() {
        // No file descriptors are among the fields, so this is 0.
        return 0;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, as the Parcelable contract
     * requires.
     */
    public static final Creator<MassCircleSubmitModel> CREATOR = new Creator<MassCircleSubmitModel>() {
        @Override
        public MassCircleSubmitModel createFromParcel(Parcel in) {
            return new MassCircleSubmitModel(in);
        }

        @Override
        public MassCircleSubmitModel[] newArray(int size) {
            return new MassCircleSubmitModel[size];
        }
    };
}
