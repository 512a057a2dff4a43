/*
 * Builds and shows a non-cancelable dialog that previews a chat message about to be forwarded to a
 * friend and collects an optional leave-word note. The one static method inflates the layout and
 * wires the cancel and send buttons. It then picks which preview views to show from
 * msgBean.ad_chatting_sate, parsing marker strings in ad_chatting_content or JSON in
 * ad_chatting_resvred. On send, the trimmed note goes to the OnSendClickListener and the dialog
 * closes. The dialog is shown before it is returned, so callers receive one that is already on
 * screen.
 */
package com.dordevo.wechatc.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.MsgInfoBean;
import com.dordevo.wechatc.bean.ShareSomethingBean;
import com.dordevo.wechatc.utils.EmoticonUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DialogManager {
    public static AlertDialog showSendFriendDialog(final Context context,
                                                   MsgBean msgBean,
                                                   final OnSendClickListener listener) {
        View view = View.inflate(context, R.layout.layout_dialog_send_friend, null);
        // setCancelable(false) stops the back key and outside touches from closing the dialog, so
        // only the cancel button or an accepted send dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvSend = (TextView) view.findViewById(R.id.tv_send);
        TextView tvTextContent = (TextView) view.findViewById(R.id.tv_text_ontent);
        ImageView ivImageContent = (ImageView) view.findViewById(R.id.iv_image_content);
        View viewVideo = view.findViewById(R.id.view_video);
        ImageView ivVideoContent = (ImageView) view.findViewById(R.id.iv_video_content);
        View viewLink = view.findViewById(R.id.view_link);
        TextView tvLinkTitle = (TextView) view.findViewById(R.id.tv_link_title);
        TextView tvLinkName = (TextView) view.findViewById(R.id.tv_link_name);
        View viewNameCard = view.findViewById(R.id.view_name_card);
        TextView tvCardName = (TextView) view.findViewById(R.id.tv_card_name);
        View viewFile = view.findViewById(R.id.view_file);
        TextView tvFileName = (TextView) view.findViewById(R.id.tv_file_name);
        TextView tvFileSize = (TextView) view.findViewById(R.id.tv_file_size);
        View viewApp = view.findViewById(R.id.view_app);
        ImageView ivAppCover = (ImageView) view.findViewById(R.id.iv_app_cover);
        ImageView ivAppBrand = (ImageView) view.findViewById(R.id.iv_app_brand);
        TextView tvAppDisplay = (TextView) view.findViewById(R.id.tv_app_display);
        TextView tvAppTitle = (TextView) view.findViewById(R.id.tv_app_title);
        final EditText mEtLeaveWord = (EditText) view.findViewById(R.id.et_leave_word);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null Editable becomes "" and the text is trimmed before the length check. For
                // example, 2001 characters left after trimming triggers the toast and keeps the
                // dialog open, while exactly 2000 passes.
                Editable content = mEtLeaveWord.getText();
                String leaveWord = (content == null ? "" : content.toString().trim());
                if (!TextUtils.isEmpty(leaveWord) && leaveWord.length() > 2000) {
                    ToastUtils.showLong(context, "留言文本内容太长！");
                    return;
                }
                // The listener is dereferenced only here, at click time, so a null listener fails
                // on send rather than on creation; it runs before dismiss.
                listener.sendClick(leaveWord);

                dialog.dismiss();
            }
        });
        // 转发类型
        if (msgBean != null) {
            switch (msgBean.ad_chatting_sate) {
                case 2:
                    tvTextContent.setVisibility(View.GONE);
                    ivImageContent.setVisibility(View.VISIBLE);
                    // 图片转发
                    if(!TextUtils.isEmpty(msgBean.hdUrl)) {
                        ImageLoaderUtils.INSTANCE.loadChatImage(context, msgBean.hdUrl, ivImageContent, false);
                    } else{
                        ImageLoaderUtils.INSTANCE.loadChatImage(context, msgBean.url, ivImageContent, false);
                    }
                    break;
                case 12:
                    tvTextContent.setVisibility(View.GONE);
                    ivImageContent.setVisibility(View.GONE);
                    viewLink.setVisibility(View.GONE);
                    viewNameCard.setVisibility(View.GONE);
                    viewFile.setVisibility(View.GONE);
                    viewVideo.setVisibility(View.VISIBLE);
                    // 视频转发
                    if(!TextUtils.isEmpty(msgBean.url)) {
                        ImageLoaderUtils.INSTANCE.loadChatImage(context, msgBean.url, ivVideoContent, false);
                    } else{
                        ImageLoaderUtils.INSTANCE.loadVideoFirstFrameImage(context, msgBean.videoUrl, ivVideoContent, false);
                    }
                    break;
                case 6:
                    tvTextContent.setVisibility(View.GONE);
                    ivImageContent.setVisibility(View.GONE);
                    viewLink.setVisibility(View.VISIBLE);
                    // 链接分享
                    String linkTitle = msgBean.ad_chatting_content.substring(
                            msgBean.ad_chatting_content.indexOf("a(") + "a(".length(),
                            msgBean.ad_chatting_content.indexOf(")")
                    );
                    tvLinkTitle.setText(linkTitle);
                    // The title stops at the first ")", so a ")" inside the title shortens it,
                    // while the name runs to the last "]".
                    String linkName = msgBean.ad_chatting_content.substring(
                            msgBean.ad_chatting_content.indexOf(")[") + ")[".length(),
                            msgBean.ad_chatting_content.lastIndexOf("]")
                    );
                    tvLinkName.setText(linkName);

                    break;
                case 8:
                    tvTextContent.setVisibility(View.GONE);
                    ivImageContent.setVisibility(View.GONE);
                    viewLink.setVisibility(View.GONE);
                    viewNameCard.setVisibility(View.VISIBLE);
                    // Expects MP[name]; for "MP[Name]" the name spans index 3 up to the first "]"
                    // at 7, giving "Name". It has the same -1 substring risk as the link case.
                    String cardName = msgBean.ad_chatting_content.substring(
                            msgBean.ad_chatting_content.indexOf("MP[") + "MP[".length(),
                            msgBean.ad_chatting_content.indexOf("]")
                    );
                    tvCardName.setText(cardName);
                    break;
                case 14:
                    tvTextContent.setVisibility(View.GONE);
                    ivImageContent.setVisibility(View.GONE);
                    viewLink.setVisibility(View.GONE);
                    viewNameCard.setVisibility(View.GONE);
                    viewFile.setVisibility(View.GONE);
                    viewVideo.setVisibility(View.GONE);
                    viewApp.setVisibility(View.VISIBLE);
                    // Any exception from parsing or from a null appBean is swallowed, leaving the
                    // app view visible with whichever fields were set before the failure.
                    try {
                        MsgInfoBean appBean = GsonUtils.gson.fromJson(msgBean.ad_chatting_resvred,
                                MsgInfoBean.class);
                        ImageLoaderUtils.INSTANCE.loadChatImage(
                                context, appBean.appIconUrl, ivAppBrand, true);
                        tvAppDisplay.setText(appBean.displayName);
                        tvAppTitle.setText(appBean.title);
                    } catch (Exception e) {

                    }
                    break;
                case 10:
                    tvTextContent.setVisibility(View.GONE);
                    ivImageContent.setVisibility(View.GONE);
                    viewLink.setVisibility(View.GONE);
                    viewNameCard.setVisibility(View.GONE);
                    viewFile.setVisibility(View.VISIBLE);
                    // 文件分享
                    try {
                        // The reserved field is URL-decoded as UTF-8 before Gson parses it. Only
                        // UnsupportedEncodingException is caught here, so other exceptions from
                        // decoding or parsing leave this method.
                        ShareSomethingBean fileBean = GsonUtils.gson.fromJson(
                                URLDecoder.decode(msgBean.ad_chatting_resvred, "UTF-8"),
                                ShareSomethingBean.class);
                        if (fileBean != null) {
                            // A totalLen of zero or less shows an empty size instead of a
                            // formatted one.
                            tvFileSize.setText(fileBean.totalLen > 0L ? Utils.computeSize(fileBean.totalLen) : "");
                            tvFileName.setText(fileBean.title);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    // 文本转发
                    if (!TextUtils.isEmpty(msgBean.ad_chatting_content)) {
                        tvTextContent.setText(EmoticonUtils.replaceEmoticon(
                                context.getResources(), msgBean.ad_chatting_content)
                        );
                    }
                    break;
            }
        }

        dialog.show();

        return dialog;
    }

    /**
     * Receives the trimmed note, which may be an empty string and is never longer than 2000
     * characters; it is called just before the dialog is dismissed.
     */
    public interface OnSendClickListener {
        void sendClick(String leaveWord);
    }
}
