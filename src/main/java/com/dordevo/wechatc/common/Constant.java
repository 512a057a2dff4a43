/*
 * Shared constants used across the app: the names of the SharedPreferences files and the keys
 * stored in them, the request codes passed with activity-for-result and permission calls, and the
 * broadcast actions and intent extra keys used between components. Everything is a public static
 * final value, so callers read them straight from the class and never make an instance. A value is
 * only useful if both sides of an exchange use the same constant. This holds for a preference
 * writer and reader, a result sender and its onActivityResult, and a broadcast sender and its
 * receiver.
 */
package com.dordevo.wechatc.common;

/**
 * The class holds only static final fields, so it has no state of its own beyond these literals.
 */
public class Constant {
    //SharedPreferences name
    public static final String SP_NAME_WECHAT_CONFIG = "wechatc_config";
    //SharedPreferences name
    public static final String SP_NAME_PERSONAL_SETTING = "personal_setting";
    //sp key
    public static final String SP_KEY_ACCOUNT = "account";
    /**
     * SharedPreferences finds entries by the literal string, not the constant name, so changing a
     * value here strands data already saved under the old key on installed devices.
     */
    public static final String SP_KEY_CIPHER = "cipher";
    public static final String SP_KEY_MERCHANT_ID = "merchantid";
    public static final String SP_KEY_KEYBOARD_HEIGHT = "keyboard_height";
    /**
     * This key string is camelCase, unlike most neighbours; the stored key is exactly this string,
     * so keep it as written.
     */
    public static final String SP_KEY_LOGIN_TIME = "loginTime";
    //广告联络人员权重
    public static final String SP_KEY_AD_STAFF_WEIGHT = "ad_staff_weight";
    //广告联络人员与客户聊天匹配
    public static final String SP_KEY_AD_CONNECTION = "ad_connection";
    //access_token
    public static final String SP_KEY_ACCESS_TOKEN = "access_token";
    /**
     * Kept next to SP_KEY_ACCESS_TOKEN as the stored expiry of the authorization.
     */
    public static final String SP_KEY_AUTHORIZATION_OVERDUE_DATE = "authorization_overdue_date";
    //云token
    public static final String SP_KEY_RONG_YUN_TOKEN = "RongYunToken";
    //公司名称
    public static final String SP_KEY_COMPANY_NAME = "company_name";
    //我的员工代码 （用来获取经理/主管列表）
    public static final String SP_KEY_MINE_STAFF_CODE = "mineStaffCode";

    //跳转来源页面
    public static final String SP_KEY_APP_BACK = "app_back";
    /**
     * Readers and writers must agree on this exact string, since it differs in style from the
     * snake_case keys above.
     */
    public static final String SP_KEY_MAIN_WHICH_LAYOUT = "mainWhichLayout";


    //剩余过期时间
    public static final String SP_KEY_EXPIRES_IN = "expires_in";
    //通知设置
    public static final String SP_KEY_SETTING_BELL = "setting_bell";
    /**
     * Belongs to the notification setting group that begins with SP_KEY_SETTING_BELL.
     */
    public static final String SP_KEY_SETTING_IDENTIFIER = "setting_identifier";
    public static final String SP_KEY_SETTING_LIKE = "setting_like";
    public static final String SP_KEY_SETTING_VIBRATE = "setting_vibrate";


    //请求码
    public static final int REQ_CODE_SEND_FRIEND = 10000;
    /**
     * Request codes run one by one from 10000 to 10024, so each result in onActivityResult can be
     * told apart by value alone; they also stay below 65536, which the support library's
     * FragmentActivity requires of request codes.
     */
    public static final int REQ_CODE_CHOOSE_IMAGE = 10001;
    public static final int REQ_CODE_CHOOSE_VIDEO = 10002;
    public static final int REQ_CODE_CHOOSE_LINK_IMGAE = 10003;
    //大规模朋友圈任务
    public static final int REQ_CODE_MASS_CIRCLE_TASK = 10004;
    //大规模加好友任务
    public static final int REQ_CODE_MASS_FRIEND_TASK = 10005;
    //更新用户信息请求码
    public static final int REQ_CODE_UPDATE_USER_INFO = 10006;
    //刷新个人详情
    public static final int REQ_CODE_REFRESH_PERSON_DETAIL = 10007;

    //聊天界面 选择聊天视频消息
    public static final int REQ_CODE_CHOOSE_CHAT_VIDEO = 10008;
    //聊天界面 知识库视频消息
    public static final int REQ_CODE_CHOOSE_CHAT_VIDEO_KNOWLEDGE = 10009;

    //聊天界面 拍照图片
    public static final int REQ_CODE_CHOOSE_CHAT_IMAGE_CAMERA = 10010;
    //聊天界面 相册图片
    public static final int REQ_CODE_CHOOSE_CHAT_IMAGE_PHOTO = 10011;
    //聊天界面 历史图片
    public static final int REQ_CODE_CHOOSE_CHAT_IMAGE_HISTORY = 10012;
    //聊天界面 知识库图片
    public static final int REQ_CODE_CHOOSE_CHAT_IMAGE_KNOWLEDGE = 10013;
    //聊天界面 知识库文本消息
    public static final int REQ_CODE_CHOOSE_CHAT_TEXT_KNOWLEDGE = 10014;
    //聊天界面 链接消息
    public static final int REQ_CODE_CHOOSE_CHAT_LINK = 10015;
    //聊天界面 选择名片消息
    public static final int REQ_CODE_CHOOSE_CHAT_BUSINESS_CARD = 10016;
    //聊天界面 选择文件消息
    public static final int REQ_CODE_CHOOSE_CHAT_FILE = 10017;
    //聊天界面 选择小程序消息
    public static final int REQ_CODE_CHOOSE_CHAT_LITTLE_PROGRAM = 10018;
    //聊天界面 选择位置消息
    public static final int REQ_CODE_CHOOSE_CHAT_LOCATION = 10019;
    //聊天界面 发起共享消息
    public static final int REQ_CODE_CHOOSE_CHAT_SHARE = 10020;
    //聊天界面 发起群聊
    public static final int REQ_CODE_CHOOSE_CHAT_CREATE_GROUP_ROOM = 10021;
    //聊天界面 解散群聊
    public static final int REQ_CODE_CHOOSE_CHAT_DISSOLVE_GROUP_ROOM = 10022;
    //聊天界面 好友添加好友卡片
    public static final int REQ_CODE_CHOOSE_CHAT_ADD_BUSINESS_CARD_FRIEND = 10023;
    //发朋友圈 选择位置
    public static final int REQ_CODE_CIRCLE_SELECT_LOCATION = 10024;


    //拨打电话 授权请求码
    public static final int PERMMISION_REQ_CODE_CALL_PHONE = 0x1000;

    //大规模加友、朋友圈任务提交结果广播 key
    public static final String BROADCAST_INTENT_ACTION_MASS_FRIEND_RESULT = "broadcast_intent_action_mass_friend_result";
    /**
     * A receiver only gets this broadcast if its IntentFilter registers this exact action string.
     */
    public static final String BROADCAST_INTENT_ACTION_MASS_CIRCLE_RESULT = "broadcast_intent_action_mass_circle_result";
    /**
     * Extra key under which a task object travels in an Intent; sender and receiver must both use
     * this constant.
     */
    public static final String KYE_SEND_MSG_TASK_ENTITY = "kye_send_msg_task_entity";
    //广播的任务执行状态
    public static final String KYE_MASS_FRIEND_TASK_ENTITY = "kye_mass_friend_task_entity";
    /**
     * Paired with BROADCAST_INTENT_ACTION_MASS_CIRCLE_RESULT, as KYE_MASS_FRIEND_TASK_ENTITY is
     * with the friend result action.
     */
    public static final String KYE_MASS_CIRCLE_TASK_ENTITY = "kye_mass_circle_task_entity";

    /**
     * The send-message result action, paired with KYE_SEND_MSG_TASK_ENTITY as its extra key.
     */
    public static final String BROADCAST_INTENT_ACTION_SEND_MSG_RESULT = "broadcast_intent_action_send_msg_result";

    //朋友详情对象
    public static final String KEY_FRIEND_TYPE = "key_friend_type";
    /**
     * Extra key, used with KEY_FRIEND_TYPE when passing a friend's detail between screens.
     */
    public static final String KEY_MESSAGE = "key_message";

    //android与助手请求关联返回监听广播
    public static final String BROADCAST_INTENT_ACTION_ASSISTANT_TASK_RECEIPT = "action.REFRESH_MSG_STATUS";
    //回执对象
    public static final String BROADCAST_INTENT_KEY_ASSISTANT_TASK_RECEIPT = "TaskExecStatusBean";


}
