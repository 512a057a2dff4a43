/*
 * Lists text entries from the knowledge library and lets the user send, edit or delete them. The
 * list comes from one of two requests: a category request by id, or a fixed type 2 request through
 * NetWorkRequestUtils. Both store their parsed values in knowledgeLibBeen before calling
 * loading_layout.loadCompleted(), whose listener rebuilds the adapter and attaches the click and
 * long-click listeners. reloadCurrent repeats whichever request applies; the retry button and a
 * successful delete both use it. A tap returns the entry's content to the calling activity, and a
 * long press opens a delete dialog that posts the delete and then reloads.
 */
package com.dordevo.wechatc.pager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.TextActivity;
import com.dordevo.wechatc.adapter.TextBaseAdapter;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.bean.KnowledgeLibListBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wechatc.widget.MFooterListView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class TextPager extends KnowladgeBasePager {

	private TextActivity activity;
	private final LoadingLayout loading_layout;
	private final MFooterListView lv_text;
	private final TextView tv_text;
	private ArrayList<KnowledgeLibBean> knowledgeLibBeen;
	/**
	 * -1 means no category request has run; reloadCurrent then falls back to the type 2 request.
	 */
	private int id = -1;
	private TextBaseAdapter textBaseAdapter;
	/**
	 * Position of the last long-pressed row, read later by the separate dialog listener when a
	 * button is pressed.
	 */
	private int lastLongClickPosition;

	public TextPager(TextActivity activity) {
		this.activity = activity;
		view = View.inflate(activity, R.layout.activity_text_pager, null);

		loading_layout = (LoadingLayout) view.findViewById(R.id.loading_layout);
		lv_text = (MFooterListView) view.findViewById(R.id.lv_text);
		tv_text = (TextView) view.findViewById(R.id.tv_text);

		loading_layout.setOnLoadStatusListener(new LoadingLayout.OnLoadStatusListener() {

			@Override
			public void loadAgain() {
				reloadCurrent();
			}

			@Override
			public void loadCompleted() {
				// Unlike the placeholder handling in the sibling pagers, the empty text becomes
				// visible again when a reload returns no rows.
				if (knowledgeLibBeen.size() > 0) {
					tv_text.setVisibility(View.GONE);
				} else {
					tv_text.setVisibility(View.VISIBLE);
				}

				// A fresh adapter on each completion is what makes a reload after a delete show
				// the shortened list.
				textBaseAdapter = new TextBaseAdapter(activity, knowledgeLibBeen);
				lv_text.setAdapter(textBaseAdapter);
				lv_text.setOnItemClickListener(new MOnItemClickListener());
				lv_text.setOnItemLongClickListener(new MOnItemLongClickListener());
			}

			@Override
			public void loadFailed() {

			}

			@Override
			public void loadStart() {

			}
		});
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void loadData(int id) {
		loadData(id, false);
	}

	/**
	 * retry skips the once-only guard: loadAgain runs after LoadingLayout has set the status to 0,
	 * and the reload after a delete already holds a list.
	 */
	private void loadData(int id, boolean retry) {
		// With retry false, a call is dropped once a list exists or while the status is 0.
		if (!retry && (knowledgeLibBeen != null || loading_layout.getLoadStatus() == 0)) {
			return;
		}

		this.id = id;
		loading_layout.loadStart();

		// Category id and stored access token go in the query string; with no stored token an
		// empty value is sent.
		Request request = new Request.Builder().url(Urls.LOCAL_URL + "GetWeiChart/getknowledge?ad_categories_id=" + id + "&access_token=" + SPUtils.getString("access_token", "")).get().build();

		NetUtils.client.newCall(request).enqueue(new MCallBack() {

			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);
				loading_layout.loadFailed();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				super.onResponse(call, response);

				// json解析, 设置适配
				if (response.code() == NetUtils.CODE_OK) {
					// body().string() consumes and closes the body, so it is read once.
					String json = response.body().string();
					Utils.LogE(json);

					KnowledgeLibListBean knowledgeLibListBean = GsonUtils.gson.fromJson(json, KnowledgeLibListBean.class);
					// Set before loadCompleted so the listener binds this list.
					knowledgeLibBeen = knowledgeLibListBean.values;

					loading_layout.loadCompleted();
				} else {
					// The body is closed unread on a non-OK code before reporting failure.
					response.body().close();
					loading_layout.loadFailed();
				}
			}
		});
	}

	/**
	 * Picks the request to repeat: with a category id set it reloads that category, otherwise the
	 * type 2 list; both pass true so the once-only guard does not block them.
	 */
	private void reloadCurrent() {
		if (id != -1) {
			loadData(id, true);
		} else {
			loadData(true);
		}
	}

	/**
	 * Loads the fixed type 2 list instead of a category. id is not changed here, so reloadCurrent
	 * keeps choosing this request until a category load has run. isLoadAgain plays the same role
	 * as retry.
	 */
	public void loadData(boolean isLoadAgain) {
		if (!isLoadAgain && (knowledgeLibBeen != null || loading_layout.getLoadStatus() == 0)) {
			return;
		}

		loading_layout.loadStart();

		NetWorkRequestUtils.commonGET("knowledge?type=" + 2, new NetWorkRequestUtils.RequestCallBack() {

			@Override
			public void setData(String json) {
				Utils.LogE(json);
				KnowledgeLibListBean knowledgeLibListBean = GsonUtils.gson.fromJson(json, KnowledgeLibListBean.class);
				// Same order as the category path: store the list, then signal completion.
				knowledgeLibBeen = knowledgeLibListBean.values;

				loading_layout.loadCompleted();
			}

			@Override
			public void setCall(Call call) {
			}

			@Override
			public void failure(int code) {
				// The failure code is not inspected; any failure shows the retry state.
				loading_layout.loadFailed();
			}
		});
	}

	/**
	 * item点击监听器
	 */
	private class MOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position maps into the list bound to the adapter at the last completion.
			final KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(position);

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("发送文本").setMessage("<" + knowledgeLibBean.ad_knowledge_title + ">").setNegativeButton("取消", null).setNeutralButton("编辑", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("content", knowledgeLibBean.ad_knowledge_content);
					// Edit returns RESULT_FIRST_USER with only the content and no MsgBean, so the
					// caller can tell it apart from a send, which returns RESULT_OK.
					activity.setResult(Activity.RESULT_FIRST_USER, intent);
					activity.finish();
				}
			})

			.setPositiveButton("发送", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					MsgBean msgBean = new MsgBean();
					// Integer division to seconds: 9,999 ms becomes 9.
					msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
					msgBean.ad_chatting_sate = 0;
					msgBean.ad_chatting_issend = 1;
					// Content is copied both into the MsgBean and into a separate content extra.
					msgBean.ad_chatting_content = knowledgeLibBean.ad_knowledge_content;

					Intent intent = new Intent();
					intent.putExtra("content", knowledgeLibBean.ad_knowledge_content);
					intent.putExtra("msgBean", msgBean);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			}).create().show();

		}
	}

	/**
	 * item长按点击监听器
	 */
	private class MOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Stored in a field because MDialogOnClickListener is a separate class and has no
			// access to this position.
			lastLongClickPosition = position;
			KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(position);

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			MDialogOnClickListener mDialogOnClickListener = new MDialogOnClickListener();
			builder.setTitle("删除收藏").setMessage("<" + knowledgeLibBean.ad_knowledge_title + ">").setNegativeButton("取消", mDialogOnClickListener).setPositiveButton("删除", mDialogOnClickListener).create().show();

			// Returning true consumes the long press, so the tap dialog does not also open.
			return true;
		}
	}

	/**
	 * 对话框item点击监听器
	 */
	private class MDialogOnClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The entry is looked up before the button is checked, so this also runs for Cancel;
			// the position comes from the last long press.
			KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(lastLongClickPosition);
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// The entry id goes in the query string and the request body is empty.
				NetWorkRequestUtils.commonPOST("knowledge/delknowledge?ad_knowledge_id=" + knowledgeLibBean.ad_knowledge_id, "", "删除失败", new NetWorkRequestUtils.RequestCommonBeanCallBack() {

					@Override
					public void setData(CommonBean commonBean) {
						if (commonBean.succeed) {
							// On success the whole list is fetched again rather than one row being
							// removed locally.
							reloadCurrent();
						} else {
							// The server's values text is shown as the reason for the refusal.
							ToastUtils.showShort(activity, commonBean.values);
						}
					}

					@Override
					public void setCall(Call call) {
					}

					@Override
					public void failure(int code) {
						// Transport or status failures show a fixed message, and the list is left
						// as it was.
						ToastUtils.showShort(activity, "删除失败");
					}
				});
			}
		}
	}
}
