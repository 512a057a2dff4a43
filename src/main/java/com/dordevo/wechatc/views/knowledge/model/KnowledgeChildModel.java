/*
 * Holds one knowledge entry that Gson reads from JSON and that travels between activities as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. isChecked is handled by neither, so any copy read back from a parcel starts unchecked.
 */
package com.dordevo.wechatc.views.knowledge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KnowledgeChildModel implements Parcelable {

    @SerializedName("ad_knowledge_id")
    public long id;
    @SerializedName("ad_categories_id")
    public long categoryId;
    @SerializedName("ad_knowledge_title")
    public String title;
    @SerializedName("ad_knowledge_content")
    public String content;
    @SerializedName("ad_knowledge_time")
    public String time;
    @SerializedName("ad_knowledge_state")
    public int state;
    //描述
    @SerializedName("ad_knowledge_description")
    public String description;
    @SerializedName("ad_knowledge_image")
    public String image;
    @SerializedName("ad_knowledge_sort")
    public int sort;

    /**
     * Selection state for the multi-select list. It is not written to the parcel, so an instance
     * rebuilt from an Intent always has it false.
     */
    public boolean isChecked;


    /**
     * Reads the fields in the order writeToParcel writes them: two longs, three strings, an int,
     * two strings, an int. A change on one side must be mirrored on the other, or every later
     * field is read out of step.
     */
    protected KnowledgeChildModel(Parcel in) {
        id = in.readLong();
        categoryId = in.readLong();
        title = in.readString();
        content = in.readString();
        time = in.readString();
        state = in.readInt();
        description = in.readString();
        image = in.readString();
        sort = in.readInt();
    }

    public static final Creator<KnowledgeChildModel> CREATOR = new Creator<KnowledgeChildModel>() {
        @Override
        public KnowledgeChildModel createFromParcel(Parcel in) {
            return new KnowledgeChildModel(in);
        }

        @Override
        public KnowledgeChildModel[] newArray(int size) {
            return new KnowledgeChildModel[size];
        }
    };

    public KnowledgeChildModel(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them back; isChecked is left
     * out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(categoryId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(time);
        dest.writeInt(state);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeInt(sort);
    }
}
