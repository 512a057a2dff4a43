/*
 * Holds one WeChat account record bound to its JSON keys, with a local isSelected flag for list
 * selection. MassContactsModel.getModel(MachineModel) converts it into a type 0 recipient.
 */
package com.dordevo.wechatc.views.chat.massfriend.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MachineModel implements Parcelable {

    //微信id
    @SerializedName("ad_wechat_nober")
    public String adWechatNober;

    @SerializedName("ad_wechat_nick")
    public String adWechatNick;

    @SerializedName("ad_original_nober")
    public String adOriginalNober;

    //是否选中,默认否
    public boolean isSelected;

    /**
     * Reads the three strings in the order writeToParcel writes them; isSelected is not in the
     * parcel, so it comes back as false.
     */
    protected MachineModel(Parcel in) {
        adWechatNober = in.readString();
        adWechatNick = in.readString();
        adOriginalNober = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adWechatNober);
        dest.writeString(adWechatNick);
        dest.writeString(adOriginalNober);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MachineModel> CREATOR = new Creator<MachineModel>() {
        @Override
        public MachineModel createFromParcel(Parcel in) {
            return new MachineModel(in);
        }

        @Override
        public MachineModel[] newArray(int size) {
            return new MachineModel[size];
        }
    };
}
