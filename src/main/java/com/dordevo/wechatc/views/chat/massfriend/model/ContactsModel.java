/*
 * Holds one friend contact as received in JSON, with each field bound to its key by a
 * SerializedName annotation, plus a local isSelected flag for selection in a list. Android
 * components can pass it around as a Parcelable: writeToParcel writes every field in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * MassContactsModel.getModel turns one of these into a recipient entry for a mass message.
 */
package com.dordevo.wechatc.views.chat.massfriend.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ContactsModel implements Parcelable {

    @SerializedName("ad_friend_wenober")
    public String adFriendWenober;

    @SerializedName("ad_friend_uwenober")
    public String adFriendUwenober;

    //微信id
    @SerializedName("ad_wechat_id")
    public String adWechatId;

    @SerializedName("ad_relation_time")
    public String adRelationTime;

    @SerializedName("ad_relation_remark")
    public String adRelationRemark;

    @SerializedName("ad_updatechatting_time")
    public String adUpdatechattingTime;

    @SerializedName("ad_bind_time")
    public String adBindTime;

    @SerializedName("ad_expand3")
    public String adExpand3;

    @SerializedName("ad_friend_id")
    public long adFriendId;

    @SerializedName("ad_friend_name")
    public String adFriendName;

    @SerializedName("ad_wechat_nober")
    public String adWechatNober;

    @SerializedName("ad_wechat_nick")
    public String adWechatNick;

    @SerializedName("ad_original_nober")
    public String adOriginalNober;

    @SerializedName("ad_staff_name")
    public String adStaffName;

    @SerializedName("user_chenwei")
    public String chengWei;

    //是否选中,默认否
    public boolean isSelected;//是否选中

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side without the other shifts every later read.
     */
    protected ContactsModel(Parcel in) {
        adFriendWenober = in.readString();
        adFriendUwenober = in.readString();
        adWechatId = in.readString();
        adRelationTime = in.readString();
        adRelationRemark = in.readString();
        adUpdatechattingTime = in.readString();
        adBindTime = in.readString();
        adExpand3 = in.readString();
        adFriendId = in.readLong();
        adFriendName = in.readString();
        adWechatNober = in.readString();
        adWechatNick = in.readString();
        adOriginalNober = in.readString();
        adStaffName = in.readString();
        chengWei = in.readString();
        // The flag travels as one byte, 1 for selected and 0 otherwise, so any non-zero byte reads
        // back as true.
        isSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adFriendWenober);
        dest.writeString(adFriendUwenober);
        dest.writeString(adWechatId);
        dest.writeString(adRelationTime);
        dest.writeString(adRelationRemark);
        dest.writeString(adUpdatechattingTime);
        dest.writeString(adBindTime);
        dest.writeString(adExpand3);
        // adFriendId is the only long in the parcel and must stay paired with readLong in the
        // constructor.
        dest.writeLong(adFriendId);
        dest.writeString(adFriendName);
        dest.writeString(adWechatNober);
        dest.writeString(adWechatNick);
        dest.writeString(adOriginalNober);
        dest.writeString(adStaffName);
        dest.writeString(chengWei);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel; newArray only
     * allocates, so each slot starts as null.
     */
    public static final Creator<ContactsModel> CREATOR = new Creator<ContactsModel>() {
        @Override
        public ContactsModel createFromParcel(Parcel in) {
            return new ContactsModel(in);
        }

        @Override
        public ContactsModel[] newArray(int size) {
            return new ContactsModel[size];
        }
    };
}
