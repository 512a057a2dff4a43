package com.dordevo.wechatc.listener;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dordevo.wechatc.views.home.HomeActivity;

/**
 * Bottom tabs of the home screen. Checking a tab switches the pager page (HomeActivity.pageChanged)
 * and swaps the tab's normal and checked icons; tapping the tab that is already checked asks the
 * fragments to go back to the top of their lists (HomeActivity.selectTop).
 */
public class MOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private HomeActivity activity;
    /**
     * Set by a check change and cleared on the next loop turn. A tap that checks a new tab runs
     * onCheckedChanged and then onClick within the same click, so onClick sees true and does not
     * treat it as a second tap.
     */
    private boolean checkedJustNow;

    public MOnCheckedChangeListener(HomeActivity activity) {
        this.activity = activity;
        RadioGroup rg = activity.rg;
        if (rg != null) {
            for (int i = 0; i < rg.getChildCount(); i++) {
                View child = rg.getChildAt(i);
                if (child instanceof RadioButton) {
                    child.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = tabIndex(group, group.findViewById(checkedId));
        if (index < 0) {
            return;
        }
        checkedJustNow = true;
        group.post(new Runnable() {
            @Override
            public void run() {
                checkedJustNow = false;
            }
        });
        setTabIcon(activity.iv_main_chat, activity.iv_main_chat_check, index == 0);
        setTabIcon(activity.iv_main_friend, activity.iv_main_friend_check, index == 1);
        setTabIcon(activity.iv_main_conn, activity.iv_main_conn_check, index == 2);
        setTabIcon(activity.iv_main_setting, activity.iv_main_setting_check, index == 3);
        activity.pageChanged(index);
    }

    @Override
    public void onClick(View v) {
        if (checkedJustNow) {
            checkedJustNow = false;
            return;
        }
        int index = tabIndex(activity.rg, v);
        if (index >= 0) {
            activity.selectTop(index);
        }
    }

    /**
     * Position of the button among the group's RadioButtons (other children are not counted), or
     * -1 when it is not one of them.
     */
    private int tabIndex(RadioGroup group, View button) {
        if (group == null || button == null) {
            return -1;
        }
        int index = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child == button) {
                return index;
            }
            if (child instanceof RadioButton) {
                index++;
            }
        }
        return -1;
    }

    private void setTabIcon(ImageView normal, ImageView checked, boolean isChecked) {
        if (normal != null) {
            normal.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
        }
        if (checked != null) {
            checked.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
