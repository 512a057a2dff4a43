/*
 * Extends FriendBean with fields used for list display. A non-empty groupTitle marks a header row,
 * and formatGroupTile builds a section title from a millisecond timestamp.
 */
package com.dordevo.wechatc.views.home.contacts.highseas.model;

import android.text.TextUtils;

import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.utils.app.DateUtils;

import java.util.Calendar;

public class GroupHighSeasModel extends FriendBean {

    public String groupTitle;

    public boolean isChecked;

    public boolean isGroup() {
        return !TextUtils.isEmpty(groupTitle);
    }

    private static final long DAY_TIME_MILLIS = 1000L * 60 * 60 * 24;

    public String formatGroupTile(long time) {
        // Counts whole days elapsed, truncated. 30 hours gives 1 and shows the time of day, 50
        // hours gives 2, 80 hours gives 3, and 96 hours or more falls through to the dated
        // formats. Titles that include seconds group together only contacts bound in the same
        // second.
        int chatTime = (int) ((System.currentTimeMillis() - time) / DAY_TIME_MILLIS);
        Calendar instance = Calendar.getInstance();
        int currentYear = instance.get(Calendar.YEAR);
        instance.setTimeInMillis(time);
        int year = instance.get(Calendar.YEAR);
        if (chatTime <= 1) {
            return DateUtils.formatDate("HH:mm:ss", time);
        } else if (chatTime <= 2) {
            return "昨天";
        } else if (chatTime <= 3) {
            return "前天";
        } else {
            if (year == currentYear) {
                return DateUtils.formatDate("MM-dd HH:mm:ss", time);
            }
            return DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", time);
        }
    }

    public boolean isPreDeleted;

    public String updateFailureMsg;

}
