/*
 * Keeps SNS comment beans both in a list and in a map keyed by bean id; adding or removing a bean
 * updates both. A lookup by snsId and originalWechatId scans the list. sendFailure only forwards
 * to NotificationUtils.
 */
package com.dordevo.wechatc.service.support;

import android.text.TextUtils;

import com.dordevo.wechatc.bean.SnsCommentBean;
import com.dordevo.wechatc.utils.notification.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SnsCommentSupport {
    /**
     * The list keeps insertion order and is the only collection getSnsCommentBean scans; the map
     * is reached only through its getter.
     */
    private ArrayList<SnsCommentBean> snsCommentBeans = new ArrayList<>();
    private HashMap<String, SnsCommentBean> snsCommentMap = new HashMap<>();

    /**
     * A second bean with the same id is added to the list again but replaces the earlier bean in
     * the map.
     */
    public void addSnsCommentBean(SnsCommentBean snsCommentBean) {
        snsCommentBeans.add(snsCommentBean);
        snsCommentMap.put(snsCommentBean.id, snsCommentBean);
    }

    public ArrayList<SnsCommentBean> getSnsCommentBean(String snsId, String originalWechatId) {
        ArrayList<SnsCommentBean> result = new ArrayList<>();
        for (SnsCommentBean snsCommentBean : snsCommentBeans) {
            // An id is split on dots and needs at least four parts. Part 1 must equal snsId and
            // part 2 must equal originalWechatId, so "x.user.room.y" matches ("user", "room").
            String[] idSplits = snsCommentBean.id.split("\\.");
            if (idSplits.length >= 4 && TextUtils.equals(snsId, idSplits[1]) && TextUtils.equals(originalWechatId, idSplits[2]))
                result.add(snsCommentBean);
        }
        return result;
    }


    public void sendFailure(String protocol,String subText) {
        NotificationUtils.getInstance().showSnsContentNotification(protocol, subText);
    }

    /**
     * The list removes the first element equal to the bean, and the map removes whatever entry is
     * under its id.
     */
    public void removeSnsCommentBean(SnsCommentBean snsCommentBean) {
        snsCommentBeans.remove(snsCommentBean);
        snsCommentMap.remove(snsCommentBean.id);
    }

    public ArrayList<SnsCommentBean> getSnsCommentBeans() {
        return snsCommentBeans;
    }

    /**
     * Replaces only the list; the map is left as it was, so the two can disagree afterwards.
     */
    public void setSnsCommentBeans(ArrayList<SnsCommentBean> snsCommentBeans) {
        this.snsCommentBeans = snsCommentBeans;
    }

    public HashMap<String, SnsCommentBean> getSnsCommentMap() {
        return snsCommentMap;
    }

    public void setSnsCommentMap(HashMap<String, SnsCommentBean> snsCommentMap) {
        this.snsCommentMap = snsCommentMap;
    }
}
