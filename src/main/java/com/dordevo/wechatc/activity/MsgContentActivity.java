/*
 * Shows one piece of text full-screen with fade animations. launch passes the text as the
 * "content" extra and init reads it back. A tap on the text or the background closes the screen,
 * and a long press on the background copies the text to the clipboard.
 */
package com.dordevo.wechatc.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.app.ToastUtils;

public class MsgContentActivity extends BaseBaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private TextView tv_content;
    private String content;

    /**
     * 跳转
     */
    public static void launch(AppCompatActivity activity, String content) {
        // The custom fade animation is passed as activity options, and finishing uses the same
        // pair of animations.
        ActivityCompat.startActivity(activity,
                new Intent(activity, MsgContentActivity.class)
                        .putExtra("content", content),
                ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.alpha_visible, R.anim.alpha_invisible)
                        .toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        content = getIntent().getStringExtra("content");
        View rel_root = findViewById(R.id.rel_root);
        tv_content = (TextView) findViewById(R.id.tv_content);
        rel_root.setOnClickListener(this);
        tv_content.setOnClickListener(this);
        rel_root.setOnLongClickListener(this);

        tv_content.setText(content);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rel_root:
            case R.id.tv_content:
                this.finish();
                // Called after finish so that closing uses the fade instead of the default
                // transition.
                overridePendingTransition(R.anim.alpha_visible, R.anim.alpha_invisible);
                break;
        }
    }

    /**
     * Back is routed through the same finish-and-fade as a tap.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.alpha_visible, R.anim.alpha_invisible);
    }

    @Override
    public boolean onLongClick(View view) {
        // Only rel_root has a long-click listener. Returning true consumes the press, so no click
        // fires after it.
        switch (view.getId()) {
            case R.id.rel_root:
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", content);
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showShort(mContext, "文本已复制");
                break;
        }
        return true;
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_msg_content;
    }

}
