/*
 * Holds one knowledge library item with its category, staff, merchant and content fields as public
 * members, and passes through an Android Parcel. writeToParcel and the protected Parcel
 * constructor follow one order that differs from the declaration order: the three ints first, then
 * twelve strings.
 */
package com.dordevo.wechatc.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class KnowledgeLibBean implements Parcelable{

	public String ad_categories_id;
	public String ad_staff_code;
	public String merchant_id;
	public int ad_categories_type;
	public String ad_categories_type_name;
	public String ad_staff_name;
	public String ad_knowledge_description;
	public String ad_knowledge_image;
	public int ad_knowledge_id;
	public String ad_knowledge_name;
	public int ad_knowledge_state;
	public String ad_knowledge_title;
	public String ad_knowledge_content;
	public String ad_knowledge_time;
	/**
	 * fileName is written to the Parcel along with the other fields, so a local file name set on
	 * one side survives the trip.
	 */
	public String fileName; // 本地文件名称

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor must mirror this write order, not the declaration order above. A
		// new field must be added at the same position in both.
		dest.writeInt(this.ad_knowledge_id);
		dest.writeInt(this.ad_knowledge_state);
		dest.writeInt(this.ad_categories_type);
		dest.writeString(this.ad_knowledge_title);
		dest.writeString(this.ad_knowledge_content);
		dest.writeString(this.ad_knowledge_time);
		dest.writeString(this.ad_categories_id);
		dest.writeString(this.ad_staff_code);
		dest.writeString(this.merchant_id);
		dest.writeString(this.ad_categories_type_name);
		dest.writeString(this.ad_staff_name);
		dest.writeString(this.ad_knowledge_description);
		dest.writeString(this.ad_knowledge_image);
		dest.writeString(this.ad_knowledge_name);
		dest.writeString(this.fileName);
	}

	public KnowledgeLibBean() {
	}

	protected KnowledgeLibBean(Parcel in) {
		this.ad_knowledge_id = in.readInt();
		this.ad_knowledge_state = in.readInt();
		this.ad_categories_type = in.readInt();
		this.ad_knowledge_title = in.readString();
		this.ad_knowledge_content = in.readString();
		this.ad_knowledge_time = in.readString();
		this.ad_categories_id = in.readString();
		this.ad_staff_code = in.readString();
		this.merchant_id = in.readString();
		this.ad_categories_type_name = in.readString();
		this.ad_staff_name = in.readString();
		this.ad_knowledge_description = in.readString();
		this.ad_knowledge_image = in.readString();
		this.ad_knowledge_name = in.readString();
		this.fileName = in.readString();
	}

	/**
	 * Android finds this CREATOR field to rebuild items and arrays of items from a Parcel.
	 */
	public static final Parcelable.Creator<KnowledgeLibBean> CREATOR = new Parcelable.Creator<KnowledgeLibBean>() {
		@Override
		public KnowledgeLibBean createFromParcel(Parcel source) {
			return new KnowledgeLibBean(source);
		}

		@Override
		public KnowledgeLibBean[] newArray(int size) {
			return new KnowledgeLibBean[size];
		}
	};
}
