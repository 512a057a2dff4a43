/*
 * Runs the chat screen's binding and line-taking checks. It shows alert dialogs for error and
 * confirmation cases and posts binding requests to the server, all against the one ChatActivity
 * passed to the constructor. The public methods notBindAndNotSelf and isBindAndNotSelf choose
 * between sending a line change at once and asking first in a dialog, and confirming a dialog
 * calls bindStaff or bindRelationship. Every request reads fields of activity.friendDetail, so it
 * must be set before those calls. Error dialogs finish the activity when dismissed, cancel and
 * button paths on confirm dialogs call activity.sendCompleted, and a successful request calls
 * activity.sendMsg on the UI thread.
 */
package com.dordevo.wechatc.activity.chat;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BindSupport {
    private ChatActivity     activity;
    /**
     * Shared by the error dialogs: dismissing one, by button or by back, finishes the chat
     * activity, so each of those errors leaves the screen.
     */
    private DialogInterface.OnDismissListener OnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            activity.finish();
        }
    };

    public BindSupport(ChatActivity activity) {
        this.activity = activity;
    }

    /***********************************错误弹窗*********************************************************************/

    private void emptyDialog(String value) {
        // The positive button has no listener of its own; it only closes the dialog, and closing
        // fires the dismiss listener set below.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示")
               .setMessage(value)
               .setPositiveButton("确定", null);
        builder.setOnDismissListener(OnDismissListener);
        builder.show();
    }

    //该聊天已绑定其他员工
    public void belongAnotherDialog(String bindName) {
        // The result of getHintString is used as is, as the word shown after "该" in the message.
        String name = ObjectsUtils.getHintString(bindName);
        emptyDialog("该" + name + "已绑定其他员工");
    }

    //该聊天已被删除
    public void friendIsDeletedDialog(String name) {
        name = ObjectsUtils.getHintString(name);
        // friendDetail is cleared before the dialog is shown, and dismissing the dialog finishes
        // the activity.
        activity.friendDetail = null;
        emptyDialog("该" + name + "已被删除");
    }

    //该好友/该群聊资料不存在
    public void notHaveDataDialog() {
        activity.friendDetail = null;
        emptyDialog("该好友/群聊资料不存在");
    }
    /**
     * Takes the full message text from the caller; unlike the other error dialogs, no "该" prefix
     * or fixed wording is added.
     */
    public void notHaveDataDialog(String hint) {
        activity.friendDetail = null;
        emptyDialog(hint);
    }

    //获取详情数据异常
    public void friendDetailsIsNullDialog() {
        activity.friendDetail = null;
        emptyDialog("详细资料为空，请尝试重新获取！");
    }

    //个人信息为空，请重新登录！
    public void mineIsNullDialog() {
        // Unlike the other error dialogs, this leaves friendDetail as it is, but dismissing it
        // still finishes the activity.
        emptyDialog("个人信息为空，请重新登录！");
    }

    //获取最后接线人失败，请尝试重新获取！
    public void loadLastConnectedStaffFailedDialog() {
        activity.friendDetail = null;
        // Built with create() so the dismiss listener is set on the dialog object rather than on
        // the builder; the effect is the same finishing of the activity.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("获取最后接线人失败，请尝试重新获取！")
                .setPositiveButton("确定", null).create();
        dialog.setOnDismissListener(OnDismissListener);
        dialog.show();
    }

    /***********************************一般弹窗*********************************************************************/

    //是否修改绑定
    public void isBindDialog(String bindName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Cancelling (back or tapping outside) and the negative button both call
        // activity.sendCompleted without sending any request.
        builder.setOnCancelListener(new MOnCancelListener());
        builder.setTitle("修改绑定")
                .setMessage("该会话当前绑定:" + bindName + ",是否修改绑定为本账号？")
                .setNegativeButton("取消", new MOnClickListener())
                .setPositiveButton("绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Binds the conversation to the signed-in account's id, so
                        // activity.mineBean must be non-null when the button is pressed.
                        bindStaff(activity.mineBean.id);
                    }
                })
                .show();
    }

    //缺少权限
    public void privateDialogNoPermission() {
        // The only ways out are OK or cancel, both of which call sendCompleted; no request
        // follows.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnCancelListener(new MOnCancelListener());
        builder.setTitle("缺少权限")
                .setMessage("本账号无<抢接已归属接线>权限")
                .setPositiveButton("确定", new MOnClickListener()).create().show();
    }

    //修改接线
    public void relationshipDialog(String bindName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnCancelListener(new MOnCancelListener());
        builder.setTitle("修改接线")
                .setMessage("该会话当前接线:" + bindName + ",是否修改接线为本账号？")
                .setNegativeButton("取消", new MOnClickListener())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // islineup 0 asks for a normal line change; if the server answers with its
                        // five-minute rule, bindRelationship opens relationshipForceDialog
                        // instead.
                        bindRelationship(0, activity.friendType);
                    }
                })
                .show();
    }

    //其他兼职组弹窗提示
    public void otherGroupDialog(String bindName, int status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnCancelListener(new MOnCancelListener());
        // status picks the message: 0 when no one holds the conversation, 1 when it has a current
        // line holder, 2 when it has a current binding; any other value leaves the dialog without
        // a message. Whatever the status, confirming calls bindStaff.
        switch (status) {
            case 0:
                builder.setMessage("该会话属于其他团队" + "，是否修改绑定为本账号？");
                break;
            case 1:
                builder.setMessage("该会话属于其他团队，会话当前接线:" + bindName + "，是否修改绑定为本账号？");
                break;
            case 2:
                builder.setMessage("该会话属于其他团队，会话当前绑定:" + bindName + "，是否修改绑定为本账号？");
                break;
        }
        builder.setTitle("修改绑定")
                .setNegativeButton("取消", new MOnClickListener())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bindStaff(activity.mineBean.id);
                    }
                })
                .show();
    }

    //强制接线
    private void relationshipForceDialog() {
        // Reached only from bindRelationship's response, when the server reports that another
        // staff member took the conversation within the last five minutes.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnCancelListener(new MOnCancelListener());
        builder.setTitle("强制接线")
                .setMessage("最近5分钟内已有员工接入,是否强制接线？")
                .setNegativeButton("取消", new MOnClickListener())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resends the same line change with forcedline 1 so the server overrides
                        // the recent holder.
                        bindRelationship(1, activity.friendType);
                    }
                })
                .show();
    }

    //缺少权限
    private void relationshipDialogNoPermission() {
        // Reached only from bindRelationship's response, when the server reports no permission to
        // take queued conversations.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnCancelListener(new MOnCancelListener());
        builder.setTitle("缺少权限")
                .setMessage("本账号无<抢接排队会话>权限")
                .setPositiveButton("确定", new MOnClickListener()).show();
    }

    /***********************************相关网络请求函数*********************************************************************/

    //修改接线
    public void bindRelationship(int islineup, int wechatType) {
        // All parameters travel in the query string; the JSON body is empty and exists because
        // POST needs a body.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, "");
        // The access token comes from SPUtils with an empty string as the default; the ids come
        // from friendDetail, so it must be non-null here.
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "GetWeiChart/PostLineLog?access_token=" + SPUtils.getString("access_token", "")
                        + "&ad_friend_wenober=" + activity.friendDetail.ad_friend_wenober
                        + "&ad_wechat_id=" + activity.friendDetail.ad_wechat_id
                        + "&forcedline=" + islineup
                        + "&friend=" + activity.friendDetail.ad_friend_id
                        + "&ad_wechat_lei=" + wechatType)
                .post(body)
                .build();
        // enqueue runs these callbacks on an OkHttp worker thread, so every dialog, toast and
        // activity call below is posted to the UI thread.
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure ends the send step with toast code -01; -02 and -03
                        // mark the server-failure and non-OK-status paths below.
                        activity.sendCompleted();
                        ToastUtils.showShort(activity, "修改接线失败-01");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == NetUtils.CODE_OK) {
                    // string() reads the whole body and closes it, so this branch needs no
                    // separate close, while the non-OK branch closes it explicitly.
                    String resStr = response.body().string();
                    Utils.LogE("bindRelationship", resStr);
                    // The branches below depend on bean.succeed and on bean.values matching the
                    // server's text exactly.
                    final CommonBean bean = NetUtils.getFailedReason(resStr, "修改接线失败-02");
                    if (bean.succeed) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the chat continues with sendMsg rather than
                                // sendCompleted.
                                activity.sendMsg();
                            }
                        });
                    } else {
                        // The failure text itself selects the follow-up: this exact string opens
                        // the force dialog, the next one opens the no-permission dialog, and any
                        // other text is shown as a toast. If the server's wording changes, those
                        // cases fall through to the toast.
                        if (TextUtils.equals(bean.values, "最近5分钟内已有员工接入")) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    relationshipForceDialog();
                                }
                            });
                        } else if (TextUtils.equals(bean.values, "您没有接入排队会话的权限")) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    relationshipDialogNoPermission();
                                }
                            });
                        } else {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.sendCompleted();
                                    ToastUtils.showShort(activity, bean.values);
                                }
                            });
                        }
                    }
                } else {
                    // The body is not read on a non-OK status, so it is closed here to release the
                    // response.
                    response.body().close();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.sendCompleted();
                            ToastUtils.showShort(activity, "修改接线失败-03");
                        }
                    });
                }

            }
        });
    }

    /**
     * Binds the conversation to staff code id; both callers pass activity.mineBean.id. It uses the
     * same empty-POST, query-string pattern as bindRelationship, with toast codes -01 to -03 for
     * the network, server and status failures.
     */
    private void bindStaff(String id) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, "");
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "chatbanding?ad_wechat_id=" + activity.friendDetail.ad_wechat_id
                        + "&ad_staff_code=" + id
                        + "&friend=" + activity.friendDetail.ad_friend_id
                        + "&access_token=" + SPUtils.getString("access_token", "")
                        + "&ad_wechat_lei=" + activity.friendType)
                .post(body)
                .build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.sendCompleted();
                        ToastUtils.showShort(activity, "绑定失败-01");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                Utils.LogE(response.code());
                if (response.code() == NetUtils.CODE_OK) {
                    String resStr = response.body().string();
                    final CommonBean bean = NetUtils.getFailedReason(resStr, "绑定失败-02");
                    if (bean.succeed) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // privateStatus is set to 1 before sendMsg runs, so sendMsg sees
                                // the new value; friend data is then reloaded through
                                // DatasSupport.
                                activity.privateStatus = 1;
                                activity.sendMsg();
                                DatasSupport.getInstance().getFriendData(true, 0, null);
                            }
                        });
                    } else {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.sendCompleted();
                                ToastUtils.showShort(activity, bean.values);
                            }
                        });
                    }
                } else {
                    response.body().close();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.sendCompleted();
                            ToastUtils.showShort(activity, "绑定失败-03");
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts UpdateUserInfo with the fixed values type=4 and val=1 for this friend. It only shows a
     * toast and never calls sendCompleted or sendMsg, so it is independent of the send flow.
     */
    public void setReply() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, "");
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "GetWeiChart/UpdateUserInfo?type=4&val=1&findid=" + activity.friendDetail.ad_friend_id
                        + "&ad_friend_wenober=" + activity.friendDetail.ad_friend_wenober
                        + "&ad_wechat_id=" + activity.friendDetail.ad_wechat_id
                        + "&access_token=" + SPUtils.getString("access_token", ""))
                .post(body)
                .build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(activity, activity.resources.getString(R.string.settingFailed));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == NetUtils.CODE_OK) {
                    String resStr = response.body().string();
                    Utils.LogE(resStr);
                    final CommonBean bean = NetUtils.getFailedReason(resStr, "设置失败");
                    // One UI post covers both outcomes: "设置成功" on success, otherwise the server's
                    // text from bean.values.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bean.succeed) {
                                ToastUtils.showShort(activity, "设置成功");
                            } else {
                                ToastUtils.showShort(activity, bean.values);
                            }
                        }
                    });
                } else {
                    response.body().close();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(activity, activity.resources.getString(R.string.settingFailed));
                        }
                    });
                }
            }
        });
    }

    /***********************************总结弹窗判断*********************************************************************/

    public void notBindAndNotSelf(String bindName) {
        // For another team's conversation a confirm dialog is always shown, with status 0 when
        // bindName is null or empty and 1 otherwise. In the own team, an empty bindName sends the
        // line change at once with no dialog, while a named holder gets relationshipDialog first.
        // Example: otherGroup false and bindName "" leads straight to bindRelationship(0,
        // friendType).
        if (activity.otherGroup) {// 其他兼职组
            if (TextUtils.isEmpty(bindName)) {
                otherGroupDialog(bindName, 0);
            } else {
                otherGroupDialog(bindName, 1);
            }
        } else {
            if (TextUtils.isEmpty(bindName)) {
                //修改接线
                bindRelationship(0, activity.friendType);
            } else {
                //修改接线
                relationshipDialog(bindName);
            }
        }
    }

    /**
     * The conversation is bound to someone else: another team's conversation gets otherGroupDialog
     * with status 2, the own team's gets isBindDialog, and confirming either one calls bindStaff.
     */
    public void isBindAndNotSelf(String bindName) {
        if (activity.otherGroup) {//其他兼职组
            otherGroupDialog(bindName, 2);
        } else {
            isBindDialog(bindName);
        }
    }

    /***********************************事件处理*********************************************************************/

    private class MOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The positive and negative buttons both call sendCompleted; any other button does
            // nothing here.
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    activity.sendCompleted();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    activity.sendCompleted();
                    break;
            }
        }
    }

    /**
     * Logs the cancel and calls sendCompleted, so back or an outside tap ends a confirm dialog the
     * same way its buttons do.
     */
    private class MOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            Utils.LogE("onCancel");
            activity.sendCompleted();
        }
    }

}
