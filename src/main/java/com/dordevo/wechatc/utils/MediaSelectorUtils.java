package com.dordevo.wechatc.utils;

import android.app.Activity;

import com.dordevo.mediaselector.media.PictureSelectionModel;
import com.dordevo.mediaselector.media.PictureSelector;
import com.dordevo.mediaselector.media.config.PictureMimeType;
import com.dordevo.mediaselector.media.entity.LocalMedia;
import com.dordevo.wechatc.R;

import java.util.List;

public class MediaSelectorUtils {

    /**
     * 只单选图片
     */
    public static void selectSimpleImage(Activity self, int requestCode, List<LocalMedia> selectMedias) {
        //跳转--打开相册
        PictureSelector.create(self)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureSelectionModel.SINGLE)// 单选
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .imageFormat(".png")// 拍照保存图片格式后缀
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .isGif(true)// 是否显示gif图片 true or false
                .selectionMedia(selectMedias)// 是否传入已选图片 List
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .imageSelectSize(1024 * 1024 * 5)
                .forResult(requestCode);//结果回调onActivityResult code
    }

    /**
     * 多选
     */
    public static void selectMultipleImage(Activity self, int mediaCount, int requestCode, List<LocalMedia> selectMedias) {
        //跳转--打开相册
        PictureSelector.create(self)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                .maxSelectNum(mediaCount)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureSelectionModel.MULTIPLE)// 多选
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .imageFormat(".png")// 拍照保存图片格式后缀
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .isGif(true)// 是否显示gif图片 true or false
                .selectionMedia(selectMedias)// 是否传入已选图片 List
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .imageSelectSize(1024 * 1024 * 5)
                .forResult(requestCode);//结果回调onActivityResult code
    }

    /**
     * 视频
     */
    public static void selectSimpleVideo(Activity self, int maxTime, long maxSize, int requestCode, List<LocalMedia> selectMedias) {
        PictureSelector.create(self)
                .openGallery(PictureMimeType.ofVideo())
                .selectionMode(PictureSelectionModel.SINGLE)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(true)
                .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .selectionMedia(selectMedias)// 是否传入已选图片 List
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .recordVideoSecond(maxTime)
                .recordVideoSize(maxSize)
                .videoSelectSize(maxSize)
                .videoSelectDuration(maxTime)
                .forResult(requestCode);
    }
}
