/*
 * Holds one friend's detail record: ids, names, photo, remark and channel, relation times and
 * state, plus nested order and detail beans. It is passed as a Parcelable, and the Parcel
 * constructor reads fields in exactly the order writeToParcel writes them. The ints and nested
 * beans come after the strings, whatever the declaration order. ad_relation_expand4, details and
 * ad_order are not in the parcel, so they are null on a rebuilt copy.
 */
package com.dordevo.wechatc.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendInfoBean implements Parcelable {

    /**
     * Starts at -1 for new instances and is carried through the parcel, so a copy keeps the value
     * it had.
     */
    public int chatroomFlag = -1;
    public String fullId;
    public String ad_friend_id;
    public String ad_friend_uwenober;
    public String ad_friend_wenober;
    public String ad_friend_name;
    public String ad_friend_photo;
    public String ad_wechat_nick;
    public String ad_wechat_id;
    public String ad_ring;
    public String ad_expand;
    public String ad_expand2;
    //渠道名称
    public String ad_expand3;
    //备注信息
    public String desc;
    //备注名
    public String ad_relation_remark;
    public String ad_original_nober;

    public String ad_manage_name;
    //渠道名称
    public String ad_ditch_name;
    //关系建立时间
    public String ad_relation_time;
    //绑定时间
    public long ad_bind_time;
    //关系状态
    public int ad_relation_state;

    public String ad_relation_expand4;
    /**
     * Both nested beans start as fresh instances, but the Parcel constructor replaces them with
     * whatever readParcelable returns, which is null when null was written.
     */
    public FriendInfoOrderBean orderBean = new FriendInfoOrderBean();
    public FriendInfoDetailsBean detailsBean = new FriendInfoDetailsBean();

    public String details;
    public String ad_order;

    public int ad_relation_addedmode;
    //关系来源
    public int ad_relation_scene;

    public FriendInfoBean() {
    }

    /**
     * The order here mirrors writeToParcel: eighteen strings, the bind time long, two ints, two
     * parcelables, then two ints.
     */
    protected FriendInfoBean(Parcel in) {
        fullId = in.readString();
        ad_friend_id = in.readString();
        ad_friend_uwenober = in.readString();
        ad_friend_wenober = in.readString();
        ad_friend_name = in.readString();
        ad_friend_photo = in.readString();
        ad_wechat_nick = in.readString();
        ad_wechat_id = in.readString();
        ad_ring = in.readString();
        ad_expand = in.readString();
        ad_expand2 = in.readString();
        ad_expand3 = in.readString();
        desc = in.readString();
        ad_relation_remark = in.readString();
        ad_original_nober = in.readString();
        ad_manage_name = in.readString();
        ad_ditch_name = in.readString();
        ad_relation_time = in.readString();
        ad_bind_time = in.readLong();

        // chatroomFlag is declared first but is read after the strings and the bind time, because
        // writeToParcel writes it there.
        chatroomFlag = in.readInt();
        ad_relation_state = in.readInt();
        // Each nested bean is rebuilt with its own class's loader, so Parcel can find that class's
        // CREATOR.
        orderBean = in.readParcelable(FriendInfoOrderBean.class.getClassLoader());
        detailsBean = in.readParcelable(FriendInfoDetailsBean.class.getClassLoader());

        ad_relation_addedmode = in.readInt();
        ad_relation_scene = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fullId);
        dest.writeString(ad_friend_id);
        dest.writeString(ad_friend_uwenober);
        dest.writeString(ad_friend_wenober);
        dest.writeString(ad_friend_name);
        dest.writeString(ad_friend_photo);
        dest.writeString(ad_wechat_nick);
        dest.writeString(ad_wechat_id);
        dest.writeString(ad_ring);
        dest.writeString(ad_expand);
        dest.writeString(ad_expand2);
        dest.writeString(ad_expand3);
        dest.writeString(desc);
        dest.writeString(ad_relation_remark);
        dest.writeString(ad_original_nober);
        dest.writeString(ad_manage_name);
        dest.writeString(ad_ditch_name);
        dest.writeString(ad_relation_time);
        dest.writeLong(ad_bind_time);

        dest.writeInt(chatroomFlag);
        dest.writeInt(ad_relation_state);
        // The nested beans are written with the same flags passed to this method.
        dest.writeParcelable(orderBean, flags);
        dest.writeParcelable(detailsBean, flags);

        dest.writeInt(ad_relation_addedmode);
        dest.writeInt(ad_relation_scene);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendInfoBean> CREATOR = new Creator<FriendInfoBean>() {
        @Override
        public FriendInfoBean createFromParcel(Parcel in) {
            return new FriendInfoBean(in);
        }

        @Override
        public FriendInfoBean[] newArray(int size) {
            return new FriendInfoBean[size];
        }
    };
}
