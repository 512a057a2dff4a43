/*
 * Shows one picture at full screen width with a shared-element transition and reports whether the
 * user chose to send it. launch starts it for a result with request code 0 and passes the URL.
 * onCreate takes the bitmap from the image cache, and initImg sizes the view once it can change
 * the layout. Tapping the picture goes back, and the send label finishes with RESULT_OK and no
 * data.
 */
package com.dordevo.wechatc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;

public class PictureLargeActivity extends BaseBaseActivity implements View.OnClickListener {
    private String url;
    private ImageView iv_image_image;
    private TextView tv_image_send;
    private Bitmap src;

    //返回cencel取消，ok发送

    public static void launch(AppCompatActivity activity, View transitionView, String url) {
        // The transition name "image" must match the one set on iv_image_image in onCreate, or the
        // animation cannot pair the two views.
        Intent intent = new Intent(activity, PictureLargeActivity.class);
        intent.putExtra("url", url);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                transitionView,
                "image");
        ActivityCompat.startActivityForResult(activity, intent, 0, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        iv_image_image = (ImageView) findViewById(R.id.iv_image);
        tv_image_send = (TextView) findViewById(R.id.tv_image_send);

        url = intent.getStringExtra("url");
        // Read from the cache only; initImg reads its width and height, so a bitmap for this URL
        // must already be cached.
        src = ImageLoaderUtils.INSTANCE.getCacheImage(mContext, url);
        initImg();
        ViewCompat.setTransitionName(iv_image_image, "image");

        iv_image_image.setOnClickListener(this);
        tv_image_send.setOnClickListener(this);
    }

    private void initImg() {
        //测高，测宽，增宽，增高
        iv_image_image.post(new Runnable() {
            @Override
            public void run() {
                int bitmapWidth = src.getWidth();
                int bitmapHeight = src.getHeight();
                int targetWidth = getResources().getDisplayMetrics().widthPixels;
                int targetHeight = getResources().getDisplayMetrics().heightPixels;

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_image_image.getLayoutParams();
                layoutParams.width = targetWidth;
                // Keeps the aspect ratio with integer math: screen width 1080 and an 800x600
                // bitmap give height 810.
                layoutParams.height = targetWidth * bitmapHeight / bitmapWidth;

                int headLen = layoutParams.height - targetHeight;
                // A taller image starts at the top. A shorter one is centred: screen 1920 and
                // height 540 give topMargin 690.
                layoutParams.topMargin = headLen > 0 ? 0 : (targetHeight - layoutParams.height) / 2;

                iv_image_image.setLayoutParams(layoutParams);
                iv_image_image.setImageBitmap(src);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_image:
                // Goes back through onBackPressed without setting a result, so the caller sees
                // RESULT_CANCELED.
                onBackPressed();
                break;
            case R.id.tv_image_send:
                // No intent data is attached; only the result code tells the caller to send.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_picture_large;
    }

}
