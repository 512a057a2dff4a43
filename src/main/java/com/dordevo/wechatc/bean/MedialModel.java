/*
 * Describes one media item by path, name, integer type and URL, with a flag for a placeholder
 * entry. It implements Parcelable so it can travel between Android components. The parcel
 * constructor and writeToParcel must agree on field order.
 */
package com.dordevo.wechatc.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MedialModel implements Parcelable {

    public String mediaPath;

    public String mediaName;

    public int medialType;

    // 微聊任务的时候填写的是七牛的downloadKey
    public String medialUrl;

    /**
     * 用于界面展示用，加号
     */
    public boolean isEmpty;

    public MedialModel() {
    }

    /**
     * Reads path, name, type, URL, then the flag, in exactly the order writeToParcel writes them;
     * reordering one side alone shifts every later value.
     */
    protected MedialModel(Parcel in) {
        mediaPath = in.readString();
        mediaName = in.readString();
        medialType = in.readInt();
        medialUrl = in.readString();
        // The boolean travels as one byte, and any non-zero byte reads back as true.
        isEmpty = in.readByte() != 0;
    }

    /**
     * The Android framework requires this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<MedialModel> CREATOR = new Creator<MedialModel>() {
        @Override
        public MedialModel createFromParcel(Parcel in) {
            return new MedialModel(in);
        }

        @Override
        public MedialModel[] newArray(int size) {
            return new MedialModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaPath);
        dest.writeString(mediaName);
        dest.writeInt(medialType);
        dest.writeString(medialUrl);
        dest.writeByte((byte) ( isEmpty ? 1 : 0 ));
    }
}
