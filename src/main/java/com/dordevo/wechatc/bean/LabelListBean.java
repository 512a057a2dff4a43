/*
 * Wraps a response list of labels. Each LabelBean carries label ids, names, a time, a merchant id,
 * an ad_choose int and a client-side isChecked flag, and can pass through an Android Parcel.
 */
package com.dordevo.wechatc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 已设置的标签信息
 * */
public class LabelListBean {

	public boolean succeed;
	public String msgTime;
	public String errmsg;
	public ArrayList<LabelBean> values;

	public static class LabelBean implements Parcelable {

		public int ad_label_info_id;
		public String ad_label_info_name;
		public String ad_label_id;
		public String ad_label_time;
		public String merchant_id;
		public String ad_label_name;
		/**
		 * ad_choose and isChecked are separate fields, and nothing in this class copies one to the
		 * other.
		 */
		public int ad_choose; // 1-此标签被选中
		/** 客户端使用, 是否被选中 */
		public boolean isChecked;

		@Override
		public int describeContents() {
			return 0;
		}

		public LabelBean() {
		}

		public LabelBean(Parcel in) {
			this.ad_label_info_id = in.readInt();
			this.ad_label_info_name = in.readString();
			this.ad_label_id = in.readString();
			this.ad_label_time = in.readString();
			this.merchant_id = in.readString();
			this.ad_label_name = in.readString();
			this.ad_choose = in.readInt();
			// isChecked travels as a single byte. It is written as 1 or 0 and read back as true
			// for any nonzero byte.
			this.isChecked = in.readByte() != 0;
		}

		public static final Creator<LabelBean> CREATOR = new Creator<LabelBean>() {
			@Override
			public LabelBean createFromParcel(Parcel source) {
				return new LabelBean(source);
			}

			@Override
			public LabelBean[] newArray(int size) {
				return new LabelBean[size];
			}
		};

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This write order must match the public Parcel constructor above, which reads an int,
			// five strings, an int, then the byte.
			dest.writeInt(this.ad_label_info_id);
			dest.writeString(this.ad_label_info_name);
			dest.writeString(this.ad_label_id);
			dest.writeString(this.ad_label_time);
			dest.writeString(this.merchant_id);
			dest.writeString(this.ad_label_name);
			dest.writeInt(this.ad_choose);
			dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
		}
	}
}
