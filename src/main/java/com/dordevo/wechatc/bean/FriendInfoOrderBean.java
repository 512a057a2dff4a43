/*
 * Carries a friend's order figures as four pairs of a double amount and an int count (total, sign,
 * return, route) and passes them through an Android Parcel. The write and the Parcel constructor
 * both walk the fields in the same alternating double and int order.
 */
package com.dordevo.wechatc.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** 好友详细资料页对应的订单信息 */
public class FriendInfoOrderBean implements Parcelable {

    public double Order_Total;
    public int Order_Count;
    public double Sign_Money;
    public int Sign_Count;
    public double Return_Money;
    public int Return_Count;
    public double Route_Money;
    public int Route_Count;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each pair is written amount first, then count. The Parcel constructor reads in exactly
        // this sequence, so reordering either side shifts every following value.
        dest.writeDouble(this.Order_Total);
        dest.writeInt(this.Order_Count);
        dest.writeDouble(this.Sign_Money);
        dest.writeInt(this.Sign_Count);
        dest.writeDouble(this.Return_Money);
        dest.writeInt(this.Return_Count);
        dest.writeDouble(this.Route_Money);
        dest.writeInt(this.Route_Count);
    }

    public FriendInfoOrderBean() {
    }

    protected FriendInfoOrderBean(Parcel in) {
        this.Order_Total = in.readDouble();
        this.Order_Count = in.readInt();
        this.Sign_Money = in.readDouble();
        this.Sign_Count = in.readInt();
        this.Return_Money = in.readDouble();
        this.Return_Count = in.readInt();
        this.Route_Money = in.readDouble();
        this.Route_Count = in.readInt();
    }

    /**
     * CREATOR is the static field Android uses to rebuild instances and arrays of instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<FriendInfoOrderBean> CREATOR = new Parcelable.Creator<FriendInfoOrderBean>() {
        @Override
        public FriendInfoOrderBean createFromParcel(Parcel source) {
            return new FriendInfoOrderBean(source);
        }

        @Override
        public FriendInfoOrderBean[] newArray(int size) {
            return new FriendInfoOrderBean[size];
        }
    };
}
