package com.dordevo.wheelview.interfaces;

/**
 * An item of an options picker wheel: the wheel shows getPickerViewText().
 */
public interface IPickerViewData {
    String getPickerViewText();
}
