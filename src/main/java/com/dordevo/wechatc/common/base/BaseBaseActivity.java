/*
 * Root activity. onCreate calls Utils.setStateBar, inflates the layout the subclass names in
 * contentLayoutResId, and then sets the height of a view with id top_layout. That view gets top
 * padding equal to the status bar height and a height of status bar plus title_height.
 */
package com.dordevo.wechatc.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.ScreenUtils;

public abstract class BaseBaseActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStateBar(this);
        setContentView(contentLayoutResId());
        mContext = this;
        // Must follow setContentView, because findViewById inside it needs the inflated layout.
        setStatusBarHeight();
    }

    public abstract int contentLayoutResId();

    public void setStatusBarHeight() {
        View top_layout = findViewById(R.id.top_layout);
        // Layouts without a top_layout view are left as they are.
        if (top_layout != null) {
            top_layout.setPadding(top_layout.getPaddingLeft(), ScreenUtils.getStatusHeight(this), top_layout.getPaddingRight(), top_layout.getPaddingBottom());
            ViewGroup.LayoutParams layoutParams = top_layout.getLayoutParams();
            // Height is status bar plus the title_height dimension. For example, a 24 px status
            // bar and a 48 px title give 72 px, and the 24 px top padding keeps the title content
            // in the lower 48 px.
            layoutParams.height = (int) (ScreenUtils.getStatusHeight(this) + getResources().getDimension(R.dimen.title_height));
            top_layout.requestLayout();

        }
    }


}
