/*
 * Collects what a mass-message submission carries: theme, content, media lists, the chosen
 * recipients as MassContactsModel entries, and the send, mass and content-order types. It is
 * Parcelable, writing each field in one fixed order that the Parcel constructor reads back.
 */
package com.dordevo.wechatc.views.chat.massfriend.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MassSubmitFriendModel implements Parcelable{

    @SerializedName("ad_mass_theme")
    public String adMassTheme; // 主题名称

    @SerializedName("ad_mass_content")
    public String adMassContent; // 内容

    @SerializedName("ad_type_send_order")
    public String adTypeSendOrder; // 类型发送顺序

    @SerializedName("ad_image_url")
    public List<String> adImageUrl; // 图片

    @SerializedName("ad_yiping_url")
    public List<String> adYiPingUrl; // 一评拉新

    @SerializedName("ad_friend_json")
    public List<MassContactsModel> adFriendJson; // 接收好友列表

    @SerializedName("ad_mass_send")
    public int adMassSend; //发送类型,0为定时,1为立即

    @SerializedName("ad_choose_label")
    public String adChooseLabel; // 标签

    @SerializedName("ad_mass_type")
    public int adMassType; //群发类型,0是好友，1是群

    /**
     * Defaults to 1, single send, for objects made with the no-argument constructor; the Parcel
     * constructor overwrites it with the value read.
     */
    @SerializedName("ad_send_type")
    public int adSendType = 1; //内容发送类型，1单次 2:排序 3:随机

    public MassSubmitFriendModel() {
    }

    protected MassSubmitFriendModel(Parcel in) {
        adMassTheme = in.readString();
        adMassContent = in.readString();
        adTypeSendOrder = in.readString();
        adImageUrl = in.createStringArrayList();
        adYiPingUrl = in.createStringArrayList();
        // Recipients are rebuilt through MassContactsModel.CREATOR, pairing with writeTypedList; a
        // null list written there reads back as null.
        adFriendJson = in.createTypedArrayList(MassContactsModel.CREATOR);
        adMassSend = in.readInt();
        adChooseLabel = in.readString();
        adMassType = in.readInt();
        adSendType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adMassTheme);
        dest.writeString(adMassContent);
        // adTypeSendOrder and adChooseLabel are single strings here, unlike the list fields of
        // MassFriendRecordModel, so they are parceled with writeString.
        dest.writeString(adTypeSendOrder);
        dest.writeStringList(adImageUrl);
        dest.writeStringList(adYiPingUrl);
        dest.writeTypedList(adFriendJson);
        dest.writeInt(adMassSend);
        dest.writeString(adChooseLabel);
        dest.writeInt(adMassType);
        dest.writeInt(adSendType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MassSubmitFriendModel> CREATOR = new Creator<MassSubmitFriendModel>() {
        @Override
        public MassSubmitFriendModel createFromParcel(Parcel in) {
            return new MassSubmitFriendModel(in);
        }

        @Override
        public MassSubmitFriendModel[] newArray(int size) {
            return new MassSubmitFriendModel[size];
        }
    };
}
