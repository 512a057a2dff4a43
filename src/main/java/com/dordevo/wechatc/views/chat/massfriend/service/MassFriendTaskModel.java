/*
 * Carries one mass friend-request task between components as a Parcelable. It holds the request
 * settings, the contact and machine lists, the image and video greeting media, and the task id
 * with its success flag and error text. writeToParcel and the Parcel constructor handle the same
 * eight fields in the same order, so CREATOR can rebuild the object from what was written. A field
 * added to one of them must go into the other at the same position.
 */
package com.dordevo.wechatc.views.chat.massfriend.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordevo.wechatc.bean.MedialModel;
import com.dordevo.wechatc.views.chat.massfriend.model.ContactsModel;
import com.dordevo.wechatc.views.chat.massfriend.model.MachineModel;
import com.dordevo.wechatc.views.chat.massfriend.model.MassSubmitFriendModel;

import java.util.List;

/**
 * @desc 群发流程控制类
 */
public class MassFriendTaskModel implements Parcelable {

    /**
     * 申请添加好友相关
     */
    public MassSubmitFriendModel submitModel;
    public List<ContactsModel> contactsModels;
    public List<MachineModel> machineModels;

    /**
     * 打招呼相关
     */
    public MedialModel imageModel;
    public MedialModel videoModel;

    public long taskId;
    public boolean isSuccess;
    public String errMsg;
    public MassFriendTaskModel(){}


    /**
     * Reads the fields in exactly the order writeToParcel writes them; a mismatch would shift
     * every later read onto the wrong bytes.
     */
    protected MassFriendTaskModel(Parcel in) {
        submitModel = in.readParcelable(MassSubmitFriendModel.class.getClassLoader());
        contactsModels = in.createTypedArrayList(ContactsModel.CREATOR);
        machineModels = in.createTypedArrayList(MachineModel.CREATOR);
        imageModel = in.readParcelable(MedialModel.class.getClassLoader());
        videoModel = in.readParcelable(MedialModel.class.getClassLoader());
        taskId = in.readLong();
        // The boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isSuccess = in.readByte() != 0;
        errMsg = in.readString();
    }

    public static final Creator<MassFriendTaskModel> CREATOR = new Creator<MassFriendTaskModel>() {
        @Override
        public MassFriendTaskModel createFromParcel(Parcel in) {
            return new MassFriendTaskModel(in);
        }

        @Override
        public MassFriendTaskModel[] newArray(int size) {
            return new MassFriendTaskModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parceled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(submitModel, flags);
        dest.writeTypedList(contactsModels);
        dest.writeTypedList(machineModels);
        dest.writeParcelable(imageModel, flags);
        dest.writeParcelable(videoModel, flags);
        dest.writeLong(taskId);
        dest.writeByte((byte) (isSuccess ? 1 : 0));
        dest.writeString(errMsg);
    }
}
