/*
 * Collects a remark and a greeting for adding a contact whose nickname comes in the launching
 * intent, confirms them in a dialog and hands them back to the caller through setResult. Back
 * returns RESULT_CANCELED. Confirming returns RESULT_OK with a MsgBean describing the send task,
 * plus the remark, greeting and nickname as extras.
 */
package com.dordevo.wechatc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;

public class AddIdCardActivity extends BaseBaseActivity implements View.OnClickListener {

	private EditText	et_add_remark, et_add_say_hi;
	private String		nickname;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {

		// May be null when the extra is absent; the label then keeps its layout text, but the
		// dialog message still concatenates the value.
		nickname = getIntent().getStringExtra("nickname");
		TextView tv_add_nickname = (TextView) findViewById(R.id.tv_add_nickname);
		et_add_remark = (EditText) findViewById(R.id.et_add_remark);
		et_add_say_hi = (EditText) findViewById(R.id.et_add_say_hi);

		if (!TextUtils.isEmpty(nickname))
			tv_add_nickname.setText(nickname);
		findViewById(R.id.iv_add_back).setOnClickListener(this);
		findViewById(R.id.bt_add_send).setOnClickListener(this);
	}

	@Override
	public void onClick( View v ) {

		switch (v.getId()) {
			case R.id.iv_add_back:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.bt_add_send:

				showAddFriendDialog();
				break;
		}
	}

	private void showAddFriendDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Read once when the dialog is built, so edits made while it is open are not sent; final
		// so the anonymous listener can capture them.
		final String remark = et_add_remark.getText().toString();
		final String sayHi = et_add_say_hi.getText().toString();
		builder.setTitle("添加好友").setMessage("昵称：" + nickname + "\n备注：" + remark + "\n打招呼：" + sayHi).setNegativeButton("取消", null).setPositiveButton("发送", new DialogInterface.OnClickListener() {

			@Override
			public void onClick( DialogInterface dialogInterface, int i ) {

				MsgBean msgBean = new MsgBean();
				// Converts to whole seconds by integer division, e.g. 12,345 ms becomes 12.
				msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
				msgBean.ad_chatting_sate = 0;
				msgBean.ad_chatting_issend = 1;
				msgBean.ad_chatting_content = "发送任务<加名片好友>";

				Intent intent = new Intent();
				intent.putExtra("msgBean", msgBean);
				intent.putExtra("remark", remark);
				intent.putExtra("sayHi", sayHi);
				intent.putExtra("nickname",nickname);
				// The caller receives this only if it started the activity for a result.
				setResult(RESULT_OK,intent);
				finish();
			}
		 }).create().show();

	}

	@Override
	public int contentLayoutResId() {

		return R.layout.activity_add_id_card;
	}
}
