/*
 * Shows a friend's moments on two ViewPager pages, each a MomentsPager with a RadioGroup tab bar
 * and a sliding indicator. The contacts page queries with ad_friend_lei=1 and the friend's
 * ad_friend_wenober, and the operator-account page with ad_friend_lei=0 and no wenober; both use
 * ad_original_nober from the FriendInfoBean passed in the Intent. Pagers ask for data through
 * their HandleListener, which routes to getData's HTTP GET and hands back the JSON or the failure.
 * One EditLayout is shared by both pages, with sends and saved drafts going to the page in
 * currentPage. The "more" button sends a task message, allowed once per 5 seconds, and starts a
 * 30-second timeout that a matching broadcast cancels.
 */
package com.dordevo.wechatc.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jzvd.JZVideoPlayer;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.common.IntentAction;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.fragment.EmojiFunctionFragment;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.common.message.TaskType;
import com.dordevo.wechatc.views.home.mine.viewfriendcircle.MomentsPager;
import com.dordevo.wechatc.widget.EditLayout;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 朋友圈界面
 */

public class MomentsActivity extends BaseBaseActivity implements View.OnClickListener {

	private FriendInfoBean friendDetails;

	/**
	 * Screen density (pixels per dp), used to turn the indicator's travel distance into an
	 * animation duration.
	 */
	private float density;
	private View v_indicator;
	private RadioGroup rg_conn_selector;//联系人/运营号
	private ViewPager vp_moment;
	private EditLayout editLayout;
	private View cover_lin;
	private ArrayList<String> titleList = new ArrayList<>();
	private MomentsPager momentsPager1;
	private MomentsPager momentsPager2;
	/**
	 * Set by either pager through HandleListener.isSend and returned by the cover view's touch
	 * listener, so touches on the cover are consumed only while it is true.
	 */
	private boolean isSend;
	private View mLayoutRoot;

	@Override
	public int contentLayoutResId() {
		return R.layout.activity_moments;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The calls below depend on their order: init must read friendDetails and find the views
		// before the pagers are built, and the pagers must exist before initBindService loads
		// them.
		super.onCreate(savedInstanceState);
		init();
		initConfig();
		initViewPager();
		initEditLayout();
		initBindService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any playing video when the screen leaves the foreground.
		JZVideoPlayer.releaseAllVideos();
	}


	@Override
	protected void onDestroy() {
		// Both keys 0 and 1 are always filled by initViewPager during onCreate.
		pagerList.get(0).onDestroy();
		pagerList.get(1).onDestroy();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		// Drops a pending timeout so it cannot show a snackbar after the activity is gone.
		mLayoutRoot.removeCallbacks(mOvertimeTask);
		super.onDestroy();
	}

	/**
	 * 初始化
	 */
	private void init() {
		friendDetails = getIntent().getParcelableExtra("friendDetails");

		this.density = getResources().getDisplayMetrics().density;
		v_indicator = findViewById(R.id.v_indicator);
		rg_conn_selector = (RadioGroup) findViewById(R.id.rg_conn_selector);
		vp_moment = (ViewPager) findViewById(R.id.vp_moment);
		editLayout = (EditLayout) findViewById(R.id.edit_layout);
		cover_lin = findViewById(R.id.lin);
		mLayoutRoot = findViewById(R.id.layout_root);
	}

	/**
	 * 配置
	 */
	private void initConfig() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_more).setOnClickListener(this);
		rg_conn_selector.setOnCheckedChangeListener(new MOnCheckedChangeListener());
		initPagesIndicator();
		cover_lin.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the edit panel is actually hidden, its text is kept as a draft in the
				// current page and touch pass-through is turned back on.
				if (editLayout.hindAllAndGone()) {
					saveReadyContent();
					isSend = false;
				}
				return isSend;
			}
		});
		broadcastReceiver = new MUploadCircleBroadcastReceiver();
		// The receiver is registered here and unregistered in onDestroy.
		registerReceiver(broadcastReceiver, new IntentFilter(IntentAction.ACTION_UPLOAD_FRIEND_CIRCLE.action));
	}

	/**
	 * Keys 0 and 1 match both the ViewPager positions and the indexes of idList, which is how
	 * tabs, pages and currentPage line up.
	 */
	private SparseArray<MomentsPager> pagerList = new SparseArray<>();
	private ArrayList<Integer> idList = new ArrayList<>();
	private MOnPageChangeListener mOnPageChangeListener;

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		// With only two pages and a limit of 1, both page views stay attached after the first
		// layout.
		vp_moment.setOffscreenPageLimit(1);
		setMomentsPage1();
		setMomentsPage2();
		vp_moment.setAdapter(new MPageAdapter());
		mOnPageChangeListener = new MOnPageChangeListener();
		vp_moment.addOnPageChangeListener(mOnPageChangeListener);
	}

	//------------------set项-------------------------------------

	/**
	 * 设置联系人页面
	 */
	private void setMomentsPage1() {
		momentsPager1 = new MomentsPager(this);
		momentsPager1.setHandleListener(new MomentsPager.HandleListener() {
			@Override
			public void getData(int page, final int loadType) {
				// The contacts page sends type 1 and filters by the friend's wenober.
				MomentsActivity.this.getData(momentsPager1, loadType, 1, page, friendDetails.ad_friend_wenober, friendDetails.ad_original_nober);
			}

			@Override
			public void isSend(boolean isSend) {
				MomentsActivity.this.isSend = isSend;
			}
		});
		momentsPager1.setEditView(editLayout);
		ObjectsUtils.initMomentsPager(momentsPager1, 1, friendDetails.ad_friend_wenober);
		pagerList.put(0, momentsPager1);
	}

	/**
	 * 设置运营号页面
	 */
	private void setMomentsPage2() {
		momentsPager2 = new MomentsPager(this);
		momentsPager2.setHandleListener(new MomentsPager.HandleListener() {
			@Override
			public void getData(int page, final int loadType) {
				// The operator page sends type 0 and passes null for wenober, so getData leaves
				// that parameter out of the query.
				MomentsActivity.this.getData(momentsPager2, loadType, 0, page, null, friendDetails.ad_original_nober);
			}

			@Override
			public void isSend(boolean isSend) {
				MomentsActivity.this.isSend = isSend;
			}
		});
		momentsPager2.setEditView(editLayout);
		ObjectsUtils.initMomentsPager(momentsPager2, 0, friendDetails.ad_friend_wenober);
		pagerList.put(1, momentsPager2);
	}

	/**
	 * 初始化EditLayout
	 */
	private void initEditLayout() {
		EmojiFunctionFragment function_fragment = new EmojiFunctionFragment();
		function_fragment.setHandleListener(new EmojiFunctionFragment.HandleListener() {
			@Override
			public void input(String emoticonStr) {
				editLayout.inputEmoticon(emoticonStr);
			}

			@Override
			public void delete() {
				editLayout.deleteText();
			}
		});
		editLayout.setFunctionModule(getSupportFragmentManager(), function_fragment);
		editLayout.setHandleListener(new EditLayout.HandleListener() {
			@Override
			public void send(String text, int WhatSends) {
				editLayout.hindAllAndGone();
				// The comment text goes to whichever page currentPage holds, which changes only
				// once a page swipe comes to rest.
				pagerList.get(currentPage).addCommentStep1(2, text);
			}
		});
	}

//-------------------事件处理-------------------------------------

	/**
	 * 初始化获取数据
	 */
	private void initBindService() {
		// Each pager starts its first load; requests come back through the HandleListener set in
		// setMomentsPage1 and setMomentsPage2.
		momentsPager1.loadMomentsData(0);
		momentsPager2.loadMomentsData(0);
	}

	/**
	 * 获取数据
	 */
	private void getData(final MomentsPager momentsPager, final int loadType, int ad_friend_lei, int page, String
			ad_friend_wenober, String ad_original_nober) {
		// For example, page 2, type 1, wenober "w" and nober "n" give
		// "Friends/getclientfriend?page=2&pagesize=15&ad_friend_wenober=w&ad_friend_lei=1&ad_original_nober=n";
		// with an empty or null wenober, that pair is dropped.
		String param = "Friends/getclientfriend?page=" + page + "&pagesize=15" + (TextUtils.isEmpty(ad_friend_wenober) ? "" : "&ad_friend_wenober=" + ad_friend_wenober) +
				"&ad_friend_lei=" + ad_friend_lei + "&ad_original_nober=" + ad_original_nober;
		NetWorkRequestUtils.commonGET(param, new NetWorkRequestUtils.RequestCallBack() {

			@Override
			public void setData(String json) {
				// loadType is passed back unchanged so the pager can tell which kind of load
				// finished.
				momentsPager.loadFinished(loadType, json);
				Utils.LogE("moments", json);
			}

			@Override
			public void failure(int stateCode) {
				momentsPager.loadFailure(loadType);
				Utils.LogE("moments", stateCode);
			}

			@Override
			public void setCall(Call call) {

			}
		});
	}

	/**
	 * 初始化头部指示
	 */
	private void initPagesIndicator() {
		titleList.add("联系人");
		titleList.add("运营号");
		for (int i = 0; i < titleList.size(); i++) {
			// Each tab gets a generated id and equal weight, so the tabs split the group's width
			// evenly; idList keeps the ids in tab order.
			RadioButton radioButton = (RadioButton) View.inflate(this, R.layout.activity_conn_selector_item, null);
			rg_conn_selector.addView(radioButton);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1;
			radioButton.setId(View.generateViewId());
			idList.add(radioButton.getId());

			radioButton.setLayoutParams(layoutParams);
			radioButton.setText(titleList.get(i));
		}
		// Posted so that it runs after layout, when getWidth is no longer zero; with two titles
		// the indicator becomes half the group's width.
		rg_conn_selector.post(new Runnable() {
			@Override
			public void run() {
				v_indicator.getLayoutParams().width = rg_conn_selector.getWidth() / titleList.size();
				v_indicator.requestLayout();
			}
		});
	}

	/**
	 * 保存准备发送的内容
	 */
	private void saveReadyContent() {
		pagerList.get(currentPage).saveReadyContent(editLayout.getEditViewText());
		// The edit box is cleared after the draft is handed to the page, so the other page does
		// not inherit the text.
		editLayout.clear();
	}

	private long moreClickTime;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_more:
				long clickTime = System.currentTimeMillis();
				// A click is rejected if it comes within 5 s of the last accepted one: a previous
				// click at 10000 ms and a new one at 14000 ms give 9000 < 10000, so only the toast
				// shows.
				if (clickTime - 5 * 1000 < moreClickTime) {
					ToastUtils.showShort(mContext, "请勿连续发送");
				} else {
					moreClickTime = clickTime;
					getMoreMoments();
				}
				break;
		}
	}

	/**
	 * 获取更多朋友圈
	 */
	private void getMoreMoments() {
		ObjectsUtils.generateTask(friendDetails.ad_original_nober, null, TaskType.uploadMahineCircle, ObjectsUtils.generateTaskId(), null, 0, null, null
				, friendDetails.ad_friend_wenober, null, new RongIMClient.SendMessageCallback() {
					@Override
					public void onError(Integer messageId, RongIMClient.ErrorCode e) {
						// Resetting the time on failure lets the user retry right away instead of
						// waiting out the 5 seconds.
						moreClickTime = 0;
						ToastUtils.showShort(mContext, "获取失败");
					}

					@Override
					public void onSuccess(Integer messageId) {
						ToastUtils.showSanckIndefinite(mLayoutRoot, "获取更多朋友圈任务已下发");
						// Any earlier timeout is removed before a new 30-second one is posted, so
						// at most one stays pending.
						mLayoutRoot.removeCallbacks(mOvertimeTask);
						mLayoutRoot.postDelayed(mOvertimeTask = new OvertimeTask(), 30000);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// A fullscreen video takes the back press first; next the edit panel, whose draft is then
		// saved; only then does the activity close.
		if (JZVideoPlayer.backPress()) {
			return;
		}
		if (editLayout.back()) {
			saveReadyContent();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * ViewPager适配器
	 */
	private class MPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagerList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built once in pagerList and reused; each view is only attached or detached
			// here.
			MomentsPager momentsPager = pagerList.get(position);
			container.addView(momentsPager.getView());
			return momentsPager.getView();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * ViewPager状态监听
	 */
	private class MOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING://1手指拖动
					break;
				// Checking the tab while the pager settles fires MOnCheckedChangeListener, which
				// moves the indicator; setCurrentItem is skipped there because the item already
				// matches.
				case ViewPager.SCROLL_STATE_SETTLING://2手指抬起，缓慢移动过程
					rg_conn_selector.check(idList.get(vp_moment.getCurrentItem()));
					break;
				case ViewPager.SCROLL_STATE_IDLE://0静止
					// currentPage follows the page only once scrolling has fully stopped.
					changeItem(vp_moment.getCurrentItem());
					break;
			}
		}

		/**
		 * 记录当前页
		 */
		private void changeItem(int position) {
			currentPage = position;
		}
	}

	/**
	 * 顶部指示器状态监听
	 */
	private class MOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup rg, int viewId) {
			for (int i = 0; i < idList.size(); i++) {
				if (idList.get(i) == viewId) {
					// The check avoids calling setCurrentItem again when the change came from a
					// swipe.
					if (vp_moment.getCurrentItem() != i) {
						vp_moment.setCurrentItem(i);
					}
					indicatorSelect(i);
					break;
				}
			}
		}

		/**
		 * Kept so that a new tap cancels the running slide instead of letting two animations
		 * fight.
		 */
		private ObjectAnimator anim;

		/**
		 * 指示选择器滑动
		 */
		private void indicatorSelect(int position) {

			/**初始点*/
			int indicatorInitialCoordinate = (int) v_indicator.getX();
			/**终点*/
			int indicatorTerminalCoordinate = v_indicator.getWidth() * position;
			int distance = Math.abs(indicatorTerminalCoordinate - indicatorInitialCoordinate);
			if (anim != null) {
				anim.cancel();
			}
			// The slide starts from the indicator's current X, so an interrupted animation carries
			// on from where it stopped.
			anim = ObjectAnimator.ofFloat(v_indicator, "TranslationX", indicatorInitialCoordinate, indicatorTerminalCoordinate);
			/**像素/dp数据转换*/
			anim.setDuration((long) (distance / density));
			anim.setInterpolator(new LinearInterpolator());
			v_indicator.clearAnimation();
			anim.start();
		}
	}

	private int currentPage;

	private MUploadCircleBroadcastReceiver broadcastReceiver;

	private Runnable mOvertimeTask;

	private class OvertimeTask implements Runnable {
		@Override
		public void run() {
			// Runs 30 s after a task was sent, unless a success or failure broadcast removed it
			// first.
			ToastUtils.showSnackShort(mLayoutRoot, "获取更多朋友圈超时");
		}
	}

	private class MUploadCircleBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && TextUtils.equals(intent.getAction(), IntentAction.ACTION_UPLOAD_FRIEND_CIRCLE.action)) {
				TaskExecStatusBean taskExecStatusBean = intent.getParcelableExtra("TaskExecStatusBean");
				if (taskExecStatusBean == null) return;
				// Status 0 shows an indefinite "task running" snackbar; 1 and 2 cancel the timeout
				// and report success or failure; any other value is ignored.
				switch (taskExecStatusBean.taskType) {
					case 0:
						ToastUtils.showSanckIndefinite(mLayoutRoot, "助手正在执行获取更多朋友圈任务");
						break;
					case 1:
						mLayoutRoot.removeCallbacks(mOvertimeTask);
						ToastUtils.showSnackShort(mLayoutRoot, "获取更多朋友圈获取成功!");
						break;
					case 2:
						mLayoutRoot.removeCallbacks(mOvertimeTask);
						ToastUtils.showSnackShort(mLayoutRoot, "获取更多朋友圈获取失败!");
						break;
				}
			}
		}
	}

}
