package com.dordevo.mediaselector.media.permissions;

import android.app.Activity;

/**
 * Stands in for the media-picker library's permission helper. The app only creates it (and asks
 * for no permission through it), so it holds the activity and nothing more; no RxJava needed.
 */
public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }
}
