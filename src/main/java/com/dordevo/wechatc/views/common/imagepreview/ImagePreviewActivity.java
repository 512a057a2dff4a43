/*
 * Shows a full-screen preview of an image already in Glide's cache for the URL in the launching
 * intent, and lets the user save a copy of it to external storage. The overridden hooks split the
 * setup. initParams reads the "url" extra; initView binds the views; initData finds the cached
 * file, sizes the image view to the screen and shows the save button only when the file exists;
 * initListener wires the clicks. initData relies on url and the views being set first. Tapping the
 * image closes the screen; tapping save copies the cached file into a fixed folder, adds an
 * extension sniffed from the file's header bytes when needed, and registers the copy with the
 * media store.
 */
package com.dordevo.wechatc.views.common.imagepreview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.image.GlideUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImagePreviewActivity extends BaseActivity1 implements View.OnClickListener {

    private ImageView mIvImage;
    private TextView mTvSave;
    /**
     * Stays null when the intent carries no "url" extra.
     */
    private String url;
    /**
     * The cached copy found in initData; saveImage reads it, and the save button is only visible
     * when it exists.
     */
    private File file;

    @Override
    protected void initParams() {
        if (getIntent() != null) url = getIntent().getStringExtra("url");
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_image_preview;
    }

    @Override
    protected void initView() {
        mIvImage = (ImageView) findViewById(R.id.iv_image);
        mTvSave = (TextView) findViewById(R.id.tv_save);
    }

    @Override
    protected void initData() {
        // This screen only ever shows this local copy; when it is absent, the error drawable is
        // shown and saving is hidden.
        file = GlideUtils.getCacheFile(mContext, url);
        LogUtils.et(TAG, file);
        if (file != null && file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
            // measuring a large image is cheap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvImage.getLayoutParams();
            // The width fills the screen and the height keeps the aspect ratio: a 1000x500 image
            // on a 1080-wide screen gets 1080*500/1000 = 540; multiplying before dividing keeps
            // integer precision.
            params.width = screenWidth;
            params.height = params.width * outHeight / outWidth;
            // An image taller than the screen gets no top margin. A shorter one is centred, so 540
            // on a 1920 screen gives 690.
            params.topMargin = params.height - screenHeight > 0 ? 0 : (screenHeight - params.height) / 2;
            mIvImage.setLayoutParams(params);

            // Layout params are set before loading, so Glide draws into the already-sized view.
            GlideUtils.loadImage(mContext, file, mIvImage);
            mTvSave.setVisibility(View.VISIBLE);
        } else {
            mIvImage.setImageResource(R.drawable.rc_image_error);
            mTvSave.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        mTvSave.setOnClickListener(this);
        mIvImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_image:
                // Closes the preview the same way the back key does.
                onBackPressed();
                break;
            case R.id.tv_save:
                saveImage();
                break;
        }
    }

    private void saveImage() {
        // A fixed folder under the external storage root; every saved image goes there.
        String path = Environment.getExternalStorageDirectory().toString() + "/com.dordevo.wechatc/saveImage/";
        File appDir = new File(path);
        // If something that is not a directory occupies the path, it is deleted and the folder is
        // recreated.
        if (!appDir.exists()) {
            appDir.mkdirs();
        } else if (!appDir.isDirectory()) {
            appDir.delete();
            appDir.mkdirs();
        }
        // The file name is what follows the last '/', so ".../img/abc123" gives "abc123"; with no
        // '/', lastIndexOf returns -1 and the whole URL is used.
        String name = url.substring(url.lastIndexOf("/") + 1);
        File cacheFile = this.file;
        // The test looks at the cached file's name, not at the URL-derived name; an extension is
        // added only when the cache name has no dot.
        if (!cacheFile.getName().contains(".")) {
            try {
                name += getPicType(new FileInputStream(cacheFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        File file = new File(appDir, name);
        Utils.copyFile(cacheFile, file);
        try {
            // Adds a gallery entry for the copy; a FileNotFoundException is only logged, and the
            // toast below still shows.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ToastUtils.showLong(mContext, "图片保存到 →存储/com.dordevo.wechatc/saveImage/" + name);
        // Asks the media scanner to index the new file so it shows up without a rescan.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Reads up to four header bytes, closes the stream, and checks the signatures in order; the
     * first match wins. It returns ".unknown" when none matches and null when reading throws.
     */
    public String getPicType(FileInputStream fis) {//获取文件类型
        byte[] b = new byte[4];
        try {
            fis.read(b, 0, b.length);
            fis.close();
            // Upper-cased because bytesToHexString emits lowercase digits from
            // Integer.toHexString.
            String fileCodeUC = bytesToHexString(b).toUpperCase();
            if (fileCodeUC.contains("FFD8FF")) {//jpg文件头为 FF D8 FF
                return ".jpg";
            }
            if (fileCodeUC.contains("89504E47")) {//png文件头为 89 50 4E 47，后三个字节为ASCII码的PNG
                return ".png";
            }
            if (fileCodeUC.contains("47494638")) {//gif文件头为 47 49 46 38，对应ASCII码的GIF8
                return ".gif";
            }
            if (fileCodeUC.contains("424D")) {//bmp文件头为 42 4D，对应ASCII码的BM
                return ".bmp";
            }
            return ".unknown";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns each byte into two hex digits, zero-padded, so 0x0A gives "0a"; null or empty input
     * returns null.
     */
    public String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte b : src) {
            // The mask stops sign extension: byte -1 becomes 255 ("ff") instead of "ffffffff".
            int v = b & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * v is paired with the shared-element name "image", so the preview's image view needs that
     * transition name for the animation to match.
     */
    public static void launch(Activity ac, View v, String url) {
        Intent intent = new Intent(ac, ImagePreviewActivity.class);
        intent.putExtra("url", url);
        ActivityCompat.startActivity(ac, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(ac, v, "image").toBundle());
    }
}
