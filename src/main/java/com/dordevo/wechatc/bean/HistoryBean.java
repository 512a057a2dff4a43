/*
 * Represents one chat history entry. equals supports duplicate detection and compareTo supports
 * ordering. Gson maps the JSON key find_type onto friendType.
 */
package com.dordevo.wechatc.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class HistoryBean implements Comparable {

    public String type;
    public int cid; // 微信账号ID
    public String id; // 好友的微信ID
    public String ad_relation_remark; // 备注(昵称)
    public String content;
    @SerializedName("find_type")
    public String friendType; // 获客(好友申请)方式
    public String name; // 群名或者人名
    /**
     * 是否匹配(在搜索聊天记录中被用来着色昵称和内容)
     */
    public int whichMatch; // 0-都不匹配; 1-昵称匹配; 2-内容匹配; 3-都匹配
    /**
     * 头像地址
     */
    public String avatar;
    public long timestamp;
    public String filePath;
    public boolean mine;
    /**
     * 消息是否是免打扰(仅群聊可用)
     */
    public boolean isNotDisturb;
    /** 是否是群聊 */
    public boolean isChatRoom; // false-非群; true-群

    /**
     * 发送状态, 已发送、发送中、错误
     */
    public int sendStatus = -1; // -1-链接已建立，发送中; 0-已发送; 1-发送失败

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof HistoryBean) {
            HistoryBean historyBean = (HistoryBean) o;
            // Equality uses only id, timestamp, cid, remark, name, type and avatar. content,
            // sendStatus, whichMatch and the boolean flags do not affect it.
            result = Objects.equals(this.id, historyBean.id) &&
                    this.timestamp == historyBean.timestamp &&
                    this.cid == historyBean.cid &&
                    Objects.equals(this.ad_relation_remark, historyBean.ad_relation_remark) &&
                    Objects.equals(this.name, historyBean.name) &&
                    Objects.equals(this.type, historyBean.type) &&
                    Objects.equals(this.avatar, historyBean.avatar);
        }
        return result;
    }

    @Override
    public int compareTo(Object obj) {
        HistoryBean bean = (HistoryBean) obj;
        long result;
        // Newer entries come first. With this.timestamp=100 and bean.timestamp=300 the difference
        // is 200, which is positive, so this entry sorts after bean. Dividing by the absolute
        // value later reduces any nonzero difference to -1 or 1.
        result = bean.timestamp - this.timestamp;
        boolean isThis;
        boolean isBean;
        // An entry with type "1" sorts ahead of one without it, whatever the timestamps. Timestamp
        // order applies only when both entries or neither have type "1".
        isThis = Objects.equals(this.type, "1"); // 是否置顶好友
        isBean = Objects.equals(bean.type, "1");
        if (isThis && !isBean) {
            return -1;
        }
        if (!isThis && isBean) {
            return 1;
        }
        return result == 0 ? 0 : (int) (result / Math.abs(result));
    }
}
