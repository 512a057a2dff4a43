/*
 * Groups the public fields for one pending send: content, target id, three expansion strings, a
 * remark, a TaskType, an int id and a MsgBean.
 */
package com.dordevo.wechatc.bean;

import com.dordevo.wechatc.views.common.message.TaskType;

public class PrepareSendBean {

    public String sendContent;
    public String sendOriginalWeChatId;
    public String sendExpand1;
    public String sendExpand2;
    public String sendExpand3;
    public String sendRemark;
    public TaskType sendType;
    public int sendId;
    public MsgBean sendBean;

}
