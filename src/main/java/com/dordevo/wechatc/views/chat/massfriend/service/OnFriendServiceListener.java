/*
 * Callback that receives a MassFriendTaskModel carrying a task's outcome and error text.
 */
package com.dordevo.wechatc.views.chat.massfriend.service;

/**
 * @desc 后台服务发送任务执行结果
 */
public interface OnFriendServiceListener {
    void friendServiceResult(MassFriendTaskModel model);
}
