/*
 * Static helpers for a chat client. They queue automation tasks and send them as JSON text
 * messages over the Rong IM client, mask phone numbers in message text, and turn raw message
 * markup into short labels. They also configure refresh and moments views and build bucketed media
 * paths. Tasks built by generateTask are recorded in the shared executingTasks list before they
 * are sent; masking of numbers is skipped when the logged-in user's status contains "79".
 */
package com.dordevo.wechatc.utils;

import android.content.ServiceConnection;
import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.AutoTaskBean;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.views.common.message.TaskType;
import com.dordevo.wechatc.views.home.mine.viewfriendcircle.MomentsPager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObjectsUtils {
    public static final String HD = "_hd";

    public static final String DRAFT_STRING = "[草稿]";
    public static final String SENDING_STRING = "[发送中]";
    public static final String SEND_FAILURE_STRING = "[失败]";
    public static final String WITHDRAW_STRING = "[撤回]";
    /**
     * 电话号码匹配规则
     */
    private static final String reg = "(?<!\\d)1(\\d[-\\s]?|[-\\s]\\d?){10}(?!\\d)";

    /**
     * 群聊消息匹配规则
     */
    private static final Pattern SENDER_PREFIX_PATTERN = Pattern.compile("[\\da-zA-Z_@]+:");
    public static ArrayList<ServiceConnection> serviceConnections = new ArrayList<>();
    public static ArrayList<Integer> notificationIds = new ArrayList<>();
    /**
     * A copy-on-write list, so other code can iterate it while new tasks are added.
     */
    public static CopyOnWriteArrayList<AutoTaskBean> executingTasks = new CopyOnWriteArrayList<>();
    private static Random random = new Random();

    /**
     * 添加一个notification 到 ids中
     *
     * @param id id值
     */
    public static void addNotificationIds(int id) {
        // Integer.contains compares by equals, so the same id is never stored twice.
        if (notificationIds.contains(id)) return;
        notificationIds.add(id);
    }

    /**
     * 配置SwipeRefreshLayout
     *
     * @param swipeRefreshLayout SwipeRefreshLayout
     * @param resources          Resources
     * @param onRefreshListener  OnRefreshListener
     */
    public static void initSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout, Resources resources, SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        swipeRefreshLayout.setColorSchemeColors(swipeRefreshLayout.getContext().getResources().getColor(R.color.colorRefresh));
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // The pull must reach 120 before a refresh fires, and the indicator settles 120 below the
        // top because scale is false.
        swipeRefreshLayout.setDistanceToTriggerSync(120);
        swipeRefreshLayout.setProgressViewEndTarget(false, 120);
    }

    /**
     * Same as the overload below, but with a callback that ignores the send result.
     */
    public static void generateTask(String targetId, String conversationId, TaskType originTaskType
            , String taskId, String weChatId, int weChatIdType, String taskContent, String taskRemark, String originalWeChatId, String expand1) {
        generateTask(targetId, conversationId, originTaskType, taskId, weChatId, weChatIdType, taskContent, taskRemark, originalWeChatId, expand1, new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode e) {

            }

            @Override
            public void onSuccess(Integer integer) {

            }
        });
    }

    public static void generateTask(String targetId, String conversationId, TaskType originTaskType
            , String taskId, String weChatId, int weChatIdType, String taskContent, String taskRemark, String originalWeChatId, String expand1, RongIMClient.SendMessageCallback sendMessageCallback) {

        final AutoTaskBean autoTaskBean = new AutoTaskBean();
        final AutoTaskBean.AutoTaskItem autoTaskItem = autoTaskBean.new AutoTaskItem();
        autoTaskItem.whichApp = 0;
        autoTaskItem.taskType = originTaskType.value;
        autoTaskItem.originTaskType = originTaskType;
        autoTaskItem.taskId = taskId;
        autoTaskItem.createTime = System.currentTimeMillis();
        autoTaskItem.friendId = conversationId;
        autoTaskItem.originalWeChatId = originalWeChatId;
        autoTaskItem.expand1 = expand1;
        if (!TextUtils.isEmpty(weChatId)) {
            autoTaskItem.weChatId = weChatId;
        }
        // The value -1 means "not given", so the item keeps its default weChatIdType.
        if (weChatIdType != -1) {
            autoTaskItem.weChatIdType = weChatIdType;
        }
        if (!TextUtils.isEmpty(taskContent)) {
            autoTaskItem.taskContent = taskContent;
        }
        // Unlike weChatId and taskContent, an empty remark is still copied; only null is skipped.
        if (taskRemark != null) {
            autoTaskItem.taskRemark = taskRemark;
        }
        autoTaskBean.taskList.add(autoTaskItem);
        autoTaskBean.receiverId = targetId;
        // The task is registered as executing before the send. It stays in the list whether or not
        // the callback later reports an error.
        executingTasks.add(autoTaskBean);
        String json = GsonUtils.gson.toJson(autoTaskBean);
        Utils.LogE("newTask", json);

        //发送消息
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                TextMessage.obtain(json), null, null, sendMessageCallback);
    }


    /**
     * nextInt(90000000) yields 0 to 89999999, so adding 10000000 always gives an 8-digit id.
     */
    public static String generateTaskId() {
        //10000000-99999999
        return String.valueOf(random.nextInt(90000000) + 10000000);
    }

    /**
     * 本方法将消息处理成 ： ad_chatting_content_original 未处理的消息
     * ad_chatting_content 处理后的消息
     * 这里将传入的消息中将电话号码抽取出来后，存入list
     *
     * @param msgBean MsgBean
     */
    public static void matchPhoneNum(MsgBean msgBean) {
        if (TextUtils.isEmpty(msgBean.ad_chatting_content)) {
            return;
        }
        Pattern pattern = Pattern.compile(reg);
        Matcher m = pattern.matcher(msgBean.ad_chatting_content);
        // The unmasked text is saved before any replacement, so the original survives the masking
        // below.
        msgBean.ad_chatting_content_original = msgBean.ad_chatting_content;
        while (m.find()) {
            String group = m.group();
            msgBean.ad_chatting_content = msgBean.ad_chatting_content.replace(group, replaceToStar(group));
            // The stored number is stripped of hyphens, spaces and newlines, so "138-1234-5678" is
            // stored as "13812345678".
            msgBean.phoneNum.add(group.replaceAll("[- \n]", ""));
        }
    }

    /**
     * 解析消息中的电话号码，并做隐藏处理
     *
     * @param message 消息字符串
     * @return 处理后的消息
     */
    public static String matchPhoneNum(String message) {
        if (TextUtils.isEmpty(message)) {
            return message;
        }
        Pattern pattern = Pattern.compile(reg);
        Matcher m = pattern.matcher(message);
        while (m.find()) {
            String group = m.group();
            // The status is checked only once a match is found. When it contains "79", the text is
            // returned unmasked, including any numbers already replaced in earlier passes.
            if (LoginSupport.INSTANCE.mineBean.status.contains("79")) {
                return message;
            }
            message = message.replace(group, replaceToStar(group));

        }
        return message;
    }

    /**
     * 该方法是将电话号码第4到第7位数字用*替代，空格和-保留
     *
     * @param phoneNum 电话号码
     * @return 处理后的电话号码
     */
    private static String replaceToStar(String phoneNum) {
        if (LoginSupport.INSTANCE.mineBean.status.contains("79")) {
            return phoneNum;
        }
        // Separators are copied as they are, and only digits advance shownNum. Digits at positions
        // 3 to 6 become stars, so "138-1234-5678" becomes "138-****-5678".
        StringBuilder result = new StringBuilder();
        int shownNum = 0;
        for (char c : phoneNum.toCharArray()) {
            if (c == ' ' || c == '-') {
                result.append(c);
            } else {
                if (shownNum > 2 && shownNum < 7) {
                    result.append("*");
                } else {
                    result.append(c);
                }
                shownNum++;
            }

        }
        return result.toString();
    }

    /**
     * 本方法为 针对特殊消息处理，如 img 消息，需要将消息改为"[图片]"
     * 其余类型（语音、链接、名片、文件、视频、小程序）同理
     *
     * @param msg 需要处理的消息
     * @return 经过处理的消息
     */
    public static String parseMsgType(String msg) {

        // Image and audio labels return at once. The other branches fall through to the final
        // return, and text that matches no pattern comes back unchanged.
        if (msg.matches("img\\[.*]") || msg.matches("imgs\\[.*]") || msg.matches("imgT\\[.*]") || msg.matches("imgsT\\[.*]")) {
            msg = "[图片]";
            return msg;
        } else if (msg.matches("audio\\[.*]") || msg.matches("audioT\\[.*]")) {
            msg = "[语音]";
            return msg;
        } else if (msg.matches("a\\([^\\[()]*\\)\\[.*]$")) {
            msg = "[链接]";
        } else if (msg.matches("MP\\[.*]")) {
            msg = "[名片]";
        } else if (msg.matches("file\\[.*]")) {
            msg = "[文件]";
        } else if (msg.matches("video\\[.*]") || msg.matches("videoT\\[.*]")) {
            msg = "[视频]";
        } else if (msg.matches("app\\[.*]")) {
            msg = "[小程序]";
        }
        return msg;
    }

    /**
     * 这里根据 rid 去初始化 momentsPager
     */
    public static void initMomentsPager(MomentsPager momentsPager, int rid, String contact) {
        // Only rid 0 and 1 are handled; any other value leaves the pager as it was.
        switch (rid) {
            // Mode 0 allows 30 days and replies to the current contact only, and it filters other
            // people's comments.
            case 0:
                momentsPager.setLimitDay(30);
                momentsPager.setCanReplyContact(true);
                momentsPager.setCanReplyAnother(false);
                momentsPager.setCanReplySns(false);
                momentsPager.setCurrentContact(contact);
                momentsPager.setFilterAnotherComment(true);
                break;
            // Mode 1 allows 7 days and only moments replies, and it shows all comments.
            case 1:
                momentsPager.setLimitDay(7);
                momentsPager.setCanReplyContact(false);
                momentsPager.setCanReplyAnother(false);
                momentsPager.setCanReplySns(true);
                momentsPager.setCurrentContact(contact);
                momentsPager.setFilterAnotherComment(false);
                break;
        }
    }

    public static String composeLocalImgPath(String filename, boolean onlyDir) {
        if (onlyDir) {
            // The first two characters and the next two form nested folders. For example,
            // "abcdef.jpg" maps to IMAGE_PATH + "ab/cd/abcdef.jpg". A name shorter than 4
            // characters throws StringIndexOutOfBoundsException.
            return Utils.IMAGE_PATH + filename.substring(0, 2) + "/" + filename.substring(2, 4);
        }
        return Utils.IMAGE_PATH + filename.substring(0, 2) + "/" + filename.substring(2, 4) + "/" + filename;
    }

    /**
     * Uses the same two-level layout as composeLocalImgPath, under VIDEO_PATH.
     */
    public static String composeLocalVideoPath(String filename, boolean onlyDir) {
        if (onlyDir) {
            return Utils.VIDEO_PATH + filename.substring(0, 2) + "/" + filename.substring(2, 4);
        }
        return Utils.VIDEO_PATH + filename.substring(0, 2) + "/" + filename.substring(2, 4) + "/" + filename;
    }

    /**
     * Uses the same two-level layout as composeLocalImgPath, under VOICE_PATH.
     */
    public static String composeLocalVoicePath(String filename, boolean onlyDir) {
        if (onlyDir) {
            return Utils.VOICE_PATH + filename.substring(0, 2) + "/" + filename.substring(2, 4);
        }
        return Utils.VOICE_PATH + filename.substring(0, 2) + "/" + filename.substring(2, 4) + "/" + filename;
    }

    public static boolean isChatRoom(String from) {
        return !TextUtils.isEmpty(from) && from.endsWith("@chatroom");
    }


    public static String getHintString(String from) {
        // Uses the same "@chatroom" suffix test as isChatRoom to choose between the group and
        // friend labels.
        return !TextUtils.isEmpty(from) && from.endsWith("@chatroom") ? "群聊" : "好友";
    }

    /**
     * 对群聊消息进行处理，按发送人前缀拆分
     *
     * @param msg 消息内容
     */
    public static String[] isChatRoomMsg(String msg) {

        Matcher matcher = SENDER_PREFIX_PATTERN.matcher(msg);
        // Splits on every "id:" sender prefix. A message that starts with a prefix gives a leading
        // empty string, so "wxid_a:hi" returns ["", "hi"], while text with no prefix returns a
        // single element.
        return SENDER_PREFIX_PATTERN.split(msg);

    }

    /**
     * 判断当前圈内通知是否需要显示
     */
    public static boolean isCircleMessageNotification(int type) {
        // Only type 310101 is controlled by a setting; every other type is always shown.
        if (type == 310101) {

            // The preference key joins merchantid and mineStaffCode with "@", and it defaults to
            // true when the setting is absent.
            return SPUtils.getBoolean("personal_setting", SPUtils.getString("merchantid", "") + "@" + SPUtils.getString("mineStaffCode", "")
                    , "setting_like", true);
        }
        return true;
    }
}
