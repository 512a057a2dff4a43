/*
 * Turns a chat message's media into a saved customer resource while showing progress in a
 * full-screen dialog. The code first looks for the file in the local image or file cache and
 * downloads it if it is missing. It then uploads the file with QiNiuUploadUtils and records the
 * returned URL through ApiManager.updateCustomerResource. save2CustomerInfoResource stores the
 * wechat id, friend type, title and category id in fields that saveToServer reads only after the
 * asynchronous download and upload finish. The dialog switches between a spinning loading image
 * while the file is being located and a circular progress bar once uploading starts; every failure
 * path shows a toast and dismisses.
 */
package com.dordevo.wechatc.views.chat.saveresources;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.utils.cache.NetworkCacheUtils;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;
import com.dordevo.wechatc.widget.progress.CircleProgress;

/**
 * 进度提示框
 */
public class ProgressDialog extends AppCompatDialog {

    private String TAG = "ProgressDialog";

    private Context                mContext;
    private View                   mContentView;
    private CircleProgress         mProgressDownload;
    private ImageView              mIvLoading;                                   //加载图片
    private Handler                handler = new Handler(Looper.getMainLooper());
    /**
     * These four fields are set by save2CustomerInfoResource and read only later by saveToServer,
     * so they always hold the values from the most recent save call.
     */
    private int                    friendType;
    private String                 wechatId;
    private long                   categoryId;
    private String                 title;

    public ProgressDialog(Context context) {
        // Uses the FullThemeDialog style by default.
        this(context, R.style.FullThemeDialog);
    }

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // The layout is inflated without a parent, so the root's XML layout params are ignored and
        // the dialog window decides the size.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout_progress, null);
        mIvLoading = (ImageView) mContentView.findViewById(R.id.iv_loading);
        mProgressDownload = (CircleProgress) mContentView.findViewById(R.id.progress_download);
        setContentView(mContentView);

        // Makes the window behind the layout transparent, so only the indicators and the layout's
        // own background are drawn.
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
    }

    /**
     * 保存聊天资源到客户资源
     */
    public void save2CustomerInfoResource(MsgBean msgBean, int friendType, String wechatId, String title, long categoryId) {
        // These values are stored before anything starts because the upload finishes
        // asynchronously and saveToServer needs them at that point.
        this.friendType = friendType;
        this.wechatId = wechatId;
        this.title = title;
        this.categoryId = categoryId;

        // Shows the spinner before the cache lookup or download, which may take a while.
        show();

        // The message type picks the source URL and the cache to use. Types 2 and 3 use the image
        // cache and prefer hdUrl; type 10 uses url and types 12 and 13 use videoUrl, both through
        // the file cache. Any other value starts no work and leaves the spinner showing.
        switch (msgBean.ad_chatting_sate) {
            case 2:
            case 3:
                // hdUrl is non-empty only when SaveCustomerMediaResourceSupport confirmed a "_hd"
                // variant; otherwise the plain url is used.
                if (!TextUtils.isEmpty(msgBean.hdUrl)) {
                    checkFileExsitAndDowloadFile(msgBean.hdUrl, true);
                } else {
                    checkFileExsitAndDowloadFile(msgBean.url, true);
                }
                break;
            case 10:
                checkFileExsitAndDowloadFile(msgBean.url, false);
                break;
            case 12:
            case 13:
                checkFileExsitAndDowloadFile(msgBean.videoUrl, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        // Every show restarts in loading mode, so a reused dialog never opens with the previous
        // progress bar.
        super.show();
        showLoading();
    }

    @Override
    public void dismiss() {
        // Both indicators are reset before closing, so the next show starts from a spinner and a
        // zero bar.
        hideLoading();
        hideProgress();
        super.dismiss();
    }

    private void showLoading() {
        // The loading image and the progress bar are mutually exclusive: showLoading hides the bar
        // and showProgress hides the spinner.
        hideProgress();
        mIvLoading.setVisibility(View.VISIBLE);
        Utils.loadAnim(mIvLoading);
    }

    private void hideLoading() {
        mIvLoading.clearAnimation();
        mIvLoading.setVisibility(View.GONE);
    }

    private void showProgress(int progress) {
        hideLoading();
        mProgressDownload.setVisibility(View.VISIBLE);
        mProgressDownload.setProgress(progress);
    }

    private void hideProgress() {
        // Resets the bar to zero so a later showProgress does not briefly show the old value.
        mProgressDownload.setProgress(0f);
        mProgressDownload.setVisibility(View.GONE);
    }

    /**
     * 检测图片或者文件，看是否在本地存在，存在就上传，不存在就要下载了
     *
     * @param url 下载地址 除了区分高清 普通，还要区分图片 和文件
     */
    private void checkFileExsitAndDowloadFile(String url, boolean isImage) {
        // An empty cache path means the file is not cached yet; it is downloaded first, and the
        // cached path is then looked up again before uploading.
        if (isImage) {
            String imacePath = ImageLoaderUtils.INSTANCE.getImageCachePath(url);
            if (TextUtils.isEmpty(imacePath)) {
                ImageLoaderUtils.INSTANCE.downloadCacheImage(url, new NetworkCacheUtils.DownloadCallback() {
                    @Override
                    public void success(String url) {
                        final String imacePath = ImageLoaderUtils.INSTANCE.getImageCachePath(url);
                        // The upload is posted to the UI thread because uploadFile updates the
                        // progress view straight away.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadFile(imacePath);
                            }
                        });
                    }

                    @Override
                    public void failure(final String error) {
                        // On a failed download the error is shown and the dialog is closed; no
                        // upload is attempted.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(mContext, error);
                                dismiss();
                            }
                        });
                    }
                });
            } else {
                uploadFile(imacePath);
            }
        } else {
            // Non-image media follow the same steps as images but use the file cache.
            String filePath = ImageLoaderUtils.INSTANCE.getFileCachePath(url);
            if (TextUtils.isEmpty(filePath)) {
                ImageLoaderUtils.INSTANCE.downloadCacheFile(url, new NetworkCacheUtils.DownloadCallback() {
                    @Override
                    public void success(String url) {
                        final String filePath = ImageLoaderUtils.INSTANCE.getFileCachePath(url);

                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadFile(filePath);
                            }
                        });
                    }

                    @Override
                    public void failure(final String error) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(mContext, error);
                                dismiss();
                            }
                        });
                    }
                });
            } else {
                uploadFile(filePath);
            }
        }
    }

    /**
     * 上传资源到七牛，并保存该资源到服务器
     */
    private void uploadFile(String filePath) {
        // Switches from the spinner to the bar at 0 as soon as the upload begins.
        showProgress(0);
        QiNiuUploadUtils.getInstance().upload(filePath, new QiNiuUploadUtils.QiNiuUploadListener() {
            @Override
            public void success(String url, String key, final String fileSubfix) {
                // The upload is done, and the bar stays at 90 until the server replies to
                // saveToServer.
                showProgress(90);
                saveToServer(url, fileSubfix);
            }

            @Override
            public void failure(final String errorMsg) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(mContext, errorMsg);
                        dismiss();
                    }
                });
            }

            @Override
            public void progress(String key, final double percent) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // percent is scaled by 100 and truncated, then capped at 90 so the last
                        // tenth is left for the server save. For example, 0.42 gives 42, and 0.97
                        // gives 97, which is cut to 90.
                        int progressValue = (int) (percent * 100);
                        if (progressValue > 90) {
                            progressValue = 90;
                        }
                        showProgress(progressValue);
                    }
                });
            }
        });

    }

    /**
     * 保存到服务器 status 新增状态传0
     */
    private void saveToServer(String resourceUrl, String fileSubfix) {
        // The stored fields from save2CustomerInfoResource are sent together with the uploaded URL
        // and the file suffix reported by the uploader.
        ApiManager.updateCustomerResource(wechatId, friendType, categoryId, resourceUrl, 0, title, fileSubfix,
                new ApiManager.RequestCallBack() {
                    @Override
                    public void onUpdateCustomerResourceResult(final boolean isSuccess, final String errorMsg) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Fills the bar to 100, then dismisses, which resets it; the toast
                                // shows a fixed success message or the server's errorMsg.
                                showProgress(100);
                                dismiss();
                                ToastUtils.showShort(mContext, isSuccess ? "保存成功!" : errorMsg);
                            }
                        });
                    }
                });
    }
}
