/*
 * Turns a link message written as a(url)[title] into the pipe-separated form
 * title|image|url|title.
 */
package com.dordevo.wechatc.utils;

import android.text.TextUtils;

public class MsgParseUtils {

    public static final String defualLinkTitle = "Y3微聊管理系统";
    public static final String defualLinkUrl = "http://www.homepage.example";
    public static final String defualtImg = "http://img.cdn.example/20170513/20170513074556292.png";

    /**
     * 解析链接消息 a(链接)[标题]，返回 标题|图片|链接|标题
     */
    public static String parseLinkMsg(String linkMsg) {
        StringBuilder linkValue = new StringBuilder();

        if (!TextUtils.isEmpty(linkMsg)) {
            // Example: "a(u)[t]" gives url "u" and title "t". The first ")" and "]" end the parts,
            // and input missing them throws StringIndexOutOfBoundsException.
            String linkUrl = linkMsg.substring(linkMsg.indexOf("a(") + 2, linkMsg.indexOf(")"));
            String labelTitle = linkMsg.substring(linkMsg.indexOf(")[") + 2, linkMsg.indexOf("]"));

            if (TextUtils.isEmpty(labelTitle)) {
                // An empty title or url falls back to the defaults; the image slot is always
                // defualtImg.
                labelTitle = defualLinkTitle;
            }

            if (TextUtils.isEmpty(linkUrl)) {
                linkUrl = defualLinkUrl;
            }


            linkValue.append(labelTitle);
            linkValue.append("|");
            linkValue.append(defualtImg);
            linkValue.append("|");
            linkValue.append(linkUrl);
            linkValue.append("|");
            linkValue.append(labelTitle);
        }

        // Null or empty input returns an empty string.
        return linkValue.toString();
    }
}
