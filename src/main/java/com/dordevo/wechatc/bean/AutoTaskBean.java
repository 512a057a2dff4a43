/*
 * Holds a batch of automated tasks for one receiver. Each AutoTaskItem describes one task: its id,
 * numeric type, content, the account ids involved, creation time and three spare fields. A
 * transient slot can hold the resolved TaskType enum.
 */
package com.dordevo.wechatc.bean;

import com.dordevo.wechatc.views.common.message.TaskType;

import java.util.ArrayList;

public class AutoTaskBean {

    public String receiverId;
    /**
     * Starts empty instead of null, so callers can add or iterate without a null check.
     */
    public ArrayList<AutoTaskItem> taskList = new ArrayList<>();

    public class AutoTaskItem {

        public String taskId;//任务id
        public int taskType; //任务类型
        public String taskRemark; //任务说明
        public long createTime;//任务创建时间
        public String taskContent;//任务内容 (整个任务内容)
        public int weChatIdType;//微信ID类型
        public String originalWeChatId; //原始微信ID
        public String weChatId; //微信ID
        public String friendId; //好友ID
        public String expand1; //扩展1
        public String expand2; //扩展2
        public String expand3; //扩展3
        public int whichApp;

        /**
         * transient keeps this field out of Java serialization and out of serializers that skip
         * transient fields, so it carries only values set in memory.
         */
        public transient TaskType originTaskType;
    }
}
