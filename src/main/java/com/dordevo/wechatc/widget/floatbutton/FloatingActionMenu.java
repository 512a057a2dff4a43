package com.dordevo.wechatc.widget.floatbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A round "+" button with a column of menu items above it (the child views given in the layout,
 * top to bottom). The items show only while the menu is open. Tapping the button performs a click
 * on the menu itself, so its OnClickListener decides (e.g. toggle(true)); without a listener the
 * button toggles the menu. With setClosedOnTouchOutside(true) a touch on the menu's own area
 * outside its items closes an open menu; when closed that area lets touches through.
 */
public class FloatingActionMenu extends LinearLayout {

    private final TextView mMenuButton;
    private boolean mOpened;
    private boolean mClosedOnTouchOutside;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);

        float density = getResources().getDisplayMetrics().density;
        int size = (int) (56 * density + 0.5f);
        mMenuButton = new TextView(context);
        mMenuButton.setText("+");
        mMenuButton.setTextColor(Color.WHITE);
        mMenuButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        mMenuButton.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(resolveAccentColor(context));
        mMenuButton.setBackground(background);
        mMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasOnClickListeners()) {
                    performClick();
                } else {
                    toggle(true);
                }
            }
        });
        LayoutParams params = new LayoutParams(size, size);
        params.topMargin = (int) (8 * density + 0.5f);
        addView(mMenuButton, params);
    }

    private static int resolveAccentColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return Color.parseColor("#FF4081");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The button was added first; it goes below the items from the layout.
        removeView(mMenuButton);
        addView(mMenuButton);
        updateItems(false);
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void open(boolean animate) {
        if (!mOpened) {
            mOpened = true;
            updateItems(animate);
        }
    }

    public void close(boolean animate) {
        if (mOpened) {
            mOpened = false;
            updateItems(animate);
        }
    }

    public void toggle(boolean animate) {
        if (mOpened) {
            close(animate);
        } else {
            open(animate);
        }
    }

    public void setClosedOnTouchOutside(boolean close) {
        mClosedOnTouchOutside = close;
    }

    private void updateItems(boolean animate) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mMenuButton) {
                continue;
            }
            child.setVisibility(mOpened ? VISIBLE : GONE);
            if (mOpened && animate) {
                child.setAlpha(0f);
                child.animate().alpha(1f).setDuration(150).start();
            } else {
                child.setAlpha(1f);
            }
        }
        mMenuButton.setRotation(mOpened ? 45f : 0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOpened && mClosedOnTouchOutside) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                close(true);
            }
            return true;
        }
        return false;
    }
}
