/*
 * Holds one moments push record. It is filled either by Gson through the SerializedName keys or by
 * parseModel from an org.json object, and it moves between components as a Parcelable. parseModel
 * reads scalars with opt getters, so missing keys give empty strings and zero. It decodes the
 * three list fields by handing their JSON text to Gson. The Parcel constructor and writeToParcel
 * walk the same fields in the same order, which is what lets a record survive a round trip.
 */
package com.dordevo.wechatc.views.home.mine.masscircle.model;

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

/**
 * 朋友圈，推送数据model
 */

public class MassCircleModel implements Parcelable {

    /**
     * 记录ID
     */
    @SerializedName("ad_coshow_id")
    public String adCoshowId;
    /**
     * 记录标题
     */
    @SerializedName("ad_coshow_title")
    public String adCoshowTitle;
    /**
     * 记录内容
     */
    @SerializedName("ad_coshow_txt")
    public String adCoshowTxt;
    /**
     * 记录类型：0文件上传推送 1定时推送 2循环推送
     */
    @SerializedName("ad_coshow_type")
    public int adCoshowType;
    /**
     * 图片
     * 有两个情况
     * 1.图片及视频是svn积累库资源如ad_coshow_img：[“资源名称”，“资源名称"]
     * 2.图片及视频是在线地址如ad_coshow_img：[“http://XXX.png","http://XXX.jpg"]
     */
    @SerializedName("ad_coshow_img")
    public List<String> adCoshowImg;
    /**
     * 发表时间/建立时间
     */
    @SerializedName("ad_coshow_subtime")
    public String adCoshowSubtime;
    /**
     * 任务状态 0待选机号，1待选标签，2、任务执行中，3任务完成
     */
    @SerializedName("ad_coshow_sate")
    public int adCoshowSate;
    /**
     * 朋友圈日常任务是否发布 0默认 1发布
     */
    @SerializedName("ad_coshow_choose")
    public int adCoshowChoose;
    /**
     * 微信号 ["wxid_a" , "wxid_b"]
     */
    @SerializedName("ad_coshow_wecaht")
    public List<String> adCoshowWecaht;
    /**
     * 商户ID
     */
    @SerializedName("merchant_id")
    public String merchantId;
    /**
     * 微信客户端编号
     */
    @SerializedName("ad_staff_code")
    public String adStaffCode;
    /**
     *【定时推送、循环推送字段】任务结束时间
     */
    @SerializedName("ad_coshow_endime")
    public String adCoshowEndime;
    /**
     * 0未发送 1发送
     */
    @SerializedName("ad_coshow_send")
    public int adCoshowSend;
    /**
     * 推送号群发内容
     */
    @SerializedName("ad_mass_contentfas")
    public String adMassContentfas;
    /**
     * 推送标签["程序给的标签uuid","程序给的标签uuid"]
     */
    @SerializedName("ad_choose_label")
    public List<String> adChooseLabel;

    public MassCircleModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field means
     * changing both methods, or every later field is read from the wrong bytes.
     */
    protected MassCircleModel(Parcel in) {
        adCoshowId = in.readString();
        adCoshowTitle = in.readString();
        adCoshowTxt = in.readString();
        adCoshowType = in.readInt();
        adCoshowImg = in.createStringArrayList();
        adCoshowSubtime = in.readString();
        adCoshowSate = in.readInt();
        adCoshowChoose = in.readInt();
        adCoshowWecaht = in.createStringArrayList();
        merchantId = in.readString();
        adStaffCode = in.readString();
        adCoshowEndime = in.readString();
        adCoshowSend = in.readInt();
        adMassContentfas = in.readString();
        adChooseLabel = in.createStringArrayList();
    }

    public static MassCircleModel parseModel(JSONObject jsonObject) {
        // A null object yields null, which parseModelList skips.
        if (jsonObject == null) return null;
        MassCircleModel massCircleModel = new MassCircleModel();
        massCircleModel.adCoshowId = jsonObject.optString("ad_coshow_id");
        massCircleModel.adCoshowTitle = jsonObject.optString("ad_coshow_title");
        massCircleModel.adCoshowTxt = jsonObject.optString("ad_coshow_txt");
        // Normalized so callers get "" both when the key is missing and when it holds the text
        // "null".
        if (TextUtils.isEmpty(massCircleModel.adCoshowTxt)
                || "null".equals(massCircleModel.adCoshowTxt)) {
            massCircleModel.adCoshowTxt = "";
        }
        massCircleModel.adCoshowType = jsonObject.optInt("ad_coshow_type");
        // optString turns an array value into its JSON text, such as ["a","b"], which Gson parses
        // into a List<String>. Malformed text is logged and leaves adCoshowImg null.
        String captrueListStr = jsonObject.optString("ad_coshow_img");
        if (!TextUtils.isEmpty(captrueListStr)) {
            try {
                massCircleModel.adCoshowImg = GsonUtils.gson.fromJson(captrueListStr, new TypeToken<List<String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        massCircleModel.adCoshowSubtime = jsonObject.optString("ad_coshow_subtime");
        massCircleModel.adCoshowSate = jsonObject.optInt("ad_coshow_sate");
        massCircleModel.adCoshowChoose = jsonObject.optInt("ad_coshow_choose");
        String wechatListStr = jsonObject.optString("ad_coshow_wecaht");
        // Unlike the image list, the account list also skips the text "null" before parsing.
        if (!TextUtils.isEmpty(wechatListStr) && !"null".equals(wechatListStr)) {
            try {
                massCircleModel.adCoshowWecaht = GsonUtils.gson.fromJson(wechatListStr, new TypeToken<List<String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        // Falls back to the key "merchantid" when "merchant_id" is absent. With neither key
        // present, the inner optString gives the empty string.
        massCircleModel.merchantId = jsonObject.optString("merchant_id", jsonObject.optString("merchantid"));
        massCircleModel.adStaffCode = jsonObject.optString("ad_staff_code");
        massCircleModel.adCoshowEndime = jsonObject.optString("ad_coshow_endime");
        massCircleModel.adCoshowSend = jsonObject.optInt("ad_coshow_send");
        massCircleModel.adMassContentfas = jsonObject.optString("ad_mass_contentfas");
        String jsonString = jsonObject.optString("ad_choose_label");
        // Label ids follow the same pattern: they are parsed from JSON text and left null on a
        // missing key or a parse error.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                massCircleModel.adChooseLabel = GsonUtils.gson.fromJson(jsonString, new TypeToken<List<String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return massCircleModel;
    }

    public static List<MassCircleModel> parseModelList(JSONArray jsonArray) {
        // Returns null for a null array but an empty list for an empty one. Entries that are not
        // objects come back null from optJSONObject and are dropped, so the result can be shorter
        // than the array.
        if (jsonArray == null) return null;
        List<MassCircleModel> datas = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            MassCircleModel model = MassCircleModel.parseModel(jsonArray.optJSONObject(i));
            if (model != null) {
                datas.add(model);
            }
        }
        return datas;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor reads back.
        dest.writeString(this.adCoshowId);
        dest.writeString(this.adCoshowTitle);
        dest.writeString(this.adCoshowTxt);
        dest.writeInt(this.adCoshowType);
        dest.writeStringList(this.adCoshowImg);
        dest.writeString(this.adCoshowSubtime);
        dest.writeInt(this.adCoshowSate);
        dest.writeInt(this.adCoshowChoose);
        dest.writeStringList(this.adCoshowWecaht);
        dest.writeString(this.merchantId);
        dest.writeString(this.adStaffCode);
        dest.writeString(this.adCoshowEndime);
        dest.writeInt(this.adCoshowSend);
        dest.writeString(this.adMassContentfas);
        dest.writeStringList(this.adChooseLabel);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<MassCircleModel> CREATOR = new Creator<MassCircleModel>() {
        @Override
        public MassCircleModel createFromParcel(Parcel in) {
            return new MassCircleModel(in);
        }

        @Override
        public MassCircleModel[] newArray(int size) {
            return new MassCircleModel[size];
        }
    };
}
