/*
 * Fetches the knowledge entries of one category from the server and shows them as a list from
 * which the user picks one to share. loadData builds a GET request with the category id and the
 * stored access token and enqueues it on NetUtils.client. A successful response is parsed into
 * knowledgeLibBeen before loading_layout.loadCompleted() is called, and the listener's
 * loadCompleted then binds that list to the adapter. Tapping a row opens a confirm dialog, and
 * confirming returns the entry and a prepared MsgBean to the calling activity.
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
import com.dordevo.wechatc.activity.ShareIdCardActivity;
import com.dordevo.wechatc.adapter.ShareIdCardBaseAdapter;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.bean.KnowledgeLibListBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wechatc.widget.MFooterListView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ShareIdCardPager extends KnowladgeBasePager {

	private Activity activity;
	private final LoadingLayout loading_layout;
	private MFooterListView lv_id_card;
	private final TextView tv_id_card;
	/**
	 * Stays null until a response has been parsed; the load guard treats non-null as already
	 * loaded, and item clicks index into this list.
	 */
	private ArrayList<KnowledgeLibBean> knowledgeLibBeen;
	/**
	 * Category id of the latest request, kept so loadAgain can retry the same category.
	 */
	private int id;

	public ShareIdCardPager(ShareIdCardActivity activity) {
		this.activity = activity;
		view = View.inflate(activity, R.layout.activity_id_card_pager, null);

		loading_layout = (LoadingLayout) view.findViewById(R.id.loading_layout);
		lv_id_card = (MFooterListView) view.findViewById(R.id.lv_id_card);
		tv_id_card = (TextView) view.findViewById(R.id.tv_id_card);

		// The listener reads knowledgeLibBeen, so its loadCompleted only works once a response has
		// filled that field.
		loading_layout.setOnLoadStatusListener(new MOnLoadStatusListener());
	}

	@Override
	public View getView() {
		return view;
	}

	/**
	 * 状态改变监听器
	 */
	private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {

		@Override
		public void loadStart() {

		}

		@Override
		public void loadFailed() {

		}

		@Override
		public void loadCompleted() {
			// Only hides the placeholder text; with an empty list it is left as the layout set it.
			if (knowledgeLibBeen.size() > 0) {
				tv_id_card.setVisibility(View.GONE);
			}

			lv_id_card = (MFooterListView) view.findViewById(R.id.lv_id_card);
			// A new adapter is built on every completion, so a retry replaces the rows shown
			// before.
			lv_id_card.setAdapter(new ShareIdCardBaseAdapter(activity, knowledgeLibBeen));
			lv_id_card.setOnItemClickListener(new MOnItemClickListener());
		}

		@Override
		public void loadAgain() {
			loadData(id, true);
		}

	}

	/**
	 * item点击监听器
	 */
	private class MOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the same list handed to the adapter, so both come from one load.
			final KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(position);

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("分享到").setMessage("<" + knowledgeLibBean.ad_knowledge_title + ">").setNegativeButton("取消", null).setPositiveButton("分享", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					MsgBean msgBean = new MsgBean();
					// Seconds, not milliseconds: 12,345 ms becomes 12.
					msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
					msgBean.ad_chatting_sate = 8;
					msgBean.ad_chatting_issend = 1;
					msgBean.type = 1001;
					// The description is wrapped in MP[...]; a description abc gives MP[abc].
					msgBean.ad_chatting_content = "MP[" + knowledgeLibBean.ad_knowledge_description + "]";

					Intent intent = new Intent();
					intent.putExtra("wechatId", knowledgeLibBean.ad_knowledge_title);
					intent.putExtra("expand1", knowledgeLibBean.ad_knowledge_description);
					intent.putExtra("msgBean", msgBean);
					// Title, description and message go back to the starting activity as a
					// RESULT_OK result, and finish returns control to it.
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			}).create().show();

		}
	}

	@Override
	public void loadData(int id) {
		// Public entry point always goes through the guard, so repeated calls after data has
		// arrived do nothing.
		loadData(id, false);
	}

	/**
	 * retry skips the early return: loadAgain runs after LoadingLayout has already set the status
	 * to 0, so the guard would always stop it.
	 */
	private void loadData(int id, boolean retry) {
		// A first call passes only while the list is null and the status is not 0; once the list
		// is set, later non-retry calls are dropped.
		if (!retry && (knowledgeLibBeen != null || loading_layout.getLoadStatus() == 0)) {
			return;
		}

		this.id = id;
		loading_layout.loadStart();

		// Category id and stored access token are sent as query parameters; with no stored token
		// an empty value is sent.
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
					// body().string() reads the whole body and closes it, so it can be read only
					// once.
					String json = response.body().string();
					Utils.LogE(json);

					KnowledgeLibListBean knowledgeLibListBean = GsonUtils.gson.fromJson(json, KnowledgeLibListBean.class);
					// Assigned before loadCompleted so the listener binds the new list rather than
					// a stale or null one.
					knowledgeLibBeen = knowledgeLibListBean.values;

					loading_layout.loadCompleted();
				} else {
					// Non-OK responses are closed without reading the body and reported as a
					// failure.
					response.close();
					loading_layout.loadFailed();
				}
			}
		});
	}
}
