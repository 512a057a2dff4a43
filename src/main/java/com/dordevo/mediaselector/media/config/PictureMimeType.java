package com.dordevo.mediaselector.media.config;

/**
 * Kinds of media the picker offers. Stands in for the media-picker library's class of the same
 * name (only the members the app calls).
 */
public final class PictureMimeType {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    public static int ofVideo() {
        return TYPE_VIDEO;
    }
}
