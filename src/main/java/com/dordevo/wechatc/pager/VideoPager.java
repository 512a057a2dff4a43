/*
 * Fetches the video entries of one knowledge category and shows them as a list; tapping one asks
 * the owning activity to send it. loadData requests the category with the stored access token,
 * parses the response into knowledgeLibBeen and then calls loading_layout.loadCompleted(), whose
 * listener binds the list to a new adapter. groupId is kept so the retry callback can repeat the
 * same request.
 */
package com.dordevo.wechatc.pager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.VideoActivity;
import com.dordevo.wechatc.adapter.VideoBaseAdapter;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.bean.KnowledgeLibListBean;
import com.dordevo.wechatc.bean.MCallBack;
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

public class VideoPager extends KnowladgeBasePager {

	private VideoActivity activity;
	private final LoadingLayout loading_layout;
	/**
	 * Not looked up in the constructor; it is found in loadCompleted, so it stays null until the
	 * first completion.
	 */
	private MFooterListView lv_video;
	private final TextView tv_video;
	/**
	 * Null until a response has been parsed, which lets the guard in loadData tell whether data
	 * has already been loaded.
	 */
	private ArrayList<KnowledgeLibBean> knowledgeLibBeen;
	/**
	 * Category id of the latest request, reused by loadAgain.
	 */
	private int groupId;
	private VideoBaseAdapter videoBaseAdapter;

	public VideoPager(VideoActivity activity) {
		this.activity = activity;
		view = View.inflate(activity, R.layout.activity_video_pager, null);

		loading_layout = (LoadingLayout) view.findViewById(R.id.loading_layout);
		tv_video = (TextView) view.findViewById(R.id.tv_video);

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
			// Only hides the empty text; an empty list leaves it as the layout set it.
			if (knowledgeLibBeen.size() > 0) {
				tv_video.setVisibility(View.GONE);
			}

			lv_video = (MFooterListView) view.findViewById(R.id.lv_video);

			// A new adapter on every completion, so a retry shows only the latest list.
			videoBaseAdapter = new VideoBaseAdapter(activity, knowledgeLibBeen);
			lv_video.setAdapter(videoBaseAdapter);
			lv_video.setOnItemClickListener(new MOnItemClickListener());
		}

		@Override
		public void loadAgain() {
			loadData(groupId, true);
		}

	}

	@Override
	public void loadData(int groupId) {
		loadData(groupId, false);
	}

	/**
	 * retry skips the early return: loadAgain runs after LoadingLayout has already set the status
	 * to 0, so the guard would always stop it.
	 */
	private void loadData(int groupId, boolean retry) {
		// Non-retry calls stop once a list exists or while the status is 0.
		if (!retry && (knowledgeLibBeen != null || loading_layout.getLoadStatus() == 0)) {
			return;
		}

		this.groupId = groupId;
		loading_layout.loadStart();

		// Category id and stored access token are query parameters; a missing token is sent as an
		// empty value.
		Request request = new Request.Builder().url(Urls.LOCAL_URL + "GetWeiChart/getknowledge?ad_categories_id=" + groupId + "&access_token=" + SPUtils.getString("access_token", "")).get().build();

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
					// Reading the body with string() also closes it, so it is read only once.
					String json = response.body().string();
					Utils.LogE(json);

					KnowledgeLibListBean knowledgeLibListBean = GsonUtils.gson.fromJson(json, KnowledgeLibListBean.class);
					// Set before loadCompleted so the listener adapts this list.
					knowledgeLibBeen = knowledgeLibListBean.values;

					loading_layout.loadCompleted();
				} else {
					// A non-OK response is closed unread and reported as failed.
					response.close();
					loading_layout.loadFailed();
				}
			}
		});
	}

	/**
	 * item点击监听器
	 */
	private class MOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(position);
			// The local list shadows the field, so the loaded list is untouched; the activity
			// receives a one-element list holding just the tapped entry.
			ArrayList<KnowledgeLibBean> knowledgeLibBeen = new ArrayList<>();
			knowledgeLibBeen.add(knowledgeLibBean);
			activity.sendVideoDialog(knowledgeLibBeen);
		}
	}
}
