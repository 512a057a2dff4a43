package com.dordevo.wechatc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.utils.cache.NetworkCacheUtils;

/**
 * Full-screen avatar. The cached avatar shows at once; then the large version (the avatar url
 * with its last path segment replaced by "0") is fetched and replaces it. Tapping goes back.
 */
public class IconActivity extends BaseBaseActivity implements View.OnClickListener {

    private ImageView iv_icon;
    private String url;
    private volatile boolean imageShown;

    /**
     * The transition name "image" must match the one set on the image view in onCreate.
     */
    public static void launch(AppCompatActivity activity, View transitionView, String url) {
        Intent intent = new Intent(activity, IconActivity.class);
        intent.putExtra("url", url);
        ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView, "image").toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        ViewCompat.setTransitionName(iv_icon, "image");
        iv_icon.setOnClickListener(this);

        Bitmap cached = ImageLoaderUtils.INSTANCE.getNoDefualtCacheImage(url);
        if (cached != null) {
            imageShown = true;
            iv_icon.setImageBitmap(cached);
        } else {
            iv_icon.setImageBitmap(ImageLoaderUtils.INSTANCE.getDefualtRoundHeadImage(mContext));
        }
        if (TextUtils.isEmpty(url)) return;
        ImageLoaderUtils.INSTANCE.downloadCacheHdHeadImage(url, new NetworkCacheUtils.DownloadCallback() {
            @Override
            public void success(Bitmap b) {
                show(b);
            }

            @Override
            public void failure(String errorMsg) {
                // No large version: fall back to the avatar itself when nothing is shown yet.
                if (!imageShown) {
                    ImageLoaderUtils.INSTANCE.downloadCacheImage(url, new NetworkCacheUtils.DownloadCallback() {
                        @Override
                        public void success(Bitmap b) {
                            show(b);
                        }

                        @Override
                        public void failure(String errorMsg) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Download callbacks may come from a network thread.
     */
    private void show(final Bitmap bitmap) {
        if (bitmap == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                imageShown = true;
                iv_icon.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.screen_activity_icon;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_icon:
                onBackPressed();
                break;
        }
    }
}
