/*
 * Holds a friend's profile details (sex, province, city, sign, description, phone number) as
 * public fields and passes them through an Android Parcel. writeToParcel writes the six fields,
 * and the protected Parcel constructor, reached through CREATOR, reads them back in the same
 * order.
 */
package com.dordevo.wechatc.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendInfoDetailsBean implements Parcelable {

    public int sex;
    public String province;
    public String city;
    public String sign;
    public String description;
    public String phoneNum;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (one int, then five strings) must match the reads in the Parcel
        // constructor. Changing one side alone makes every later field read the wrong value.
        dest.writeInt(this.sex);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.sign);
        dest.writeString(this.description);
        dest.writeString(this.phoneNum);
    }

    public FriendInfoDetailsBean() {
    }

    protected FriendInfoDetailsBean(Parcel in) {
        this.sex = in.readInt();
        this.province = in.readString();
        this.city = in.readString();
        this.sign = in.readString();
        this.description = in.readString();
        this.phoneNum = in.readString();
    }

    public static final Parcelable.Creator<FriendInfoDetailsBean> CREATOR = new Parcelable.Creator<FriendInfoDetailsBean>() {
        @Override
        public FriendInfoDetailsBean createFromParcel(Parcel source) {
            return new FriendInfoDetailsBean(source);
        }

        @Override
        public FriendInfoDetailsBean[] newArray(int size) {
            return new FriendInfoDetailsBean[size];
        }
    };
}
