/*
 * Pairs one FriendBean with a list of MsgBean items and makes the pair Parcelable. The friend is
 * written first and the list second, and both are read back in that order.
 */
package com.dordevo.wechatc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SendMsgEntity implements Parcelable {

    public FriendBean friendBean;
    public List<MsgBean> msgBeans = new ArrayList<>();

    /**
     * Leaves friendBean null and msgBeans as an empty list; SendMsgTaskEntity fills both after
     * construction.
     */
    public SendMsgEntity() {

    }


    /**
     * Reads in the same order that writeToParcel writes, and swapping either side would misread
     * the parcel.
     */
    protected SendMsgEntity(Parcel in) {
        friendBean = in.readParcelable(FriendBean.class.getClassLoader());
        msgBeans = in.createTypedArrayList(MsgBean.CREATOR);
    }

    public static final Creator<SendMsgEntity> CREATOR = new Creator<SendMsgEntity>() {
        @Override
        public SendMsgEntity createFromParcel(Parcel in) {
            return new SendMsgEntity(in);
        }

        @Override
        public SendMsgEntity[] newArray(int size) {
            return new SendMsgEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(friendBean, i);
        parcel.writeTypedList(msgBeans);
    }
}
