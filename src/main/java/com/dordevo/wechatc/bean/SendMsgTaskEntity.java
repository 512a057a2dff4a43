/*
 * Builds a batch of SendMsgEntity objects, one per friend, all pointing at the same message list.
 * The batch is carried across a Parcel together with a completion flag and a page flag.
 * canExcuteTask reports whether the batch holds at least one entry.
 */
package com.dordevo.wechatc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SendMsgTaskEntity implements Parcelable {

    public List<SendMsgEntity> sendMsgEntities = new ArrayList<>();
    /**
     * Defaults to true and is parceled as a single byte, 1 for true and 0 for false.
     */
    public boolean isTaskComplete = true;
    public String errorMsg;
    public String pageFlag;

    public SendMsgTaskEntity(List<FriendBean> friendBeans, List<MsgBean> msgBeans, String pageFlag) {
        this.pageFlag = pageFlag;
        for (FriendBean fb : friendBeans) {
            SendMsgEntity sendMsgEntity = new SendMsgEntity();
            // Assigns the shared list rather than a copy, so a later change to msgBeans changes
            // every entity in the batch.
            sendMsgEntity.msgBeans = msgBeans;
            sendMsgEntity.friendBean = fb;
            sendMsgEntities.add(sendMsgEntity);
        }

    }

    /**
     * Reads only pageFlag, isTaskComplete and sendMsgEntities, in the order they are written;
     * errorMsg is not in the parcel and comes back null.
     */
    protected SendMsgTaskEntity(Parcel in) {
        pageFlag = in.readString();
        isTaskComplete = in.readByte() != 0;
        sendMsgEntities = in.createTypedArrayList(SendMsgEntity.CREATOR);
    }

    public static final Creator<SendMsgTaskEntity> CREATOR = new Creator<SendMsgTaskEntity>() {
        @Override
        public SendMsgTaskEntity createFromParcel(Parcel in) {
            return new SendMsgTaskEntity(in);
        }

        @Override
        public SendMsgTaskEntity[] newArray(int size) {
            return new SendMsgTaskEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(pageFlag);
        parcel.writeByte((byte) (isTaskComplete ? 1 : 0));
        parcel.writeTypedList(sendMsgEntities);
    }

    public boolean canExcuteTask() {
        // Example: a batch built from an empty friend list has no entities, so this returns false;
        // a batch that holds null also returns false.
        return sendMsgEntities != null && !sendMsgEntities.isEmpty();
    }
}
