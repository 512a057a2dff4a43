/*
 * ListView subclass whose three constructors each store the caller's context and then call init,
 * which has no body, so rows are listed exactly as ListView does.
 */
package com.dordevo.wechatc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dordevo.wechatc.R;

public class MFooterListView extends ListView {


    private ImageView iv_chat_lv_footer;
    private View footer;
    private LinearLayout.LayoutParams layoutParams;

    /**
     * Field initializers run after the super constructor, so getResources is available;
     * getDimension returns pixels as a float, truncated by the cast, e.g. 48.75 becomes 48.
     */
    private int headHeight = (int) getResources().getDimension(R.dimen.headHeight);
    private int oldLastVisible;
    private final Context context;


    public MFooterListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MFooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();

    }

    public MFooterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
    }
}
