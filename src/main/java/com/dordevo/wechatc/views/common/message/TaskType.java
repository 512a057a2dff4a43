package com.dordevo.wechatc.views.common.message;

//任务类型（自定义的）
public enum TaskType {
    //发送文本/图片/语音/视频/链接/名片/文件/小程序
    text(0, "发送文本任务"), image(9, "发送图片任务"),
    audio(60, "发送语音任务"),
    video(26, "发送视频任务"), link(10, "发送链接任务"),
    sendVisitingCard(11, "发送名片任务"), addVisitingCardFriend(19, "添加名片好友"),
    file(22, "发送文件任务"), applet(46, "发送小程序任务"),
    //发送位置/分享名片/收款/退款
    location(10, "发送位置任务"), shareVisitingCard(11, "分享名片任务"),
    gathering(18, "收款任务"), refund(66, "退款款任务"),

    //群聊操作:新建群聊/邀请加入群聊/群添加好友/移除群好友/群主踢人/群@人并发送聊天/退出或发送群聊
    groupChatNew(49, "新建群聊任务"), groupChatInvited(48, "邀请加入群聊"),
    groupChatAddFriend(68, "群添加好友"), groupChatRemove(69, "移除群好友/群主踢人"),
    groupChatAite(70, "群@人并发送聊天"), groupChatExit(54, "退出或发送群聊"),

    //验证申请任务
    verifyApply(41, "验证申请任务"),

    //上传视频/高清图/文件/运营机微信朋友圈
    uploadVideo(13, "上传视频任务"), uploadHdImage(13, "上传高清图任务"),
    uploadFile(28, "上传文件任务"), uploadMahineCircle(32, "上传运营机微信朋友圈任务"),
    uploadMachineFriendCirle(7, "上传运营机微信好友朋友圈任务"),

    //设置标签任务
    settingFriendLabel(39, "设置标签任务"),

    //通过好友申请
    passFriendVerify(27, "通过好友申请任务"),

    //朋友圈点赞、评论、回复
    circlePraise(30, "朋友圈点赞任务"), circleComment(30, "朋友圈评论任务"),
    circleReply(23, "朋友圈回复任务");

    /**
     * Not unique: link and location share 10, both visiting-card types share 11, both upload types
     * share 13, and praise and comment share 30. A lookup by value cannot tell these apart, so
     * keep the constant itself.
     */
    public int value;
    public String description;

    TaskType(int value, String description) {
        this.value = value;
        this.description = description;
    }
}
