/*
 * Describes one recipient of a mass message: a name, an identifier type in expand1 and the
 * matching value in fWenober. The two getModel factories build it from either a ContactsModel
 * friend or a MachineModel account. For a friend, the type is chosen from which fields are filled;
 * an account always becomes type 0. Instances are Parcelable and use one fixed field order, so
 * lists of them can travel inside MassSubmitFriendModel.
 */
package com.dordevo.wechatc.views.chat.massfriend.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class MassContactsModel implements Parcelable{

    //名称
    @SerializedName("fname")
    public String fName;

    //好友标识(0是主号,1是微信,2是手机,3是城微,4是描述)
    @SerializedName("expand1")
    public int expand1;

    //序列号
    @SerializedName("wenober")
    public String wenober;

    //具体的值(微信号1,手机号2,城微号3,描述4)
    @SerializedName("fwenober")
    public String fWenober;

    @SerializedName("ad_friend_wenober")
    public String adFriendWenober;

    @SerializedName("ad_friend_id")
    public String adFriendId;

    @SerializedName("ad_wechat_nick")
    public String adWechatNick;

    @SerializedName("nick")
    public String nick;

    public MassContactsModel() {
    }

    protected MassContactsModel(Parcel in) {
        fName = in.readString();
        expand1 = in.readInt();
        wenober = in.readString();
        fWenober = in.readString();
        adFriendWenober = in.readString();
        adFriendId = in.readString();
        adWechatNick = in.readString();
        nick = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fName);
        dest.writeInt(expand1);
        dest.writeString(wenober);
        dest.writeString(fWenober);
        dest.writeString(adFriendWenober);
        dest.writeString(adFriendId);
        dest.writeString(adWechatNick);
        dest.writeString(nick);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MassContactsModel> CREATOR = new Creator<MassContactsModel>() {
        @Override
        public MassContactsModel createFromParcel(Parcel in) {
            return new MassContactsModel(in);
        }

        @Override
        public MassContactsModel[] newArray(int size) {
            return new MassContactsModel[size];
        }
    };

    /**
     * Copies name, original number, nick and friend serial straight over and turns the long friend
     * id into text, so 123 becomes "123"; the rest of the method picks expand1 and fWenober.
     */
    public static MassContactsModel getModel(ContactsModel model) {
        MassContactsModel massContactsModel = new MassContactsModel();
        massContactsModel.fName = model.adFriendName;
        massContactsModel.wenober = model.adOriginalNober;
        massContactsModel.adFriendId = String.valueOf(model.adFriendId);
        massContactsModel.adWechatNick = model.adWechatNick;
        massContactsModel.adFriendWenober = model.adFriendWenober;

        // Starts empty, so a missing, empty or malformed adExpand3 falls through to the later
        // branches; optString also yields an empty string when the JSON has no describe key.
        String describe = "";
        if (!TextUtils.isEmpty(model.adExpand3)) {
            try {
                JSONObject jsonObject = new JSONObject(model.adExpand3);
                describe = jsonObject.optString("describe");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Checks run in priority order. A non-empty describe wins as type 4, e.g. adExpand3
        // {"describe":"VIP"} gives expand1 4 and fWenober "VIP". Otherwise an empty
        // adFriendUwenober leads to the three-way choice below, and a filled one gives type 1 with
        // adWechatNober.
        if(!TextUtils.isEmpty(describe)) {
            massContactsModel.expand1 = 4;
            massContactsModel.fWenober = describe;
        }
        else if(TextUtils.isEmpty(model.adFriendUwenober)) {
            // A number starting with wxid_ is type 1. Failing that, a non-empty friend name gives
            // type 2 with the same adWechatNober value. With neither, the relation remark is used
            // as type 3.
            if(!TextUtils.isEmpty(model.adWechatNober) && model.adWechatNober.startsWith("wxid_")) {
                massContactsModel.expand1 = 1;
                massContactsModel.fWenober = model.adWechatNober;
            }
            else if(!TextUtils.isEmpty(model.adFriendName)) {
                massContactsModel.expand1 = 2;
                massContactsModel.fWenober = model.adWechatNober;
            } else {
                massContactsModel.expand1 = 3;
                massContactsModel.fWenober = model.adRelationRemark;
            }
        } else {
            massContactsModel.expand1 = 1;
            massContactsModel.fWenober = model.adWechatNober;
        }

        return massContactsModel;
    }

    /**
     * Builds a type 0 entry: the nick fills both fName and nick, and adWechatNober fills both
     * fWenober and adFriendWenober; adFriendId stays null.
     */
    public static MassContactsModel getModel(MachineModel machineModel) {
        MassContactsModel massContactsModel = new MassContactsModel();
        massContactsModel.fName = machineModel.adWechatNick;
        massContactsModel.nick = machineModel.adWechatNick;
        massContactsModel.expand1 = 0;
        massContactsModel.wenober = machineModel.adOriginalNober;
        massContactsModel.fWenober = machineModel.adWechatNober;
        massContactsModel.adFriendWenober = machineModel.adWechatNober;
        return massContactsModel;
    }
}
