package com.dordevo.mediaselector.media.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked picture or video, as a local file path. Stands in for the media-picker library's
 * entity of the same name (only the members the app reads).
 */
public class LocalMedia implements Parcelable {
    private String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    protected LocalMedia(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };

    @Override
    public String toString() {
        return "LocalMedia{path='" + path + "'}";
    }
}
