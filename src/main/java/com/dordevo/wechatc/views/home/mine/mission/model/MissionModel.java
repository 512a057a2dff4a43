/*
 * Holds one mission record and carries it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move the same eight fields in the same order, and
 * CREATOR rebuilds the object from that stream.
 */
package com.dordevo.wechatc.views.home.mine.mission.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MissionModel implements Parcelable {

    /**
     * 信息对象(事件)
     */

    public long id;
    public String weiXin;
    public String followupsiTuation;
    public int status;
    public String addTime;
    public String customerName;
    public String arrangePeople;
    public List<String> recipient;

    public MissionModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: a long, two strings, an int,
     * three strings, then a string list. Changing either side alone shifts every later field.
     */
    protected MissionModel(Parcel in) {
        id = in.readLong();
        weiXin = in.readString();
        followupsiTuation = in.readString();
        status = in.readInt();
        addTime = in.readString();
        customerName = in.readString();
        arrangePeople = in.readString();
        recipient = in.createStringArrayList();
    }

    public static final Creator<MissionModel> CREATOR = new Creator<MissionModel>() {
        @Override
        public MissionModel createFromParcel(Parcel in) {
            return new MissionModel(in);
        }

        @Override
        public MissionModel[] newArray(int size) {
            return new MissionModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(weiXin);
        dest.writeString(followupsiTuation);
        dest.writeInt(status);
        dest.writeString(addTime);
        dest.writeString(customerName);
        dest.writeString(arrangePeople);
        dest.writeStringList(recipient);
    }
}
