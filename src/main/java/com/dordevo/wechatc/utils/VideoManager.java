/*
 * Delegates to VideoHandler.setBitmap with refresh fixed to true, so the bitmap cache is never
 * read on this route.
 */
package com.dordevo.wechatc.utils;

import android.app.Activity;
import android.widget.ImageView;

public class VideoManager {

    public void setBitmap(Activity activity, String url, String fileName, ImageView imageView, double maxWidthPixels, double maxHeightPixels){
        VideoHandler.setBitmap(activity,url,fileName,imageView,true,maxWidthPixels,maxHeightPixels);
    }

}
