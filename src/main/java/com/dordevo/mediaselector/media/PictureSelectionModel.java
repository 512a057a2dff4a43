package com.dordevo.mediaselector.media;

import android.content.Intent;

import com.dordevo.mediaselector.media.config.PictureMimeType;
import com.dordevo.mediaselector.media.entity.LocalMedia;

import java.util.List;

/**
 * Options of one pick. The system picker draws its own screen, so the look options (theme, span
 * count, preview, zoom, gif, glide size, preselection, compression mode) are accepted and have no
 * effect; counts, sizes, duration and the camera take effect in PictureSelectorActivity.
 */
public class PictureSelectionModel {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    private final PictureSelector selector;
    private final int mimeType;
    private int maxSelectNum = 9;
    private int minSelectNum = 0;
    private int selectionMode = MULTIPLE;
    private boolean isCamera = true;
    private String imageFormat = ".jpg";
    private long imageSelectSize;
    private long videoSelectSize;
    private int videoSelectDuration;
    private int recordVideoSecond;
    private long recordVideoSize;

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    /**
     * 1 single, 2 multiple.
     */
    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean enable) {
        return this;
    }

    /**
     * Offers the camera beside the gallery.
     */
    public PictureSelectionModel isCamera(boolean isCamera) {
        this.isCamera = isCamera;
        return this;
    }

    /**
     * Suffix of the photo taken with the camera, e.g. ".png".
     */
    public PictureSelectionModel imageFormat(String suffix) {
        this.imageFormat = suffix;
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel sizeMultiplier(float sizeMultiplier) {
        return this;
    }

    /**
     * The system camera stores its shot through the media store, so the path is not used.
     */
    public PictureSelectionModel setOutputCameraPath(String outputCameraPath) {
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean previewEggs) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean synOrAsy) {
        return this;
    }

    /**
     * Largest picture accepted, in bytes (0: no limit).
     */
    public PictureSelectionModel imageSelectSize(long size) {
        this.imageSelectSize = size;
        return this;
    }

    /**
     * Longest video the camera records, in seconds (0: no limit).
     */
    public PictureSelectionModel recordVideoSecond(int second) {
        this.recordVideoSecond = second;
        return this;
    }

    /**
     * Largest video the camera records, in bytes (0: no limit).
     */
    public PictureSelectionModel recordVideoSize(long size) {
        this.recordVideoSize = size;
        return this;
    }

    /**
     * Largest video accepted, in bytes (0: no limit).
     */
    public PictureSelectionModel videoSelectSize(long size) {
        this.videoSelectSize = size;
        return this;
    }

    /**
     * Longest video accepted, in seconds (0: no limit).
     */
    public PictureSelectionModel videoSelectDuration(int second) {
        this.videoSelectDuration = second;
        return this;
    }

    /**
     * Starts the pick; the result reaches the activity's onActivityResult under requestCode.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(selector.activity, PictureSelectorActivity.class);
        intent.putExtra(PictureSelectorActivity.EXTRA_MIME_TYPE, mimeType);
        intent.putExtra(PictureSelectorActivity.EXTRA_MAX_NUM, selectionMode == SINGLE ? 1 : Math.max(1, maxSelectNum));
        intent.putExtra(PictureSelectorActivity.EXTRA_MIN_NUM, minSelectNum);
        intent.putExtra(PictureSelectorActivity.EXTRA_CAMERA, isCamera);
        intent.putExtra(PictureSelectorActivity.EXTRA_IMAGE_FORMAT, imageFormat);
        intent.putExtra(PictureSelectorActivity.EXTRA_MAX_SIZE, mimeType == PictureMimeType.TYPE_VIDEO ? videoSelectSize : imageSelectSize);
        intent.putExtra(PictureSelectorActivity.EXTRA_MAX_DURATION, videoSelectDuration);
        intent.putExtra(PictureSelectorActivity.EXTRA_RECORD_SECOND, recordVideoSecond);
        intent.putExtra(PictureSelectorActivity.EXTRA_RECORD_SIZE, recordVideoSize);
        selector.activity.startActivityForResult(intent, requestCode);
    }
}
