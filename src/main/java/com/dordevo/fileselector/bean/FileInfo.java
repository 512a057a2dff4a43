package com.dordevo.fileselector.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A file chosen in DefaultSelectorActivity. Stands in for the file-selector library's bean of the
 * same name (only the members the app reads).
 */
public class FileInfo implements Parcelable {
    public String fileName;
    public String filePath;
    /** In bytes. */
    public long fileSize;

    public FileInfo(File file) {
        fileName = file.getName();
        filePath = file.getAbsolutePath();
        fileSize = file.length();
    }

    protected FileInfo(Parcel in) {
        fileName = in.readString();
        filePath = in.readString();
        fileSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeLong(fileSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public String toString() {
        return "FileInfo{fileName='" + fileName + "', filePath='" + filePath + "', fileSize=" + fileSize + "}";
    }
}
