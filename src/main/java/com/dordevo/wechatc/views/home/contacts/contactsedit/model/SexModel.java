/*
 * A key/value pair for a picker wheel, which shows the value, not the key, as its text.
 */
package com.dordevo.wechatc.views.home.contacts.contactsedit.model;

import com.dordevo.wheelview.interfaces.IPickerViewData;

public class SexModel implements IPickerViewData {
    public String key;
    public String value;
    @Override
    public String getPickerViewText() {
        return value;
    }
}
