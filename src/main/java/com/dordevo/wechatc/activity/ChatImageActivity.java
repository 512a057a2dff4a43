package com.dordevo.wechatc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.common.IntentAction;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.DiskCacheUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.utils.cache.NetworkCacheUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.dordevo.wechatc.utils.http.callback.BaseCallback;
import com.dordevo.wechatc.views.common.message.TaskType;

import java.io.File;

import io.rong.imlib.RongIMClient;
import okhttp3.Call;
import okhttp3.Response;

/**
 * Full-screen chat image. A remote image that may have an original ("HD", stored under the image
 * url + "_hd") gets a "查看原图" button: the original is downloaded when it is on the server;
 * otherwise the operating phone can be asked to upload it (TaskType.uploadHdImage), after which
 * the url is checked again until it appears. Tapping the image goes back.
 */
public class ChatImageActivity extends BaseBaseActivity implements View.OnClickListener {

    private static final int MSG_CHECK_HD = 1;
    /**
     * After the upload task is sent the original is looked for every CHECK_INTERVAL ms, at most
     * MAX_CHECK_COUNT times. A success broadcast from the phone checks at once.
     */
    private static final int CHECK_INTERVAL = 5000;
    private static final int MAX_CHECK_COUNT = 12;

    private ImageView iv_image;
    private TextView tv_image_hd;

    private String path;
    private FriendInfoBean friendInfo;
    /**
     * Url of the original, or null when this image has none to offer.
     */
    private String hdUrl;
    private boolean hdShown;
    private boolean hdLoading;
    private String hdTaskId;
    private int checkCount;
    private HdImageReceiver receiver;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CHECK_HD) {
                checkHd(false);
            }
        }
    };

    /**
     * The transition name "image" must match the one set on the image view in onCreate.
     *
     * @param path           local file path or url of the image
     * @param canViewHdImage whether the message has an original to ask for
     * @param friendInfo     the customer of the chat, whose operating phone uploads the original;
     *                       may be null
     */
    public static void launch(AppCompatActivity activity, View transitionView, String path, boolean canViewHdImage, FriendInfoBean friendInfo) {
        Intent intent = new Intent(activity, ChatImageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("canViewHdImage", canViewHdImage);
        intent.putExtra("friendInfo", friendInfo);
        ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView, "image").toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        friendInfo = intent.getParcelableExtra("friendInfo");
        boolean canViewHdImage = intent.getBooleanExtra("canViewHdImage", false);

        iv_image = (ImageView) findViewById(R.id.iv_image);
        tv_image_hd = (TextView) findViewById(R.id.tv_image_hd);
        ViewCompat.setTransitionName(iv_image, "image");
        iv_image.setOnClickListener(this);
        tv_image_hd.setOnClickListener(this);

        // Only a remote image has an original on the server; a local file is already the original.
        if (canViewHdImage && isRemote(path)) {
            hdUrl = path + ObjectsUtils.HD;
        }
        Bitmap hd = hdUrl == null ? null : ImageLoaderUtils.INSTANCE.getNoDefualtCacheImage(hdUrl);
        if (hd != null) {
            showHd(hd);
        } else {
            showImage();
            tv_image_hd.setVisibility(hdUrl == null ? View.GONE : View.VISIBLE);
        }

        receiver = new HdImageReceiver();
        IntentFilter filter = new IntentFilter(IntentAction.ACTION_UPLOAD_HD_IMAGE.action);
        // From API 33 a runtime receiver must say whether it is exported; the result comes from
        // this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.screen_activity_chat_image;
    }

    private static boolean isRemote(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /**
     * Cache first, then the local file, then a download of the url.
     */
    private void showImage() {
        Bitmap bitmap = ImageLoaderUtils.INSTANCE.getNoDefualtCacheImage(path);
        if (bitmap != null) {
            iv_image.setImageBitmap(bitmap);
            return;
        }
        if (!TextUtils.isEmpty(path) && !isRemote(path) && new File(path).isFile()) {
            bitmap = decodeFile(path);
        }
        if (bitmap != null) {
            iv_image.setImageBitmap(bitmap);
            return;
        }
        iv_image.setImageBitmap(ImageLoaderUtils.INSTANCE.getDefualtImage(mContext));
        if (isRemote(path)) {
            ImageLoaderUtils.INSTANCE.downloadCacheImage(path, new NetworkCacheUtils.DownloadCallback() {
                @Override
                public void success(final Bitmap b) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An original shown meanwhile is not replaced by the smaller image.
                            if (!hdShown && !isFinishing()) iv_image.setImageBitmap(b);
                        }
                    });
                }

                @Override
                public void failure(final String errorMsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) ToastUtils.showShort(mContext, errorMsg);
                        }
                    });
                }
            });
        }
    }

    /**
     * Decodes a local picture scaled down to about the screen size.
     */
    private Bitmap decodeFile(String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int sample = 1;
        while (options.outWidth / (sample * 2) >= dm.widthPixels && options.outHeight / (sample * 2) >= dm.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file, options);
    }

    private void showHd(Bitmap bitmap) {
        hdShown = true;
        hdLoading = false;
        handler.removeMessages(MSG_CHECK_HD);
        iv_image.setImageBitmap(bitmap);
        tv_image_hd.setVisibility(View.GONE);
    }

    private void resetHdButton() {
        hdLoading = false;
        tv_image_hd.setText(R.string.screen_view_original);
    }

    /**
     * Downloads the original. A missing original leads, on a user tap, to the offer to have the
     * phone upload it; during the wait after that offer it schedules the next check.
     *
     * @param byUser true for the button tap, false for the checks after the upload task
     */
    private void checkHd(final boolean byUser) {
        if (hdUrl == null || hdShown || isFinishing()) return;
        HttpUtils.getInstance().donwload(hdUrl, new BaseCallback() {
            @Override
            public void sucess(Call call, Response response) {
                Bitmap bitmap = null;
                final boolean found = response.code() == NetUtils.CODE_OK;
                if (found && DiskCacheUtils.INSTANCE.addCache(hdUrl, response.body().byteStream(), DiskCacheUtils.DiskCacheType.IMAGE)) {
                    bitmap = DiskCacheUtils.INSTANCE.getImageCache(hdUrl);
                } else {
                    response.close();
                }
                final Bitmap result = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        if (result != null) {
                            showHd(result);
                        } else if (found) {
                            resetHdButton();
                            ToastUtils.showShort(mContext, "原图加载失败");
                        } else if (byUser) {
                            hdMissing();
                        } else {
                            scheduleCheck();
                        }
                    }
                });
            }

            @Override
            public void failure(final String content) {
                onCheckError(byUser, content);
            }

            @Override
            public void error(Exception e) {
                onCheckError(byUser, "服务器异常!");
            }
        });
    }

    private void onCheckError(final boolean byUser, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                if (byUser) {
                    resetHdButton();
                    ToastUtils.showShort(mContext, message);
                } else {
                    scheduleCheck();
                }
            }
        });
    }

    private void scheduleCheck() {
        if (++checkCount > MAX_CHECK_COUNT) {
            resetHdButton();
            ToastUtils.showShort(mContext, "获取原图超时,请稍后再试");
            return;
        }
        handler.sendEmptyMessageDelayed(MSG_CHECK_HD, CHECK_INTERVAL);
    }

    /**
     * The original is not on the server yet. Only the operating phone of a known customer can
     * upload it.
     */
    private void hdMissing() {
        resetHdButton();
        if (friendInfo == null || TextUtils.isEmpty(friendInfo.ad_original_nober)) {
            ToastUtils.showShort(mContext, "原图不存在");
            return;
        }
        new AlertDialog.Builder(this).setTitle("该原图还未上传").setMessage("发起上传原图的任务?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestHdUpload();
                    }
                }).show();
    }

    /**
     * Sends the upload task to the customer's operating phone. Its content is the image key with
     * the "_hd" suffix, the form the phone uploads the original under (as "_video" for videos).
     */
    private void requestHdUpload() {
        hdLoading = true;
        tv_image_hd.setText(R.string.screen_original_loading);
        String key = path.substring(path.lastIndexOf("/") + 1) + ObjectsUtils.HD;
        hdTaskId = ObjectsUtils.generateTaskId();
        checkCount = 0;
        ObjectsUtils.generateTask(friendInfo.ad_original_nober, friendInfo.fullId, TaskType.uploadHdImage, hdTaskId,
                null, 0, key, null, friendInfo.ad_friend_wenober, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) return;
                                hdTaskId = null;
                                resetHdButton();
                                ToastUtils.showShort(mContext, "发送任务失败");
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Integer messageId) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) return;
                                ToastUtils.showShort(mContext, "上传原图任务已下发");
                                handler.removeMessages(MSG_CHECK_HD);
                                handler.sendEmptyMessageDelayed(MSG_CHECK_HD, CHECK_INTERVAL);
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_image:
                onBackPressed();
                break;
            case R.id.tv_image_hd:
                if (hdLoading) return;
                hdLoading = true;
                tv_image_hd.setText(R.string.screen_original_loading);
                checkHd(true);
                break;
        }
    }

    /**
     * Result of the upload task from the operating phone: taskType 0 running, 1 uploaded, 2 failed.
     */
    private class HdImageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            TaskExecStatusBean bean = intent.getParcelableExtra("TaskExecStatusBean");
            if (bean == null || hdTaskId == null || !TextUtils.equals(bean.taskId, hdTaskId) || hdShown) return;
            switch (bean.taskType) {
                case 1:
                    handler.removeMessages(MSG_CHECK_HD);
                    checkHd(false);
                    break;
                case 2:
                    handler.removeMessages(MSG_CHECK_HD);
                    hdTaskId = null;
                    resetHdButton();
                    ToastUtils.showShort(mContext, TextUtils.isEmpty(bean.content) ? "获取原图失败" : bean.content);
                    break;
            }
        }
    }
}
