/*
 * Builds a message from a server JSON object using opt accessors, so missing keys give 0 or an
 * empty string instead of throwing. It fills find_type, type and content inherited from SbBean,
 * plus its own routing, callback and sender fields. It turns the time into a number, and for type
 * 11001 it trims the content at the first <br>. The no-arg constructor leaves all fields at their
 * defaults for callers that fill them in themselves.
 */
package com.dordevo.wechatc.bean;

import com.dordevo.wechatc.utils.app.DateUtils;

import org.json.JSONObject;

public class NewMsgBean extends SbBean {
    /**
     * 该类型不清楚, 收到新消息时才有,  旧版看如果不是 'TaskListEntity' "SaveTaskEntity'"，就不处理
     */
    public String status;


    /**
     * 网络提供的微聊号
     */
    public String userID;

    /**
     * 发信息的对象，记录下来，是因为需要读取数据库相关的信息语音之类
     */
    public String targetId;
    /**
     * 任务相关的签名，确定是否是当前任务
     */
    public String sign;

    /**
     * 回调的时候返回的标识，需要发送者从服务后端回调的数据中取回，
     * 后端标识规则格式 ：ad_chatting_resvred=sign${objectid}thesign$
     */
    public String ad_chatting_resvred;

    /**
     * 回调的时候返回的标识，需要发送者从服务后端回调的数据中取回，
     * 后端标识规则格式 ：ad_sermsgid=${objectid}
     */
    public String ad_sermsgid;

    //名字,新版来源(总管转发)
    public String username;
    public String userAvatar;
    public int isSend;

    //旧版任务的拥有者
    public String ad_chatting_taltert;

    /**
     * 对托管的消息才有, 日期格式，老版存在转化
     */
    public long time;

    /**
     * 接受别人/自己发的消息，用于数据库
     * @param o
     */
    public NewMsgBean(JSONObject o) {

        // find_type, type and content are inherited from SbBean.
        find_type = o.optInt("find_type");
        String msgContent = o.optString("content");
        type = o.optInt("type");
        targetId = o.optString("targetId");
        ad_chatting_resvred = o.optString("ad_chatting_resvred");
        ad_sermsgid = o.optString("ad_sermsgid");

        //以下是 旧版模式, 源头在于是否是托管
        username = o.optString("username");
        userAvatar = o.optString("userAvatar");
        isSend = o.optInt("isSend");

        ad_chatting_taltert = o.optString("ad_chatting_taltert");

        // A time string containing '-' is parsed with the pattern yyyy-MM-dd HH:mm:ss, and the
        // milliseconds are divided by 1000. Any other value is read directly as a long.
        String str = o.optString("time");
        //托管
        if (str.contains("-")) {
            time = DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", str).getTime() / 1000;
        }
        else {//正常来源
            time = o.optLong("time");
        }

        // For type 11001, content is cut before the first <br>, and the cut also drops the
        // character just before the tag, so "abc<br>x" gives "ab". A tag at index 0, or no tag at
        // all, keeps the whole string.
        if (type == 11001) {
            int brIndex = msgContent.indexOf("<br>");
            if (brIndex > 0)
                content = msgContent.substring(0, msgContent.indexOf("<br>") - 1);
            else
                content = msgContent;
        }else {//文本
            content = msgContent;
        }
    }

    /**
     * Leaves every field at its default; nothing from the JSON path runs here.
     */
    public NewMsgBean() {
    }
}
