/*
 * Holds one mass-message record and builds it from an org.json object by hand, not through the
 * Gson annotations alone. parseModelList walks a JSONArray and calls parseModel for each element.
 * parseModel copies plain fields with opt accessors, so missing keys become empty strings or 0,
 * and turns the label, image, yiping and send-order entries into string lists. The record is
 * Parcelable with a fixed field order, and MassRecordManager keeps a list of this type.
 */
package com.dordevo.wechatc.views.chat.massfriend.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dordevo.wechatc.utils.app.GsonUtils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MassFriendRecordModel implements Parcelable {

    @SerializedName("ad_mass_id")
    public String adMassId;

    @SerializedName("ad_mass_theme")
    public String adMassTheme;

    @SerializedName("ad_mass_content")
    public String adMassContent;

    @SerializedName("ad_create_time")
    public String adCreateTime;

    @SerializedName("ad_start_time")
    public String adStartTime;

    @SerializedName("ad_mass_type")
    public int adMassType;

    @SerializedName("ad_friend_json")
    public String adFriendJson;

    @SerializedName("ad_staff_code")
    public String adStaffCode;

    @SerializedName("merchantid")
    public String merchantId;

    @SerializedName("ad_mass_send")
    public int adMassSend;

    @SerializedName("ad_mass_sate")
    public int adMassState;

    @SerializedName("ad_choose_label")
    public List<String> adChooseLabel;//所选标签

    @SerializedName("ad_image_url")
    public List<String> adImageUrl;//图片

    @SerializedName("ad_yiping_url")
    public List<String> adYiPingUrl;//一评拉新URL

    @SerializedName("ad_type_send_order")
    public List<String> adTypeSendOrder;//随机发送排序

    public MassFriendRecordModel() {
    }

    /**
     * Reads in writeToParcel's order; the four lists use createStringArrayList, which returns null
     * for a list written as null, so an unparsed list stays null after a round trip.
     */
    protected MassFriendRecordModel(Parcel in) {
        adMassId = in.readString();
        adMassTheme = in.readString();
        adMassContent = in.readString();
        adCreateTime = in.readString();
        adStartTime = in.readString();
        adMassType = in.readInt();
        adFriendJson = in.readString();
        adStaffCode = in.readString();
        merchantId = in.readString();
        adMassSend = in.readInt();
        adMassState = in.readInt();
        adChooseLabel = in.createStringArrayList();
        adImageUrl = in.createStringArrayList();
        adYiPingUrl = in.createStringArrayList();
        adTypeSendOrder = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adMassId);
        dest.writeString(adMassTheme);
        dest.writeString(adMassContent);
        dest.writeString(adCreateTime);
        dest.writeString(adStartTime);
        dest.writeInt(adMassType);
        dest.writeString(adFriendJson);
        dest.writeString(adStaffCode);
        dest.writeString(merchantId);
        dest.writeInt(adMassSend);
        dest.writeInt(adMassState);
        dest.writeStringList(adChooseLabel);
        dest.writeStringList(adImageUrl);
        dest.writeStringList(adYiPingUrl);
        dest.writeStringList(adTypeSendOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MassFriendRecordModel> CREATOR = new Creator<MassFriendRecordModel>() {
        @Override
        public MassFriendRecordModel createFromParcel(Parcel in) {
            return new MassFriendRecordModel(in);
        }

        @Override
        public MassFriendRecordModel[] newArray(int size) {
            return new MassFriendRecordModel[size];
        }
    };

    /**
     * Returns null for a null object; any other input gives a record, with absent or unparsable
     * fields left empty, 0 or null.
     */
    public static MassFriendRecordModel parseModel(JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }

        MassFriendRecordModel model = new MassFriendRecordModel();
        model.adMassId = jsonObject.optString("ad_mass_id");
        model.adMassTheme = jsonObject.optString("ad_mass_theme");
        model.adMassContent = jsonObject.optString("ad_mass_content");
        // An empty value, or the literal text null that optString returns for a JSON null, is set
        // to an empty string, so the content is never the word null.
        if (TextUtils.isEmpty(model.adMassContent) || "null".equals(model.adMassContent)) {
            model.adMassContent = "";
        }
        model.adCreateTime = jsonObject.optString("ad_create_time");
        model.adStartTime = jsonObject.optString("ad_start_time");
        model.adMassType = jsonObject.optInt("ad_mass_type");
        model.adFriendJson = jsonObject.optString("ad_friend_json");
        model.adStaffCode = jsonObject.optString("ad_staff_code");
        model.merchantId = jsonObject.optString("merchantid");
        model.adMassSend = jsonObject.optInt("ad_mass_send");
        // Read from key ad_mass_sate, the same key the annotation on adMassState uses.
        model.adMassState = jsonObject.optInt("ad_mass_sate");
        //标签
        String chooseLabelString = jsonObject.optString("ad_choose_label");
        // Labels arrive as one comma-separated string, so "a,b,c" becomes [a, b, c]. String.split
        // drops trailing empty parts, so "a,b," gives [a, b]. An empty value leaves adChooseLabel
        // null.
        if (!TextUtils.isEmpty(chooseLabelString)) {
            if (model.adChooseLabel == null) {
                model.adChooseLabel = new ArrayList<>();
            }
            String[] labels = chooseLabelString.split(",");
            int size = labels.length;
            for (int i = 0; i < size; i++) {
                model.adChooseLabel.add(labels[i]);
            }
        }

        //图片
        String imageUrlString = jsonObject.optString("ad_image_url");
        // The value is JSON array text parsed by the shared Gson instance. If the key holds an
        // actual array, optString returns its JSON text, which parses the same way. Malformed text
        // is logged and adImageUrl stays null.
        if (!TextUtils.isEmpty(imageUrlString)) {
            try {
                model.adImageUrl = GsonUtils.gson.fromJson(imageUrlString, new TypeToken<List<String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        //一评拉新图片
        String ypImageUrlString = jsonObject.optString("ad_yiping_url");
        // Same parsing as the image list, into adYiPingUrl.
        if (!TextUtils.isEmpty(ypImageUrlString)) {
            try {
                model.adYiPingUrl = GsonUtils.gson.fromJson(ypImageUrlString, new TypeToken<List<String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        //发送顺序
        String typeSendOrderUrlString = jsonObject.optString("ad_type_send_order");
        // Same parsing again for adTypeSendOrder, whose entries keep the order given in the JSON
        // array.
        if (!TextUtils.isEmpty(typeSendOrderUrlString)) {
            try {
                model.adTypeSendOrder = GsonUtils.gson.fromJson(typeSendOrderUrlString, new TypeToken<List<String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return model;
    }

    /**
     * Returns null for a null array and otherwise a new list. optJSONObject gives null for
     * elements that are not objects, parseModel passes that null back, and such elements are
     * skipped, so three elements with one string among them yield two records.
     */
    public static List<MassFriendRecordModel> parseModelList(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        int length = jsonArray.length();
        List<MassFriendRecordModel> models = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            MassFriendRecordModel model = parseModel(jsonArray.optJSONObject(i));
            if (model != null) {
                models.add(model);
            }
        }
        return models;
    }
}
