/*
 * Runs the steps for saving a chat image or video as a customer resource. For image types it first
 * checks whether a "_hd" variant exists, then asks for a title, then shows the SaveResourceSupport
 * category list. The chosen category arrives through itemClick, which hands the message, ids,
 * title and category id to ProgressDialog for download, upload and server save. All dialogs are
 * built once in the constructor and reused, and the message, friend type and wechat id stay in
 * fields between steps.
 */
package com.dordevo.wechatc.views.chat.saveresources;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.dordevo.wechatc.views.chat.msgoperation.LoadingPopupWindow;
import com.dordevo.wechatc.views.chat.saveresources.model.CustomerInfoCategoryModel;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.Response;

/**
 * 保存聊天的图片或者视频到客户资源;先上传到七牛，再把七牛url保存到服务器
 */
public class SaveCustomerMediaResourceSupport implements SaveResourceSupport.OnItemClickListener {

    private MsgBean mMsgBean;
    private int friendType;
    private String wechatId;

    private LoadingPopupWindow loadingDialog;
    private ProgressDialog progressDialog;//上传进度

    private AlertDialog hintDialog;
    private AlertDialog titleDialog;

    private SaveResourceSupport saveResourceSupport;


    private EditText mEtTitle;
    private CustomerInfoCategoryModel customerInfoCategory;

    private WeakReference<Activity> weakReference;

    public SaveCustomerMediaResourceSupport(Activity activity) {
        weakReference = new WeakReference<Activity>(activity);

        // The loading popup appears as soon as the object is built; saveMedialResource dismisses
        // it on each path that reaches the title or hint dialog.
        loadingDialog = new LoadingPopupWindow(activity);
        loadingDialog.showPopup(activity);
        buildTitleDialog(activity);
        buildHintDialog(activity);
        progressDialog = new ProgressDialog(activity);
        saveResourceSupport = new SaveResourceSupport(activity);
        // Registers this object so the category the user picks comes back through itemClick.
        saveResourceSupport.setItemClickListener(this);
    }

    /**
     * 保存聊天图片或视频
     */
    public void saveMedialResource(final MsgBean msgBean, int friendType, String wechatId) {
        mMsgBean = msgBean;
        // Clears the reused title box so it does not show the previous title.
        mEtTitle.setText("");
        this.friendType = friendType;
        this.wechatId = wechatId;

        // Only types 2 and 3 get the high-definition check; every other type goes straight to the
        // title dialog.
        switch (msgBean.ad_chatting_sate) {
            case 2:
            case 3:
                // The HD variant's address is the plain url with "_hd" appended, so url "x" is
                // checked as "x_hd". A non-empty cache path whose file exists skips the network
                // check.
                String imagePath = ImageLoaderUtils.INSTANCE.getImageCachePath(msgBean.url + "_hd");
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                    loadingDialog.dismiss();
                    // Setting hdUrl makes ProgressDialog upload the HD variant instead of the
                    // plain image.
                    msgBean.hdUrl = msgBean.url + "_hd";
                    titleDialog.show();
                } else {//去检测是否存在高清图
                    // syncDownload blocks, so the check runs on a background thread. Only the
                    // status code is kept, and the response is closed before switching back to the
                    // UI thread.
                    ThreadUtils.runOnSubThread(new Runnable() {
                        @Override
                        public void run() {
                            final String hdUrl = msgBean.url + "_hd";
                            final Response response = HttpUtils.getInstance().syncDownload(hdUrl);
                            final int code = response.code();
                            response.close();

                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any code other than NetUtils.CODE_OK leaves hdUrl unset and
                                    // asks whether to continue with the standard image.
                                    if (code == NetUtils.CODE_OK) {
                                        mMsgBean.hdUrl = mMsgBean.url + "_hd";
                                        loadingDialog.dismiss();
                                        titleDialog.show();
                                    } else {
                                        loadingDialog.dismiss();
                                        //高清图找不到,是否保存普清
                                        hintDialog.show();
                                    }
                                }
                            });
                        }
                    });
                }
                break;
            default:
                loadingDialog.dismiss();
                titleDialog.show();
                break;
        }
    }

    private void saveCustomerMediaRecource() {
        progressDialog.show();
        // The title has already passed the non-empty check in the title dialog, and the category
        // id comes from the item just picked in itemClick.
        progressDialog.save2CustomerInfoResource(mMsgBean, friendType, wechatId, mEtTitle.getText().toString(), customerInfoCategory.id);
    }

    private void buildTitleDialog(final Context context) {
        // The null check builds the dialog only once; mEtTitle is assigned here and is reused by
        // saveMedialResource and saveCustomerMediaRecource.
        if (titleDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.et_common, null);
            mEtTitle = (EditText) view.findViewById(R.id.et);
            titleDialog = new AlertDialog.Builder(context).setView(view).create();
            titleDialog.setTitle("标题");
            titleDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty title stops the steps before the category list is shown.
                    if (TextUtils.isEmpty(mEtTitle.getText())) {
                        ToastUtils.showShort(context, "标题不能为空!");
                        return;
                    }
                    dialog.dismiss();
                    // The user's pick from this list comes back through itemClick, which starts
                    // the save.
                    saveResourceSupport.showSaveResourceList();
                }
            });
            titleDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void buildHintDialog(final Context context) {
        if (hintDialog == null) {
            hintDialog = new AlertDialog.Builder(context).create();
            hintDialog.setMessage("高清图不存在，是否继续操作？");
            // Continuing opens the title dialog without an HD url, so ProgressDialog falls back to
            // the standard image; the negative button ends the steps.
            hintDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadingDialog.dismiss();
                    dialog.dismiss();
                    titleDialog.show();
                }
            });
            hintDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadingDialog.dismiss();
                    dialog.dismiss();
                }
            });
        }

    }

    @Override
    public void itemClick(CustomerInfoCategoryModel customerInfoCategoryModel) {
        // The category is stored before saving because saveCustomerMediaRecource reads its id.
        customerInfoCategory = customerInfoCategoryModel;
        saveCustomerMediaRecource();
    }
}
