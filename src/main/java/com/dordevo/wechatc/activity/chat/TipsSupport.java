/*
 * Controls a dismissible tip bar on a chat screen. The constructor looks up the bar, its text and
 * a checkbox from the activity's layout, and tapping the text is the only dismiss trigger. show
 * switches the bar between VISIBLE and GONE directly, while a tap slides it up by its own height
 * and hides it when the animation ends.
 */
package com.dordevo.wechatc.activity.chat;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.app.SPUtils;

public class TipsSupport implements View.OnClickListener {

    private final BaseBaseActivity activity;
    private CheckBox cb_chat;
    private LinearLayout lin_chat_tip;
    private TextView tv_chat_tip;

    public TipsSupport(BaseBaseActivity activity) {
        this.activity = activity;
        tv_chat_tip = activity.findViewById(R.id.tv_chat_tip);
        cb_chat = activity.findViewById(R.id.cb_chat);
        lin_chat_tip = activity.findViewById(R.id.lin_chat_tip);
        tv_chat_tip.setOnClickListener(this);
    }

    public void show(boolean isShow){
        if (isShow) {
            lin_chat_tip.setVisibility(View.VISIBLE);
        } else {
            lin_chat_tip.setVisibility(View.GONE);
        }
    }

    private void tipDismissAnim() {
        // A ticked checkbox stores tempTip as true before the animation; an unticked one writes
        // nothing.
        if (cb_chat.isChecked()) SPUtils.putBoolean("tempTip", true);
        // Moves the bar up by its measured height over 150 ms; GONE is set only in onAnimationEnd.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -lin_chat_tip.getHeight());
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lin_chat_tip.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lin_chat_tip.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        tipDismissAnim();
    }
}
