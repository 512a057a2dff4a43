/*
 * Slides a floating action button down out of view while nested content scrolls one way, and back
 * into place when it scrolls the other way. CoordinatorLayout first asks onStartNestedScroll
 * whether to follow a scroll. It then reports each step to onNestedScroll, which picks the
 * animation from the sign of the consumed vertical distance.
 */
package com.dordevo.wechatc.views.home.contacts.contactsdetail.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class FabScrollBehavior extends FloatingActionButton.Behavior
{

    public FabScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                               View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type)
    {
        // The base behavior runs first. A step whose dyConsumed is zero matches neither branch
        // below, so the button stays wherever it is.
        super.onNestedScroll(coordinatorLayout, child, target,
                dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,type);
        //dy>0，向上滑动
        if (dyConsumed > 0)
        {
            animateOut(child);
        }
        //dy<0，向下滑动
        else if (dyConsumed < 0)
        {
            animateIn(child);
        }
    }

    //触发动画
    private void animateOut(FloatingActionButton button) {
        int bottomMargin = ((CoordinatorLayout.LayoutParams)button.getLayoutParams()).bottomMargin;
        // Moving by the button's height plus its bottom margin clears it together with the gap
        // beneath it. For example, a 56px button with a 16px margin moves 72px down.
        button.animate().translationY(button.getHeight() + bottomMargin).setInterpolator(new LinearInterpolator()).start();
    }

    //恢复动画
    private void animateIn(FloatingActionButton button) {
        // Returning translationY to 0 puts the button back at its laid-out position. Repeated
        // scroll steps keep asking for the same target value, so the button does not drift.
        button.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View
            directTargetChild, View target, int nestedScrollAxes, int type) {
        // The check is an equality test, so only a purely vertical scroll is followed. When this
        // returns false, no onNestedScroll calls arrive for that scroll.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
