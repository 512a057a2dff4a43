/*
 * Downloads a chat or moments media file while a dialog shows progress, then copies the file into
 * a public image or video folder and announces it to the media scanner. saveMsgMediaResource and
 * saveCicleMediaResource show the dialog and call downloadFile. downloadFile's callback writes the
 * response body into the app's local image or video folder and posts every view change through
 * ThreadUtils.runOnUiThread. On success, save2LocalImage or save2LocalVideo copies the file out,
 * shows a toast and dismisses the dialog; each failure branch also toasts and dismisses.
 */
package com.dordevo.wechatc.views.chat.msgoperation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.FileTypeUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SDCardUtils;
import com.dordevo.wechatc.utils.app.StringUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.dordevo.wechatc.utils.http.callback.BaseCallback;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;
import com.dordevo.wechatc.widget.progress.CircleProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @desc 文件下载进度dialog
 */
public class MediaResourceSaveDialog extends AppCompatDialog {
    /**
     * Log tag passed to LogUtils.et for the local path and the byte counts of a download.
     */
    private String TAG = "MediaResourceSaveDialog";
    private Context mContext;
    private View mContentView;
    /**
     * The loading image and the progress ring share one spot; showLoading and showProgress each
     * hide the other before showing themselves.
     */
    private ImageView mIvLoading;
    private CircleProgress mProgressDownload;

    /**
     * The content view is built at construction, so the views exist before a save call shows the
     * dialog.
     */
    public MediaResourceSaveDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public MediaResourceSaveDialog(Context context) {
        this(context, R.style.FullThemeDialog);
    }

    private void initView(Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout_chat_mesage_operation, null);
        mIvLoading = (ImageView) mContentView.findViewById(R.id.iv_loading);
        mProgressDownload = (CircleProgress) mContentView.findViewById(R.id.progress_download);
        setContentView(mContentView);
        // Clears the decor background, so only the layout's own views appear over the screen.
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
    }

    /**
     * 保存聊天记录的媒体
     */
    public void saveMsgMediaResource(MsgBean message) {
        // The dialog opens with the ring at 0 before the request starts and stays there until the
        // first chunk arrives.
        show();
        showProgress(0);
        String name;
        // ad_chatting_sate picks the media kind: 2 and 3 download as images and 12 and 13 as
        // videos; other values start no download.
        switch (message.ad_chatting_sate) {
            case 2:
            case 3:
                name = message.ad_chatting_content;
                // When the message has a url, the MD5 of that url replaces the content as both the
                // download key and the local name.
                if (!TextUtils.isEmpty(message.url)) {
                    //网络图片保存名称为url值的MD5值
                    name = Utils.getMD5(message.url);
                }
                // Images fetch URL_QINIU_DOMAIN plus the name, and isImg true routes the result to
                // save2LocalImage.
                downloadFile(QiNiuUploadUtils.URL_QINIU_DOMAIN + name, name, true);
                break;
            case 12:
            case 13:
                name = message.ad_chatting_content;
                // Videos fetch the key with _video appended but keep the bare content as the local
                // name, e.g. content abc downloads the domain plus abc_video and saves as abc plus
                // any detected extension.
                downloadFile(QiNiuUploadUtils.URL_QINIU_DOMAIN + name + "_video", name, false);
                break;
        }

    }


    /**
     * 下载保存朋友圈媒体文件
     */
    public void saveCicleMediaResource(String url, boolean isImg) {
        // No showProgress(0) runs here, so both views keep their layout state until the first
        // chunk calls showProgress.
        show();
        // The MD5 of the url becomes the local file name, so saving the same url again produces
        // the same name.
        String fileName = Utils.getMD5(url);
        downloadFile(url, fileName, isImg);
    }


    /**
     * Switches the dialog from the progress ring to the animated loading image, the reverse of
     * showProgress.
     */
    private void showLoading() {
        hideProgress();
        mIvLoading.setVisibility(View.VISIBLE);
        Utils.loadAnim(mIvLoading);
    }

    private void hideLoading() {
        mIvLoading.clearAnimation();
        mIvLoading.setVisibility(View.GONE);
    }


    /**
     * Runs once per read of up to 2048 bytes during a download, hiding the loading image and
     * setting the ring to a percentage from 0 to 100.
     */
    private void showProgress(int progress) {
        hideLoading();
        mProgressDownload.setVisibility(View.VISIBLE);
        mProgressDownload.setProgress(progress);
    }

    private void hideProgress() {
        mProgressDownload.setProgress(0);
        mProgressDownload.setVisibility(View.GONE);
    }

    /**
     * 本地图片保存
     */
    private void save2LocalImage(String path, String fileName) {
        // Copies go to saveImage under the external storage root, which media apps can see.
        String dirStr = Environment.getExternalStorageDirectory() + "/com.dordevo.wechatc/saveImage/";
        File appDir = new File(dirStr);
        // A plain file sitting on the folder path is deleted first, so mkdirs can create the
        // directory.
        if (!appDir.isDirectory()) {
            appDir.delete();
        }
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        //这个文件是缓存目录文件
        File fromFile = new File(path);
        // A cache name without a dot gets the type that StringUtils.getPicType reads from the
        // file's leading bytes; if downloadFile already appended a detected extension, the dot is
        // present and this step is skipped. A missing file leaves the name unchanged.
        if (!fromFile.getName().contains(".")) {
            String picType = null;
            try {
                picType = StringUtils.getPicType(new FileInputStream(fromFile));
                fileName += picType;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The destination becomes the folder plus the possibly extended name, e.g.
        // saveImage/name.tag.
        dirStr += fileName;
        //这个文件是sd卡上的显示文件夹
        File finalFile = new File(dirStr);
        //复制文件
        Utils.copyFile(fromFile, finalFile);
        // 其次把文件插入到系统图库
        try {
            // Registers the copy with the system media store; a FileNotFoundException there is
            // only logged, and the scan broadcast and toast still follow.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                    finalFile.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        //更新保存
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(finalFile)));
        ToastUtils.showShort(mContext, "图片保存到 →存储/com.dordevo.wechatc/saveImage/" + fileName);
        // Dismissing here ends the flow that downloadFile started; this runs on the UI thread
        // because downloadFile posts the save step there.
        dismiss();
    }

    /**
     * 本地视频保存处理
     */
    private void save2LocalVideo(String path, String name) {
        // Videos go to a sibling saveVideo folder; no extension is added here, so the name keeps
        // whatever downloadFile appended.
        String dirStr = Environment.getExternalStorageDirectory() + "/com.dordevo.wechatc/saveVideo/";
        File appDir = new File(dirStr);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File fromFile = new File(path);
        String fileName = name;
        File toFile = new File(dirStr + fileName);
        Utils.copyFile(fromFile, toFile);
        // The scan intent makes the copied video visible to media apps without waiting for a full
        // rescan.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + toFile)));
        ToastUtils.showLong(mContext, "视频保存到 →存储/com.dordevo.wechatc/saveVideo/" + fileName);
        dismiss();
    }


    /**
     * 文件下载
     */
    private void downloadFile(String url, String path, final boolean isImg) {
        // Only the last path segment is used as the local name, e.g. a key a/b/c saves as c.
        final String localName = new File(path).getName();
        HttpUtils.getInstance().donwload(url, new BaseCallback() {
            @Override
            public void sucess(Call call, final Response response) {
                // Only NetUtils.CODE_OK streams the body; a 404 or any other code shows a message
                // and dismisses without writing anything.
                if (response.code() == NetUtils.CODE_OK) {
                    String localDir;
                    // isImg picks the image or video local folder from ObjectsUtils, and the
                    // folder is created if it is missing.
                    if (isImg) {
                        localDir = ObjectsUtils.composeLocalImgPath(localName, true);
                    } else {
                        localDir = ObjectsUtils.composeLocalVideoPath(localName, true);
                    }
                    if (!new File(localDir).exists()) {
                        Utils.createDir(localDir);
                    }
                    File downloadFile = new File(localDir + File.separator + localName);
                    downloadFile.deleteOnExit();
                    LogUtils.et(TAG, "文件本地地址:" + downloadFile.getAbsolutePath());
                    // OkHttp reports -1 when the length is unknown; that passes the free-space
                    // check and makes the progress show 0.
                    final long fileLength = response.body().contentLength();
                    long currentSpace = SDCardUtils.getSDCardFreeSize();
                    // If free space is below the declared size, the body is closed and the dialog
                    // dismissed before any file is opened.
                    if (currentSpace < fileLength) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(mContext, "内存不足,请清理存储后再操作!");
                                dismiss();
                            }
                        });
                        response.body().close();
                        return;
                    }
                    LogUtils.et(TAG, "文件总大小:" + fileLength);
                    InputStream is = null;
                    FileOutputStream fos = null;
                    long downLength = 0;//总共下载了多少

                    try {
                        is = response.body().byteStream();
                        // The first three bytes are read separately so FileTypeUtils can detect
                        // the file type; they are written before the loop, so the saved file still
                        // starts with them.
                        byte[] b = new byte[3];
                        int len = is.read(b);
                        final String tag = FileTypeUtils.getFileType(b);

                        String filePath = downloadFile.getAbsolutePath();
                        String fileName = localName;
                        // A non-empty tag is appended as an extension to both the path and the
                        // name handed to the save step, e.g. name abc with tag t becomes abc.t.
                        if (!TextUtils.isEmpty(tag)) {
                            filePath += "." + tag;
                            fileName += "." + tag;
                        }
                        final String finalFilePath = filePath;
                        fos = new FileOutputStream(filePath);
                        // A short stream can return fewer than three bytes, or -1 when it is
                        // empty; only bytes actually read are written.
                        if (len > 0) {
                            fos.write(b, 0, len);
                        }
                        byte[] buffer = new byte[2048];
                        int len2 = 0;
                        while ((len2 = is.read(buffer)) != -1) {
                            downLength += len2;
                            fos.write(buffer, 0, len2);
                            // tmp copies the running total into a final variable, so the posted
                            // Runnable sees this iteration's value.
                            final long tmp = downLength;
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The percentage is truncated, e.g. 1,500 of 6,000 bytes shows
                                    // 25; an unknown or zero length shows 0 throughout.
                                    showProgress(fileLength > 0 ? (int) (tmp / (float) fileLength * 100) : 0);
                                }
                            });
                        }
                        fos.flush();
                        fos.close();
                        is.close();
                        LogUtils.et(TAG, "文件下载大小:" + downLength);
                        final String finalFileName = fileName;
                        // After the stream ends, the save step is posted to the UI thread with the
                        // extended path and name.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isImg) {
                                    save2LocalImage(finalFilePath, finalFileName);
                                } else {
                                    save2LocalVideo(finalFilePath, finalFileName);
                                }
                            }
                        });
                    } catch (final FileNotFoundException e) {
                        e.printStackTrace();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(mContext, "文件不存在，下载失败!");
                                dismiss();
                            }
                        });
                    } catch (final IOException e) {
                        e.printStackTrace();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(mContext, "数据存储异常,文件下载失败！");
                                dismiss();
                            }
                        });
                    } finally {
                        // Closes whichever streams were opened, which covers the exception paths;
                        // errors from closing are ignored.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                } else if (response.code() == 404) {
                    // A 404 shows a fixed message asking the user to upload the video first, then
                    // dismisses.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(mContext, "视频未上传,请先执行视频上传任务!");
                            dismiss();
                        }
                    });


                } else {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(mContext, "服务器异常,文件下载失败！");
                            dismiss();
                        }
                    });
                }

            }

            // Shows the message that HttpUtils supplies, unchanged, and then dismisses.
            @Override
            public void failure(final String msg) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(mContext, msg);
                        dismiss();
                    }
                });

            }

            // Exceptions from the request end with a fixed server-error toast after the dialog is
            // dismissed.
            @Override
            public void error(Exception e) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ToastUtils.showLong(mContext, "服务器异常,文件下载失败！");
                    }
                });


            }
        });
    }
}
