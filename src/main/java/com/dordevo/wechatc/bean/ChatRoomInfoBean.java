/*
 * Holds one chat room: its name, id, display names, member list string and owning account. It
 * travels between components as a Parcelable, together with a list of MemberBean entries, each a
 * member's name and id. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order, or every later field is read shifted. The member HashMap is never written to the
 * parcel, so a copy rebuilt from a Parcel starts with an empty map.
 */
package com.dordevo.wechatc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatRoomInfoBean implements Parcelable {

    public String ad_chatroom_memberlist;
    public String ad_chatroom_displayname;
    public ArrayList<String> chatRoomDisplayName;
    public String ad_chatroom_real_displayname;
    public String ad_chatroom_selfdisplayname;
    public int ad_chatroom_isshowname;
    public int ad_wechat_id;
    public String merchantid;
    public String ad_chatroom_name;
    public int ad_chatroom_id;

    /**
     * This map is left out of writeToParcel. After a parcel round trip it is the fresh empty map
     * from this initializer.
     */
    public HashMap<String, MemberBean> memberBeanHashMap = new HashMap<>();
    public ArrayList<MemberBean> memberBeanArrayList = new ArrayList<>();

    public ArrayList<MemberBean> getMemberBeanArrayList() {
        return memberBeanArrayList;
    }

    /**
     * Parcels only the two strings, name then id, in the same order for reading and writing.
     */
    public static class MemberBean implements Parcelable {
        public String menberName;
        public String menberId;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(menberName);
            dest.writeString(menberId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public MemberBean() {
        }

        protected MemberBean(Parcel in) {
            menberName = in.readString();
            menberId = in.readString();
        }

        public static final Creator<MemberBean> CREATOR = new Creator<MemberBean>() {
            @Override
            public MemberBean createFromParcel(Parcel in) {
                return new MemberBean(in);
            }

            @Override
            public MemberBean[] newArray(int size) {
                return new MemberBean[size];
            }
        };
    }

    public ChatRoomInfoBean() {
    }

    /**
     * Reading starts with ad_chatroom_name, although that field is declared later, because
     * writeToParcel writes it first. The two methods must change together.
     */
    protected ChatRoomInfoBean(Parcel in) {
        ad_chatroom_name = in.readString();
        ad_chatroom_memberlist = in.readString();
        ad_chatroom_displayname = in.readString();

        // A null list written by writeStringList comes back as null here, not as an empty list.
        chatRoomDisplayName = in.createStringArrayList();

        ad_chatroom_real_displayname = in.readString();
        ad_chatroom_selfdisplayname = in.readString();
        ad_chatroom_isshowname = in.readInt();
        ad_wechat_id = in.readInt();
        merchantid = in.readString();
        ad_chatroom_id = in.readInt();

        // This replaces the empty list from the field initializer. A null list written by
        // writeTypedList is read back as null.
        memberBeanArrayList = in.createTypedArrayList(MemberBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ad_chatroom_name);
        dest.writeString(ad_chatroom_memberlist);
        dest.writeString(ad_chatroom_displayname);

        dest.writeStringList(chatRoomDisplayName);

        dest.writeString(ad_chatroom_real_displayname);
        dest.writeString(ad_chatroom_selfdisplayname);
        dest.writeInt(ad_chatroom_isshowname);
        dest.writeInt(ad_wechat_id);
        dest.writeString(merchantid);
        dest.writeInt(ad_chatroom_id);

        dest.writeTypedList(memberBeanArrayList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatRoomInfoBean> CREATOR = new Creator<ChatRoomInfoBean>() {
        @Override
        public ChatRoomInfoBean createFromParcel(Parcel in) {
            return new ChatRoomInfoBean(in);
        }

        @Override
        public ChatRoomInfoBean[] newArray(int size) {
            return new ChatRoomInfoBean[size];
        }
    };
}
