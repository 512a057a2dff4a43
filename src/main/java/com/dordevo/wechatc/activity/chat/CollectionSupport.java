/*
 * Lets the user save a chat message as a titled knowledge entry, using a reusable title dialog, a
 * second confirm dialog and a POST to the "knowledge" endpoint. collectSomething picks the content
 * and category from the message, then builds both dialogs once and shows the title dialog. Its
 * positive button either saves at once or, for images, first checks whether an "_hd" copy exists,
 * falling back to the hint dialog when it does not. The pending CollectionBean is shared state: it
 * is filled before the dialog shows, completed on click and cleared in saveCollection.
 * ActionListener gets collectStart when saving begins and collectCompleted when it ends.
 */
package com.dordevo.wechatc.activity.chat;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.MsgInfoBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Response;

public class CollectionSupport {
    /**
     * 上下文
     */
    private final BaseBaseActivity activity;

    /**
     * 收藏弹窗
     */
    private AlertDialog collectionDialog;

    /**
     * 提示弹窗
     */
    private AlertDialog hintDialog;

    /**
     * 收藏
     */
    private EditText et_collection;

    /**
     * 请求
     */
    private Call collectionCall;

    /**
     * 收藏bean
     */
    private CollectionBean collectionBean;

    /**
     * 接口监听者
     */
    private ActionListener actionListener;

    public CollectionSupport(BaseBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 收藏
     */
    public void collectSomething(final MsgBean bean) {
        CollectionBean collectionBean = new CollectionBean();
        MsgInfoBean msgInfoBean = null;
        // The case is chosen by the sum of the send flag and the state value, so two sums map to
        // each category. Any other sum leaves the bean with its default field values.
        switch (bean.ad_chatting_issend + bean.ad_chatting_sate) {
            case 0:
            case 1:
                // Only when the logged-in user's status string contains "79" and an original text
                // exists is that original saved instead of the shown text; text entries get
                // category 2.
                if (LoginSupport.INSTANCE.mineBean.status.contains("79") && !TextUtils.isEmpty(bean.ad_chatting_content_original))//保存原文
                    collectionBean.ad_knowledge_content = bean.ad_chatting_content_original;
                else
                    collectionBean.ad_knowledge_content = bean.ad_chatting_content;
                collectionBean.ad_categories_id = 2;
                break;
            case 2:
            case 3:
                // Category 0 marks an image; the content here is the bare key, and the prefix and
                // "_hd" suffix are only added when saving.
                collectionBean.ad_knowledge_content = bean.ad_chatting_content;
                collectionBean.ad_categories_id = 0;
                break;
            case 6:
            case 7:
                // The reserved field holds URL-encoded JSON. A decode or parse error is only
                // logged and leaves msgInfoBean null, so the link parsed from the content below is
                // kept.
                try {
                    if (!TextUtils.isEmpty(bean.ad_chatting_resvred)) {
                        String resvred = URLDecoder.decode(bean.ad_chatting_resvred, "UTF-8");
                        msgInfoBean = GsonUtils.gson.fromJson(resvred, MsgInfoBean.class);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The link is the text between "a(" and the first ")". For content "[T]a(u)",
                // indexOf("a(") is 3, so this takes substring(5, 6), giving "u". A non-empty url
                // from the reserved JSON then replaces it.
                collectionBean.ad_knowledge_content = bean.ad_chatting_content.substring(bean.ad_chatting_content.indexOf("a(") + 2, bean.ad_chatting_content.indexOf(")"));
                if (msgInfoBean != null && !TextUtils.isEmpty(msgInfoBean.url)) {
                    collectionBean.ad_knowledge_content = msgInfoBean.url;
                }
                collectionBean.ad_categories_id = 1;
                break;
        }
        // The bean is kept in a field because the dialog click listeners read and complete it
        // later.
        this.collectionBean = collectionBean;
        // Both dialogs must exist before et_collection is used, because buildDialog assigns that
        // field on its first call.
        buildDialog();
        buildHintDialog();
        if (collectionBean.ad_categories_id == 1) {
            // Link entries prefill the title with the text inside the first brackets: for
            // "[T]a(u)" that is "T", with the cursor placed after it. Other categories start with
            // an empty title, clearing whatever a previous use left behind.
            et_collection.setText(bean.ad_chatting_content.substring(bean.ad_chatting_content.indexOf("[") + 1, bean.ad_chatting_content.indexOf("]")));
            et_collection.setSelection(et_collection.getText().length());
        } else {
            et_collection.setText("");
        }
        collectionDialog.show();
    }

    /**
     * Built only once; later calls reuse the same dialog and EditText, so the activity must stay
     * the same for the object's lifetime.
     */
    private void buildDialog() {
        if (collectionDialog == null) {
            View inflate = View.inflate(activity, R.layout.et_common, null);
            et_collection = inflate.findViewById(R.id.et);
            MDialogOnClickListener listener = new MDialogOnClickListener();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(inflate)
                    .setTitle("收藏标题")
                    .setNegativeButton("取消", listener)
                    .setPositiveButton("保存", listener)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
            collectionDialog = builder.create();
        }
    }

    /**
     * Shown only when the "_hd" image check fails; built once and reused like the title dialog.
     */
    private void buildHintDialog() {
        if (hintDialog == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("高清图不存在,是否继续操作?")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // collectStart has already been sent by the title dialog's save click,
                            // so cancelling here still reports completion.
                            if (actionListener != null)
                                actionListener.collectCompleted();
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saves the plain image by adding the prefix without "_hd", unlike the
                            // HD path in the title dialog.
                            collectionBean.ad_knowledge_content = Utils.QINIU + collectionBean.ad_knowledge_content;
                            saveCollection();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
            hintDialog = builder.create();
        }
    }

    /**
     * 保存收藏
     */
    private void saveCollection() {
        // The bean is serialized first and then cleared, so each filled bean is sent at most once.
        final String json = GsonUtils.gson.toJson(collectionBean);
        collectionBean = null;
        NetWorkRequestUtils.commonPOST("knowledge", json, "保存失败", new NetWorkRequestUtils.RequestCommonBeanCallBack() {
            @Override
            public void setData(CommonBean cb) {
                // The listener is told the save has finished before the result is checked, on
                // success, server refusal and network failure alike.
                if (actionListener != null) actionListener.collectCompleted();
                if (cb.succeed) {
                    ToastUtils.showShort(activity, "保存成功");
                    // On a server refusal the dialog is not dismissed here, and the toast shows
                    // the server's message.
                    collectionDialog.dismiss();
                } else
                    ToastUtils.showShort(activity, cb.values);
            }

            @Override
            public void failure(int code) {
                if (actionListener != null) actionListener.collectCompleted();
                ToastUtils.showShort(activity, "保存失败");
            }

            @Override
            public void setCall(Call call) {
                // The call is kept so that back() and the cancel button can abort a request still
                // in flight.
                collectionCall = call;
            }
        });
    }

    /**
     * 设置接口监听者
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 返回
     */
    public boolean back() {
        // Returns true only when it closed a showing title dialog, which tells the caller the back
        // press was used; any pending request is cancelled first.
        if (collectionDialog != null && collectionDialog.isShowing()) {
            if (collectionCall != null && !collectionCall.isCanceled()) collectionCall.cancel();
            collectionDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * 对话框点击事件
     */
    private class MDialogOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // collectStart fires before any network work, and the title is read from the
                    // text box at click time.
                    if (actionListener != null) actionListener.collectStart();
                    collectionBean.ad_knowledge_title = et_collection.getText().toString();
                    if (collectionBean.ad_categories_id == 0) {


                        // For images, the HD copy's address is the prefix, the stored key and
                        // "_hd".
                        final String hd_url = Utils.QINIU + collectionBean.ad_knowledge_content + "_hd";


                        // An empty cache path means no local copy, so the server is asked on a
                        // worker thread whether the HD image exists.
                        if (TextUtils.isEmpty(ImageLoaderUtils.INSTANCE.getImageCachePath(hd_url))) {

                            ThreadUtils.runOnSubThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The request is synchronous and only its status code is kept;
                                    // the response is closed right away so the connection is
                                    // released.
                                    final Response response = HttpUtils.getInstance().syncDownload(hd_url);
                                    final int code = response.code();
                                    response.close();
                                    // The result goes back to the UI thread because it shows
                                    // dialogs and toasts.
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code == NetUtils.CODE_OK) {
                                                // The address is built again here from the stored
                                                // key, which has not been changed since the click.
                                                collectionBean.ad_knowledge_content = Utils.QINIU + collectionBean.ad_knowledge_content + "_hd";
                                                saveCollection();

                                            } else {
                                                hintDialog.show();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            // A cached HD copy proves it exists, so the HD address is saved
                            // without any request.
                            collectionBean.ad_knowledge_content = Utils.QINIU + collectionBean.ad_knowledge_content + "_hd";
                            saveCollection();
                        }


                    } else saveCollection();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // Cancels a request still in flight before closing the dialog.
                    if (collectionCall != null && !collectionCall.isCanceled())
                        collectionCall.cancel();
                    dialog.dismiss();
                    break;
            }
        }
    }

    /**
     * 收藏bean
     */
    private class CollectionBean {
        /**
         * ad_categories_id 知识类别 0：0是图片
         */
        private int ad_categories_id;
        /**
         * ad_knowledge_content 内容
         */
        private String ad_knowledge_content;
        /**
         * ad_knowledge_title 标题
         */
        private String ad_knowledge_title;
    }

    /**
     * 接口监听者
     */
    public interface ActionListener {
        /**
         * 开始收藏
         */
        void collectStart();

        /**
         * 结束收藏
         */
        void collectCompleted();
    }
}
