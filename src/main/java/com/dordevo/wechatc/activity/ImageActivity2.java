/*
 * Full-screen viewer for one cached image. launch starts it with a shared-element transition keyed
 * by the name "image", which onCreate assigns to the ImageView so the animation can match the
 * views. The url extra selects the bitmap from ImageLoaderUtils' cache, and initImg sizes the view
 * to the screen in a runnable posted on the view. Tapping the image goes back through
 * onBackPressed. The save button copies the cached file into a folder on external storage, adding
 * an extension sniffed from its first bytes, then registers the copy with MediaStore and the media
 * scanner.
 */
package com.dordevo.wechatc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageActivity2 extends BaseBaseActivity implements View.OnClickListener {

    private ImageView iv_image_image;
    private View tv_image_save;
    private String url;
    private Bitmap src;

    public static void launch(AppCompatActivity activity, View transitionView, String url){
        Intent intent = new Intent(activity,ImageActivity2.class);
        intent.putExtra("url",url);
        // The transition name "image" here must equal the one set in onCreate, or no shared view
        // is matched.
        ActivityCompat.startActivity(activity,intent,ActivityOptionsCompat.makeSceneTransitionAnimation(activity,transitionView,"image").toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        iv_image_image = (ImageView) findViewById(R.id.iv_image);
        tv_image_save = findViewById(R.id.tv_image_save);
        url = intent.getStringExtra("url");
        // src is read once here and reused later by initImg's runnable.
        src = ImageLoaderUtils.INSTANCE.getCacheImage(mContext,url);
        initImg();
        ViewCompat.setTransitionName(iv_image_image,"image");
        iv_image_image.setOnClickListener(this);
        tv_image_save.setOnClickListener(this);
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_image2;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initImg() {
        // Posting defers the sizing until the view has been attached to its window; the cast below
        // requires the ImageView's parent to be a RelativeLayout.
        iv_image_image.post(new Runnable() {
            @Override
            public void run() {
                int w = src.getWidth();
                int h = src.getHeight();
                int sw = getResources().getDisplayMetrics().widthPixels;
                int sh = getResources().getDisplayMetrics().heightPixels;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_image_image.getLayoutParams();
                layoutParams.width = sw;
                // Scales to screen width and keeps the aspect ratio. For example, on a 1080x1920
                // screen an 800x600 image gets height 1080*600/800 = 810 and topMargin (1920-810)/2 =
                // 555. An image taller than the screen gets margin 0.
                layoutParams.height = sw * h / w;
                layoutParams.topMargin = layoutParams.height - sh > 0 ? 0 : (sh - layoutParams.height) / 2;
                iv_image_image.setLayoutParams(layoutParams);
                iv_image_image.setImageBitmap(src);
            }
        });
    }

    private void saveImage(){
        String dirPath = Environment.getExternalStorageDirectory() + "/com.dordevo.wechatc/saveImage/";
        File dirFile = new File(dirPath);
        // A plain file sitting at the folder path would make mkdirs fail, so it is removed first.
        if(dirFile.isFile()){
            dirFile.delete();
        }
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File cacheFile = new File(ImageLoaderUtils.INSTANCE.getImageCachePath(url));
        String fileName = cacheFile.getName();
        // An extension is added only when the cached file name has none; a name like abc123 whose
        // header matches the JPEG signature becomes abc123.jpg.
        if(!cacheFile.getName().contains(".")){
            try {
                fileName += getPicType(new FileInputStream(cacheFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        dirPath += fileName;
        File file = new File(dirPath);
        Utils.copyFile(cacheFile,file);
        try {
            // Besides the copy in the app folder, this also inserts the image into MediaStore
            // under the title fileName.
            MediaStore.Images.Media.insertImage(getContentResolver(),file.getAbsolutePath(),fileName,null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        //通知相册更新
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        ToastUtils.showShort(mContext,"图片保存到 →存储/com.dordevo.wechatc/saveImage/" + fileName);
    }

    /**
     * Reads up to the first four bytes, closes the stream and matches their hex form against the
     * header signatures listed below. Anything unmatched gives .unknown, and a read error gives
     * null.
     */
    public String getPicType (FileInputStream fis) {
        //读取图片字节数组
        byte[] b = new byte[4];
        try {
            fis.read(b, 0, b.length);
            fis.close();
            String type = bytesToHexString(b).toUpperCase();
            if (type.contains("FFD8FF")) {
                return ".jpg";
            } else if (type.contains("89504E47")) {
                return ".png";
            } else if (type.contains("47494638")) {
                return ".gif";
            } else if (type.contains("424D")) {
                return ".bmp";
            }else {
                return ".unknown";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds lowercase hex with two digits per byte. Masking with 0xFF turns byte -1 into 255,
     * giving ff, and byte 5 gives 5, which is padded to 05. Four bytes therefore give eight
     * characters, and null or empty input returns null.
     */
    public String bytesToHexString (byte[] src) {
        StringBuilder builder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        String hv;
        for (byte aSrc : src) {
            // 以十六进制（基数 16）无符号整数形式返回一个整数参数的字符串表示形式
            hv = Integer.toHexString(aSrc & 0xFF);
            if (hv.length() < 2) {
                builder.append(0);
            }
            builder.append(hv);
        }
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_image:
                onBackPressed();
                break;
            case R.id.tv_image_save:
                saveImage();
                break;
        }
    }
}
