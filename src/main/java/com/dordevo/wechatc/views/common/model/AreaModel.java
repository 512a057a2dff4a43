/*
 * Area node for a wheel picker that holds a code, a display name, its parent's code and a nested
 * list of child areas. It can be passed between Android components as a Parcel or through Java
 * serialization, and the picker shows the name as each item's text.
 */
package com.dordevo.wechatc.views.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordevo.wheelview.interfaces.IPickerViewData;

import java.io.Serializable;
import java.util.List;

public class AreaModel implements IPickerViewData , Parcelable, Serializable{

    public long code;
    public String name;
    public long parentCode;
    public List<AreaModel> children;

    @Override
    public String getPickerViewText() {
        return name;
    }

    public AreaModel() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; changing one order
     * without the other garbles the rebuilt object.
     */
    protected AreaModel(Parcel in) {
        code = in.readLong();
        name = in.readString();
        parentCode = in.readLong();
        // Children are rebuilt through CREATOR, which calls this constructor again, so the whole
        // subtree travels in one parcel.
        children = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(code);
        dest.writeString(name);
        dest.writeLong(parentCode);
        dest.writeTypedList(children);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AreaModel> CREATOR = new Creator<AreaModel>() {
        @Override
        public AreaModel createFromParcel(Parcel in) {
            return new AreaModel(in);
        }

        @Override
        public AreaModel[] newArray(int size) {
            return new AreaModel[size];
        }
    };
}
