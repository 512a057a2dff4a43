/*
 * Holds one chat or task message: server fields, send state, and image, video or audio URLs. It
 * implements Parcelable so it can be passed between Android components. formatMedialDownloadKey
 * turns either the URL-encoded JSON in ad_chatting_resvred or a bracket-wrapped content string
 * into a download key, then fills url and, for video, videoUrl. getTaskContent reads those URLs
 * back according to ad_chatting_sate, and getTaskType maps the same state to a task code.
 * compareTo orders messages by ad_chatting_time so message lists can be sorted oldest first.
 */
package com.dordevo.wechatc.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

public class MsgBean implements Comparable, Parcelable {
    // 在历史记录和微聊任务中，表示一条消息是否是原始消息，"0"表示原始消息
    public String ad_expand = "1";

    // 在任务中表示是否需要发送，ad_chatting_issend=1表示已发送,=0表示未发送
    public int ad_chatting_issend;

    // 表示拓展字段，预留服务器转发的时候用于存放一些信息查询以及反查消息来源等
    public String ad_chatting_resvred;

    /**
     * The sort key used by compareTo.
     */
    public long ad_chatting_time;

    /**
     * Selects the behaviour of getTaskType, getTaskContent and formatMedialDownloadKey.
     */
    public int ad_chatting_sate;

    public String ad_chatting_content;

    /**
     * formatMedialDownloadKey never touches this field, so it keeps the server's content after
     * ad_chatting_content is rewritten to a key.
     */
    public String ad_chatting_content_original;

    public String ad_chatting_talter;

    // 在历史记录和微聊任务中，表示消息的类型
    public int type;
    public long finishTime;
    public String ad_staff_code;
    public String taskId;

    // 失败原因
    public String failedCause;

    /**
     * 管家返回的信息，只有服务端返回的消息才有,接口返回也有这个
     */
    public String ad_sermsgid;


    /**
     * 微聊任务的群聊使用，主要用于在输入框@人的时候直接获取到使用，因为@的时候只知道昵称去@
     */
    public String chatRoomMemberId;

    public String chatRoomMemberName;

    /**
     * A new message starts with sendStatus 2, and copyMsgBean resets the copy to 0.
     */
    public int sendStatus = 2;

    /**
     * 要提交的手机
     */
    public ArrayList<String> phoneNum = new ArrayList<>();

    public boolean isMsgForwardSuccessed;

    public String mediaLocalPath;

    /**
     * 多媒体消息发送前需要执行的准备
     * 多媒体不带标题的情况下可直接发送，
     * 带标题的情况下，需要先设置标题————>上传到七牛————>然后才能发送
     */
    public boolean isPreparedSend;

    /**
     * 转发需要，多媒体的，原始微聊号
     */
    public String originWechatId;

    /**
     * 用于存放七牛的url，videoUrl根据他确定
     * 在任务列表、搜索总消息列表、消息列表中使用
     *
     */
    public String url;
    public String hdUrl;
    public String videoUrl;

    /**
     * 在历史记录和微聊任务中，false : 显示url, true : 显示hdUrl
     */
    public boolean canViewHdImage = true;

    public MsgBean() {
    }

    /**
     * Builds a copy marked as already sent and original, with send status 0. It copies content,
     * state, type, talter, resvred and the media fields. Time, finish time, task id, staff code,
     * sermsgid, failure cause and chat-room member data keep their defaults. phoneNum is the same
     * list object, so adding a number to the copy's list also changes this message's list.
     */
    public MsgBean copyMsgBean() {
        MsgBean msgBean = new MsgBean();
        msgBean.ad_chatting_content = this.ad_chatting_content;
        msgBean.ad_chatting_content_original = this.ad_chatting_content_original;
        msgBean.ad_chatting_sate = this.ad_chatting_sate;
        msgBean.type = this.type;
        msgBean.ad_chatting_issend = 1;
        msgBean.ad_chatting_talter = this.ad_chatting_talter;
        msgBean.ad_expand = "0";
        msgBean.ad_chatting_resvred = this.ad_chatting_resvred;
        msgBean.sendStatus = 0;
        msgBean.phoneNum = phoneNum;
        msgBean.url = url;
        msgBean.hdUrl = hdUrl;
        msgBean.mediaLocalPath = mediaLocalPath;
        msgBean.videoUrl = videoUrl;
        return msgBean;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later value. canViewHdImage is not in the parcel, so it comes back as its initializer
     * value, true.
     */
    protected MsgBean(Parcel in) {
        ad_chatting_content = in.readString();
        ad_chatting_content_original = in.readString();
        ad_chatting_talter = in.readString();
        chatRoomMemberName = in.readString();
        chatRoomMemberId = in.readString();
        ad_chatting_sate = in.readInt();
        type = in.readInt();
        ad_chatting_issend = in.readInt();
        ad_chatting_time = in.readLong();
        finishTime = in.readLong();
        ad_staff_code = in.readString();
        taskId = in.readString();
        failedCause = in.readString();
        ad_expand = in.readString();
        ad_sermsgid = in.readString();
        ad_chatting_resvred = in.readString();
        sendStatus = in.readInt();
        // Pairs with writeStringList and rebuilds a new list instance on the receiving side.
        phoneNum = in.createStringArrayList();
        isMsgForwardSuccessed = in.readByte() != 0;
        mediaLocalPath = in.readString();
        isPreparedSend = in.readByte() != 0;
        originWechatId = in.readString();
        url = in.readString();
        hdUrl = in.readString();
        videoUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ad_chatting_content);
        dest.writeString(ad_chatting_content_original);
        dest.writeString(ad_chatting_talter);
        dest.writeString(chatRoomMemberName);
        dest.writeString(chatRoomMemberId);
        dest.writeInt(ad_chatting_sate);
        dest.writeInt(type);
        dest.writeInt(ad_chatting_issend);
        dest.writeLong(ad_chatting_time);
        dest.writeLong(finishTime);
        dest.writeString(ad_staff_code);
        dest.writeString(taskId);
        dest.writeString(failedCause);
        dest.writeString(ad_expand);
        dest.writeString(ad_sermsgid);
        dest.writeString(ad_chatting_resvred);
        dest.writeInt(sendStatus);
        dest.writeStringList(phoneNum);
        dest.writeByte((byte) (isMsgForwardSuccessed ? 1 : 0));
        dest.writeString(mediaLocalPath);
        dest.writeByte((byte) (isPreparedSend ? 1 : 0));
        dest.writeString(originWechatId);
        dest.writeString(url);
        dest.writeString(hdUrl);
        dest.writeString(videoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgBean> CREATOR = new Creator<MsgBean>() {
        @Override
        public MsgBean createFromParcel(Parcel in) {
            return new MsgBean(in);
        }

        @Override
        public MsgBean[] newArray(int size) {
            return new MsgBean[size];
        }
    };

    /**
     * 根据 ad_chatting_sate 得到任务类型
     */
    public int getTaskType() {
        // Maps the even states 2 to 14 to fixed task codes. For example, state 6 returns 10 and
        // state 12 returns 26. State 0, odd states and any unlisted value all return 0.
        switch (ad_chatting_sate) {
            case 0:
                // takType = 0，表示不知道什么任务
                return 0;
            case 2:
                return 9;
            case 4:
                return 60;
            case 6:
                return 10;
            case 8:
                return 11;
            case 10:
                return 22;
            case 12:
                return 26;
            case 14:
                return 46;
        }
        return 0;
    }

    public String getTaskContent() {
        // Starts from the raw content and replaces it only for media states, so it returns URLs
        // only after formatMedialDownloadKey has filled them.
        String content = ad_chatting_content;
        switch (ad_chatting_sate) {
            case 0:
            case 4:
            case 6:
            case 8:
            case 10:
            case 14:
                break;
            case 12:
                // Video state returns videoUrl, which is still null if the message was never
                // formatted.
                content = videoUrl;
                break;
            case 2:
                // Prefers hdUrl, and falls back to url when hdUrl is null or empty.
                content = TextUtils.isEmpty(hdUrl) ? url : hdUrl;
                break;
        }
        return content;
    }

    /**
     * 根据 ad_chatting_sate ，ad_chatting_content，ad_chatting_resvred 格式化下载媒体消息的key和type
     * ad_chatting_sate == 10，取ad_chatting_resvred里面的json.title为downloadKey的后缀，md5为downloadKey的前缀
     * 没有ad_chatting_resvred时，ad_chatting_content形式如：img[xxxx]
     */
    public void formatMedialDownloadKey() {
        int chatting_sate = ad_chatting_sate;
        // Only these five states carry media; any other state leaves every field untouched.
        if (chatting_sate == 2 || chatting_sate == 4 || chatting_sate == 10 || chatting_sate == 12 || chatting_sate == 14) {
            MsgInfoBean msgInfoBean = null;
            try {
                // The decoded text is written back into ad_chatting_resvred before parsing, so the
                // field stays decoded even if the JSON parse then fails. A null resvred makes
                // decode throw, which is caught here and sends control to the bracket-stripping
                // branch.
                ad_chatting_resvred = URLDecoder.decode(ad_chatting_resvred, "UTF-8");
                msgInfoBean = GsonUtils.gson.fromJson(ad_chatting_resvred, MsgInfoBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (msgInfoBean != null) {
                // Read from the raw content before it is overwritten: true only for content shaped
                // like imgs[...].
                canViewHdImage = ad_chatting_content.startsWith("imgs[") && ad_chatting_content.endsWith("]");

                ad_chatting_content = msgInfoBean.downloadKey;
                // For state 10 with a title, the key becomes the md5 plus the title's extension,
                // dot included. For example, md5 "ab12" with title "report.pdf" gives "ab12.pdf",
                // and a title with no dot gives just "ab12".
                if (ad_chatting_sate == 10 && !TextUtils.isEmpty(msgInfoBean.title)) {
                    ad_chatting_content = msgInfoBean.md5;
                    int index = msgInfoBean.title.lastIndexOf(".");
                    if (index != -1) {
                        ad_chatting_content += msgInfoBean.title.substring(index);
                    }
                }
            } else {
                // Without parsable JSON, the content carries the key as prefix[key], and the
                // matched prefix decides canViewHdImage; audio leaves the flag as it was. Each
                // replace removes every ']' in the string, so "img[k1]" becomes "k1". Content
                // matching no prefix is kept as it is.
                String tempContent = ad_chatting_content;
                if (tempContent.startsWith("img[")) {
                    canViewHdImage = false;
                    ad_chatting_content = tempContent.replace("img[", "").replace("]", "");
                } else if (tempContent.startsWith("imgs[")) {
                    ad_chatting_content = tempContent.replace("imgs[", "").replace("]", "");
                    canViewHdImage = true;
                } else if (tempContent.startsWith("imgT[")) {
                    canViewHdImage = false;
                    ad_chatting_content = tempContent.replace("imgT[", "").replace("]", "");
                } else if (tempContent.startsWith("imgsT[")) {
                    canViewHdImage = false;
                    ad_chatting_content = tempContent.replace("imgsT[", "").replace("]", "");
                } else if (tempContent.startsWith("audio[")) {
                    ad_chatting_content = tempContent.replace("audio[", "").replace("]", "");
                }
            }

            // A key that is already an http or https URL is used directly; any other key is
            // appended to the Qiniu domain constant. Empty content leaves url and videoUrl
            // unchanged.
            if (!TextUtils.isEmpty(ad_chatting_content)) {
                url = ((ad_chatting_content != null && (ad_chatting_content.startsWith("http://") || ad_chatting_content.startsWith("https://"))) ? ad_chatting_content : QiNiuUploadUtils.URL_QINIU_DOMAIN + ad_chatting_content);
                if (chatting_sate == 12) {
                    // For video, a second URL is formed by appending "_video" to the same url.
                    videoUrl = url + "_video";
                }
            }
        }
    }

    @Override
    public int compareTo(Object o) {
        // Casts without checking the type, so comparing with a non-MsgBean throws
        // ClassCastException. Returns -1, 0 or 1 for ascending time; for example, times 5 and 9
        // give -1.
        MsgBean other = (MsgBean) o;
        if (this.ad_chatting_time <= other.ad_chatting_time) {
            if (this.ad_chatting_time == other.ad_chatting_time) {
                return 0;
            } else {
                return -1;
            }
        } else {
            return 1;
        }
    }
}
