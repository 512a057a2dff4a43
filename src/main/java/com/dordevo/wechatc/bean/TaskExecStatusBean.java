/*
 * Extends SbBean with task result fields and makes the object Parcelable. It writes type and
 * content from SbBean first, followed by its own five fields.
 */
package com.dordevo.wechatc.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskExecStatusBean extends SbBean implements Parcelable {

    public int isSuccess;
    public int taskType;
    public String taskId;
    public String friendId;
    public long taskTime;


    /**
     * Builds an instance directly, apart from the Parcel constructor that CREATOR uses.
     */
    public TaskExecStatusBean() {
    }

    /**
     * Reads seven values in the exact order they are written: int, string, int, int, string,
     * string, long. find_type is not parceled, so it comes back 0.
     */
    protected TaskExecStatusBean(Parcel in) {
        this.type = in.readInt();
        this.content = in.readString();
        this.isSuccess = in.readInt();
        this.taskType = in.readInt();
        this.taskId = in.readString();
        this.friendId = in.readString();
        this.taskTime = in.readLong();
    }


    /**
     * A new field must be written here and read at the same position in the Parcel constructor, or
     * every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.content);
        dest.writeInt(this.isSuccess);
        dest.writeInt(this.taskType);
        dest.writeString(this.taskId);
        dest.writeString(this.friendId);
        dest.writeLong(this.taskTime);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TaskExecStatusBean> CREATOR = new Creator<TaskExecStatusBean>() {
        @Override
        public TaskExecStatusBean createFromParcel(Parcel in) {
            return new TaskExecStatusBean(in);
        }

        @Override
        public TaskExecStatusBean[] newArray(int size) {
            return new TaskExecStatusBean[size];
        }
    };
}
