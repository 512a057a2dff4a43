/*
 * Holds one friend's profile, ids, remark, selection state and times. It is passed between
 * components as a Parcelable, with writeToParcel and the Parcel constructor using the same field
 * order. Gson annotations map some response keys onto differently named fields. compareTo orders
 * friends by the spell string, and isChatRoom classifies the entry by the suffix of
 * ad_friend_wenober.
 */
package com.dordevo.wechatc.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class FriendBean implements Comparable, Parcelable {

    public String username;
    public String id;
    public String sign;
    public String avatar;
    public String filePath;
    public String status;
    public String spell;
    public String ad_relation_remark;
    public String ad_wechat_nick;
    public String ad_friend_uwenober;
    public String ad_friend_wenober;
    public String ad_original_nober;

    //渠道名称
    public String ad_expand3;

    public String desc;

    public boolean isChoose;
    public int whichMatch;

    /**
     * Gson fills friendType from either "friendType" or "ad_relation_expand4" and writes it back
     * as "friendType".
     */
    @SerializedName(value = "friendType", alternate = "ad_relation_expand4")
    public int friendType;//好友类型
    @SerializedName(value = "ad_relation_expand")
    public int isNotDisturb;  //免打扰

    //最后绑定时间与最后聊天时间
    @SerializedName("ad_bind_time")
    public long lastBindTime;
    @SerializedName("ad_updatechatting_time")
    public long lastChatTime;

    /**
     * Orders by spell character by character, then by length. For example, "li" against "lin": the
     * first characters match, index 1 matches, and the shorter length returns -1. Both spell
     * values must be non-null and non-empty, because charAt(0) is read unguarded.
     */
    @Override
    public int compareTo(Object o) {
        FriendBean another = (FriendBean) o;
        int first = this.spell.charAt(0) - another.spell.charAt(0);
        if (first != 0) {
            return first;
        }
        int len1 = this.spell.length();
        int len2 = another.spell.length();
        int lim = Math.min(len1, len2);

        // Index 0 was already compared above, so the loop starts at 1.
        int k = 1;
        while (k < lim) {
            char c1 = this.spell.charAt(k);
            char c2 = another.spell.charAt(k);
            if (c1 != c2) {
                return c1 - c2;
            }
            k++;
        }
        // When one string is a prefix of the other, the shorter one sorts first.
        if (len1 > len2) {
            return 1;
        }
        if (len1 < len2) {
            return -1;
        }
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly: fourteen strings, a byte, three
     * ints (whichMatch, isNotDisturb, friendType), then two longs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(id);
        dest.writeString(sign);
        dest.writeString(avatar);
        dest.writeString(filePath);
        dest.writeString(status);
        dest.writeString(spell);
        dest.writeString(ad_relation_remark);
        dest.writeString(ad_wechat_nick);
        dest.writeString(ad_friend_uwenober);
        dest.writeString(ad_friend_wenober);
        dest.writeString(ad_original_nober);
        dest.writeString(ad_expand3);
        dest.writeString(desc);

        // Parcel has no boolean writer used here, so the flag goes out as 1 or 0 and is read back
        // by comparing to 0.
        dest.writeByte((byte) (isChoose ? 1 : 0));

        dest.writeInt(whichMatch);
        dest.writeInt(isNotDisturb);
        dest.writeInt(friendType);

        dest.writeLong(lastBindTime);
        dest.writeLong(lastChatTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FriendBean() {
    }

    /**
     * This reads the fields back in the same order that writeToParcel used to write them.
     */
    protected FriendBean(Parcel in) {
        username = in.readString();
        id = in.readString();
        sign = in.readString();
        avatar = in.readString();
        filePath = in.readString();
        status = in.readString();
        spell = in.readString();
        ad_relation_remark = in.readString();
        ad_wechat_nick = in.readString();
        ad_friend_uwenober = in.readString();
        ad_friend_wenober = in.readString();
        ad_original_nober = in.readString();
        ad_expand3 = in.readString();
        desc = in.readString();
        isChoose = in.readByte() != 0;
        whichMatch = in.readInt();
        isNotDisturb = in.readInt();
        friendType = in.readInt();

        lastBindTime = in.readLong();
        lastChatTime = in.readLong();
    }

    public static final Creator<FriendBean> CREATOR = new Creator<FriendBean>() {
        @Override
        public FriendBean createFromParcel(Parcel in) {
            return new FriendBean(in);
        }

        @Override
        public FriendBean[] newArray(int size) {
            return new FriendBean[size];
        }
    };

    /**
     * A non-static inner class, so each instance is tied to an enclosing FriendBean.
     */
    public class Description {

        public String describe;

    }

    public boolean isChatRoom() {
        // A non-empty ad_friend_wenober that ends in "chatroom" marks a group. For example
        // "123@chatroom" gives true, while null or "" gives false.
        return !TextUtils.isEmpty(ad_friend_wenober) && ad_friend_wenober.endsWith("chatroom");
    }
}
