/*
 * Represents one friend request with its sender profile, status and timestamps. compareTo orders
 * requests by status and then by recency, and the bean can cross component boundaries through a
 * Parcel. writeToParcel and the protected Parcel constructor share one fixed field order, and
 * CREATOR is the entry point Android uses to rebuild a request.
 */
package com.dordevo.wechatc.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  好友请求
 *  */
public class FriendRequestBean implements Comparable, Parcelable {

    public String alias;
    public String username;
    public int status; // 状态
    public String nickname;
    public String sayHi;
    public String originalSayHi;
    public String province;
    public String city;
    public String sign;
    public int sex;
    public int scene;
    public String smallheadimgurl; // 头像
    public long lastModifiedTime; // 处理时间
    public long requestTime; // 接到请求的时间
    public String filePath;
    public String deviceId;
    public String id;
    public String receiverId;



    /**
     * The argument must be a FriendRequestBean, or the cast throws ClassCastException. A request
     * with status 0 sorts ahead of one with a different status. Two different non-zero statuses
     * sort by status, the smaller first. When status is equal, the request with the larger
     * lastModifiedTime comes first: 200 sorts before 100, and equal times compare as 0.
     */
    @Override
    public int compareTo(Object o) {
        int result;
        FriendRequestBean other = (FriendRequestBean) o;
        if (status != other.status) {
            // The nested ternary checks the zero cases first. With this.status=3 and
            // other.status=1, neither is 0 and 3<1 is false, so the result is 1 and this request
            // sorts after the other.
            result = (status == 0) ? -1 : (other.status == 0) ? 1 : (status < other.status) ? -1 : 1;
        } else if (lastModifiedTime < other.lastModifiedTime) {
            // With equal status, this=100 and other=200 land here and return 1, so this request
            // sorts after the more recently modified one.
            result = 1;
        } else {
            result = (lastModifiedTime == other.lastModifiedTime) ? 0 : -1;
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is two strings, the int status, six strings, two ints, a string, two
        // longs, then four strings. It must match the reads in the Parcel constructor one for one,
        // because a Parcel stores values by position, not by name.
        dest.writeString(this.alias);
        dest.writeString(this.username);
        dest.writeInt(this.status);
        dest.writeString(this.nickname);
        dest.writeString(this.sayHi);
        dest.writeString(this.originalSayHi);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.sign);
        dest.writeInt(this.sex);
        dest.writeInt(this.scene);
        dest.writeString(this.smallheadimgurl);
        dest.writeLong(this.lastModifiedTime);
        dest.writeLong(this.requestTime);
        dest.writeString(this.filePath);
        dest.writeString(this.deviceId);
        dest.writeString(this.id);
        dest.writeString(this.receiverId);
    }

    public FriendRequestBean() {
    }

    protected FriendRequestBean(Parcel in) {
        this.alias = in.readString();
        this.username = in.readString();
        this.status = in.readInt();
        this.nickname = in.readString();
        this.sayHi = in.readString();
        this.originalSayHi = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.sign = in.readString();
        this.sex = in.readInt();
        this.scene = in.readInt();
        this.smallheadimgurl = in.readString();
        this.lastModifiedTime = in.readLong();
        this.requestTime = in.readLong();
        this.filePath = in.readString();
        this.deviceId = in.readString();
        this.id = in.readString();
        this.receiverId = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild requests and arrays of requests from a
     * Parcel.
     */
    public static final Parcelable.Creator<FriendRequestBean> CREATOR = new Parcelable.Creator<FriendRequestBean>() {
        @Override
        public FriendRequestBean createFromParcel(Parcel source) {
            return new FriendRequestBean(source);
        }

        @Override
        public FriendRequestBean[] newArray(int size) {
            return new FriendRequestBean[size];
        }
    };
}
