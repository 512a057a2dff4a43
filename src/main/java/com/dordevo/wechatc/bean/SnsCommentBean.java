/*
 * Describes one comment or reply. newInstance creates it with sender, current contact and device
 * ids, and the remaining public fields are filled afterwards. It is Parcelable: type and then nine
 * strings are written in a fixed order, and the Parcel constructor reads them back in the same
 * order.
 */
package com.dordevo.wechatc.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SnsCommentBean implements Parcelable {

    public int type;
    public String id;
    public String originalWechatId;
    public String nickname;
    public String replyOriginalWechatId;
    public String replyNickname;
    public String content;
    public String currentContact;
    public String senderId;
    public String deviceId;

    /**
     * Private, so outside code builds instances through newInstance, while CREATOR uses the Parcel
     * constructor.
     */
    private SnsCommentBean() {

    }

    public static SnsCommentBean newInstance(String senderId, String currentContact, String deviceId) {

        // Sets only the three ids passed in; type stays 0 and the other strings stay null until
        // assigned.
        SnsCommentBean snsCommentBean = new SnsCommentBean();
        snsCommentBean.senderId = senderId;
        snsCommentBean.currentContact = currentContact;
        snsCommentBean.deviceId = deviceId;
        return snsCommentBean;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is type, id, originalWechatId, senderId, currentContact, deviceId, nickname,
        // content, replyOriginalWechatId, replyNickname. A new field must go at the same position
        // in both this method and the Parcel constructor.
        parcel.writeInt(type);
        parcel.writeString(id);
        parcel.writeString(originalWechatId);
        parcel.writeString(senderId);
        parcel.writeString(currentContact);
        parcel.writeString(deviceId);
        parcel.writeString(nickname);
        parcel.writeString(content);
        parcel.writeString(replyOriginalWechatId);
        parcel.writeString(replyNickname);
    }

    protected SnsCommentBean(Parcel in) {
        type = in.readInt();
        id = in.readString();
        originalWechatId = in.readString();
        senderId = in.readString();
        currentContact = in.readString();
        deviceId = in.readString();
        nickname = in.readString();
        content = in.readString();
        replyOriginalWechatId = in.readString();
        replyNickname = in.readString();
    }

    public static final Creator<SnsCommentBean> CREATOR = new Creator<SnsCommentBean>() {
        @Override
        public SnsCommentBean createFromParcel(Parcel in) {
            return new SnsCommentBean(in);
        }

        @Override
        public SnsCommentBean[] newArray(int size) {
            return new SnsCommentBean[size];
        }
    };
}
