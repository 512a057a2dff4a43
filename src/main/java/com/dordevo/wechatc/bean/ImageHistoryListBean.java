/*
 * Wraps a list response of image history entries: an int errmsg, a succeed flag, msgTime and a
 * values list. Each ImageHistoryBean holds a name, a file name and a count, and can pass through
 * an Android Parcel. The outer list class is not Parcelable, so only the entries travel that way.
 */
package com.dordevo.wechatc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ImageHistoryListBean {

    /**
     * errmsg : 0
     * succeed : true
     * values : [{"addsendimg_name":"MyPhoto201705259983358846","fileName":"201705259983358846.jpg","count":6}]
     */

    private int errmsg;
    private boolean succeed;
    private String msgTime;
    /**
     * Null until setValues is called. getValues hands back the same list reference, not a copy.
     */
    private ArrayList<ImageHistoryBean> values;

    public void setErrmsg(int errmsg) {
        this.errmsg = errmsg;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public void setValues(ArrayList<ImageHistoryBean> values) {
        this.values = values;
    }

    public int getErrmsg() {
        return errmsg;
    }

    public boolean getSucceed() {
        return succeed;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public ArrayList<ImageHistoryBean> getValues() {
        return values;
    }

    /**
     * The only declared constructor is the protected one that takes a Parcel, so there is no
     * no-argument constructor. Code outside the package and its subclasses gets instances through
     * CREATOR.
     */
    public static class ImageHistoryBean implements Parcelable {
        /**
         * addsendimg_name : MyPhoto201705259983358846
         * fileName : 201705259983358846.jpg
         * count : 6
         */

        private String addsendimg_name;
        private String fileName;
        private int count;

        public void setAddsendimg_name(String addsendimg_name) {
            this.addsendimg_name = addsendimg_name;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getAddsendimg_name() {
            return addsendimg_name;
        }

        public int getCount() {
            return count;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Two strings, then an int. The Parcel constructor reads them in this same order, so
            // changing one side breaks the other.
            dest.writeString(this.addsendimg_name);
            dest.writeString(this.fileName);
            dest.writeInt(this.count);
        }

        protected ImageHistoryBean(Parcel in) {
            this.addsendimg_name = in.readString();
            this.fileName = in.readString();
            this.count = in.readInt();
        }

        /**
         * CREATOR is the static field Android reads to rebuild entries and arrays of entries from
         * a Parcel.
         */
        public static final Parcelable.Creator<ImageHistoryBean> CREATOR = new Parcelable.Creator<ImageHistoryBean>() {
            @Override
            public ImageHistoryBean createFromParcel(Parcel source) {
                return new ImageHistoryBean(source);
            }

            @Override
            public ImageHistoryBean[] newArray(int size) {
                return new ImageHistoryBean[size];
            }
        };
    }
}
