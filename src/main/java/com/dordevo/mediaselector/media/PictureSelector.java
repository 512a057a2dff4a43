package com.dordevo.mediaselector.media;

import android.app.Activity;
import android.content.Intent;

import com.dordevo.mediaselector.media.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the media picker: create(activity).openGallery(type)...forResult(code), then
 * obtainMultipleResult(data) in onActivityResult. Stands in for the media-picker library of the
 * same name; the picking is done by the system's own picker (see PictureSelectorActivity).
 */
public final class PictureSelector {
    static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * @param mimeType PictureMimeType.ofImage() or ofVideo()
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    /**
     * The picked items of a RESULT_OK result, never null (empty for a foreign or missing intent).
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = null;
        if (data != null) {
            result = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        }
        return result != null ? result : new ArrayList<LocalMedia>();
    }
}
