/*
 * Pairs intent action strings with Chinese descriptions. Code that builds an Intent or an
 * IntentFilter should read the action field, so both sides use the same string.
 */
package com.dordevo.wechatc.common;

public enum IntentAction {
    //上传高清图
    ACTION_UPLOAD_HD_IMAGE("action.upload_hd_image", "上传高清图"),
    //上传朋友圈
    ACTION_UPLOAD_FRIEND_CIRCLE("intent.action.upload_friend_circle", "上传朋友圈"),
    //修改标签
    ACTION_SETTING_LABEL("intent.action.setting_label", "修改标签"),

    ACTION_PASS_FRIEND_VERIFY("intent.action.pass_friend_verify", "修改标签"),

    ACTION_SNS_COMMENT_STATUS("intent.action.sns_comment_status", "朋友圈点赞、评论、回复"),

    /**
     * This lone semicolon ends the constant list, which lets the last constant keep a trailing
     * comma.
     */
    ;

    public String action;
    public String description;

    IntentAction(String action, String description) {
        this.action = action;
        this.description = description;
    }


}
