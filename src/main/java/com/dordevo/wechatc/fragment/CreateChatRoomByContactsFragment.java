/*
 * Lets the user pick contacts for a new chat room from a lettered, checkable ListView whose
 * selection count and limits are held by the hosting CreateChatRoomActivity. onCreateView binds
 * the views and requests friend data from DatasSupport; getFriendSucceeded then hands the list to
 * setFriendBeans, which builds the adapter on its first call and only refreshes it afterwards.
 * setFilterFriendBeans swaps in a filtered list and, for id 1, adds a header with label chips and
 * select-all and close actions. Checks made here are passed to activity.changeFriendChoose, while
 * changeCheckStatus updates rows already on screen through the viewHolders registry.
 */
package com.dordevo.wechatc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.CreateChatRoomActivity;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class CreateChatRoomByContactsFragment extends Fragment implements
		View.OnClickListener {

	private View view;
	private ListView lv_select_friend;
	private SideBar sb_select_friend;
	private TextView tv_select_choose;
	private TextView tv_select_tip;
	private CreateChatRoomActivity activity;
	/**
	 * Maps a side bar letter to the row where that letter starts in the full list; it stays null
	 * until getFriendSucceeded runs, and the side bar does nothing until then.
	 */
	private HashMap<String, Integer> spellMap;
	private ArrayList<FriendBean> friendBeans;
	private MBaseAdapter mBaseAdapter;
	private ArrayList<String> labelList;
	private LinearLayout header;
	private LinearLayout lin_friend_label;
	private View tv_contact_close;
	private View tv_contact_all;
	/**
	 * Direction of the next select-all tap: false means the next tap checks every listed friend,
	 * true means it unchecks them. It is reset to false whenever a filtered list is set.
	 */
	private boolean isChooseAll;
	private ForegroundColorSpan span;
	private String currentText;
	/**
	 * Every row holder the adapter has created, so that changeCheckStatus can reach the row
	 * currently showing a given position. Holders are added but never removed, and rows are
	 * recycled, so a holder's position field says which row it currently shows.
	 */
	ArrayList<MBaseAdapter.ViewHolder> viewHolders = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root is null, so layout params from the container are not applied to the root view.
		view = inflater.inflate(R.layout.fragment_select_by_contacts, null);
		activity = (CreateChatRoomActivity) getActivity();
		labelList = activity.getLabelList();
		span = new ForegroundColorSpan(activity.getResources().getColor(R.color.colorM17));
		init();
		initConfig();
		return view;
	}

	/**
	 * Expected to receive the loaded friend list. spellMap is stored first so the side bar can
	 * jump as soon as the list appears.
	 */
	public void getFriendSucceeded(ArrayList<FriendBean> friendBeans, HashMap<String, Integer> spellMap) {
		this.spellMap = spellMap;
		setFriendBeans(friendBeans);
	}

	private void init() {
		lv_select_friend = (ListView) view.findViewById(R.id.lv_select_friend);
		sb_select_friend = (SideBar) view.findViewById(R.id.sb_select_friend);
		tv_select_choose = (TextView) view.findViewById(R.id.tv_select_choose);
		tv_select_tip = (TextView) view.findViewById(R.id.tv_select_tip);
	}

	private void initConfig() {
		lv_select_friend.setOnItemClickListener(new MOnItemClickListener());
		sb_select_friend.setTextView(tv_select_choose);
		sb_select_friend.setOnTouchingLetterChangedListener(new MOnTouchingLetterChangedListener());
		DatasSupport.getInstance().getFriendData(false, 0, null);
	}

	/**
	 * The first call builds the adapter through addCheckedContacts; later calls only refresh the
	 * existing adapter with the new list.
	 */
	public void setFriendBeans(ArrayList<FriendBean> friendBeans) {
		tv_select_tip.setVisibility(View.GONE);
		this.friendBeans = friendBeans;
		if (mBaseAdapter == null) {
			addCheckedContacts(activity.getFriendInfoBean().ad_friend_wenober);
		} else {
			mBaseAdapter.notifyDataSetChanged();
			// The letters index only the full list, so the side bar shows for it alone.
			if (friendBeans == activity.getFriendBeans()) sb_select_friend.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on the UI thread because it changes views. Rows whose ad_friend_wenober equals
	 * originalId are checked through the activity before the adapter is created, so the first
	 * binding already shows them checked through isChoose.
	 */
	private void addCheckedContacts(final String originalId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < friendBeans.size(); i++) {
					FriendBean friendBean = friendBeans.get(i);
					if (TextUtils.equals(originalId, friendBean.ad_friend_wenober)) {
						activity.changeFriendChoose(friendBean, true);
						changeCheckStatus(i, true);
					}
				}
				// The side bar is shown only after the first list arrives.
				activity.setEditTextEnable();
				sb_select_friend.setVisibility(View.VISIBLE);
				mBaseAdapter = new MBaseAdapter();
				lv_select_friend.setAdapter(mBaseAdapter);
			}
		});
	}

	/**
	 * Only rows currently bound to that position are touched; rows off screen take their check
	 * state from isChoose when they are next bound.
	 */
	private void changeCheckStatus(int position, boolean isCheck) {
		for (MBaseAdapter.ViewHolder viewHolder : viewHolders) {
			if (viewHolder.position == position) {
				viewHolder.cb_con_item.setChecked(isCheck);
			}
		}
	}

	/**
	 * Ignored until the first full list has built the adapter. An empty result shows the tip text
	 * instead of rows.
	 */
	public void setFilterFriendBeans(int id, ArrayList<FriendBean> friendBeans) {
		if (mBaseAdapter == null) return;
		this.friendBeans = friendBeans;
		isChooseAll = false;
		if (this.friendBeans.size() <= 0) {
			tv_select_tip.setVisibility(View.VISIBLE);
		} else {
			tv_select_tip.setVisibility(View.GONE);
		}
		// Setting every holder's position to -1 means changeCheckStatus cannot reach a row by its
		// old position until getView binds it to the new list.
		for (MBaseAdapter.ViewHolder viewHolder : viewHolders) {
			viewHolder.setPosition(-1);
		}
		mBaseAdapter.notifyDataSetChanged();
		// Letters in spellMap index the full list, so the side bar is hidden for a filtered one.
		sb_select_friend.setVisibility(View.GONE);
		if (id == 1) {
			addHeader();
			trimLabel();
		}
	}

	/**
	 * The header is created only once; later label searches reuse it and only refresh its chips.
	 */
	private void addHeader() {
		if (lv_select_friend.getHeaderViewsCount() <= 0) {
			header = (LinearLayout) View.inflate(activity, R.layout.fragment_contacts_head, null);
			lin_friend_label = (LinearLayout) header.findViewById(R.id.lin_friend_label);
			tv_contact_close = header.findViewById(R.id.tv_contact_close);
			tv_contact_all = header.findViewById(R.id.tv_contact_all);
			tv_contact_close.setOnClickListener(this);
			tv_contact_all.setOnClickListener(this);
			// Passing false keeps the header from being selectable; the item click handler still
			// removes it if a click reports a header position.
			lv_select_friend.addHeaderView(header, null, false);
		}
	}

	/**
	 * One chip is added per label in the activity's list, and old chips are cleared first so that
	 * repeated calls do not stack them.
	 */
	private void trimLabel() {
		lin_friend_label.removeAllViews();
		for (int i = 0; i < labelList.size(); i++) {
			TextView labelView = (TextView) View.inflate(activity, R.layout.activity_pager_friend_header_item, null);
			labelView.setText(labelList.get(i));
			lin_friend_label.addView(labelView);
			// Every chip after the first gets a start margin of 20 pixels, so the first chip stays
			// flush with the row's start.
			if (i != 0) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) labelView.getLayoutParams();
				lp.setMarginStart(20);
				labelView.setLayoutParams(lp);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_contact_all:
				chooseAll();
				break;
			case R.id.tv_contact_close:
				showOriginalResult();
				activity.clearEditTextFocus();
				break;
		}
	}

	/**
	 * Toggles only the friends whose state differs from the target. With isChooseAll false, only
	 * unchecked friends are checked; after the flag flips, the next tap unchecks only checked
	 * friends. This loop does not check the selection limit.
	 */
	private void chooseAll() {
		for (int i = 0; i < friendBeans.size(); i++) {
			FriendBean friendBean = friendBeans.get(i);
			if (friendBean.isChoose == isChooseAll) {
				activity.changeFriendChoose(friendBean, !isChooseAll);
				changeCheckStatus(i, !isChooseAll);
			}
		}
		isChooseAll = !isChooseAll;
	}

	/**
	 * Leaves label mode, removes the header and restores the activity's filtered list through
	 * setFriendBeans, which shows the side bar again if that list is the full one.
	 */
	private void showOriginalResult() {
		activity.setLabelMode(false);
		activity.cancelAllCheckedTag();
		lv_select_friend.removeHeaderView(header);
		setFriendBeans(activity.getFilteredFriendBeans());
	}

	/**
	 * whichMatch picks which fields get highlighted: 1 the username, 2 the remark, 3 both; any
	 * other value shows plain text. type 1 means the holder is a ViewHolder2, the only kind with a
	 * remark view.
	 */
	private void setMatchString(MBaseAdapter.ViewHolder viewHolder, int type, FriendBean friendBean) {
		SpannableStringBuilder usernameString = null;
		SpannableStringBuilder remarkString = null;
		switch (friendBean.whichMatch) {
			case 1:
				usernameString = matchColor(friendBean.username);
				break;
			case 2:
				remarkString = matchColor(friendBean.ad_relation_remark);
				break;
			case 3:
				usernameString = matchColor(friendBean.username);
				remarkString = matchColor(friendBean.ad_relation_remark);
				break;
		}
		if (usernameString != null) {
			viewHolder.tv_con_item_name.setText(usernameString);
		} else {
			viewHolder.tv_con_item_name.setText(friendBean.username);
		}
		if (type == 1) {
			MBaseAdapter.ViewHolder2 viewHolder2 = (MBaseAdapter.ViewHolder2) viewHolder;
			if (remarkString != null) {
				viewHolder2.tv_con_item_remark.setText(remarkString);
			} else {
				viewHolder2.tv_con_item_remark.setText(friendBean.ad_relation_remark);
			}
		}
	}

	/**
	 * Highlights the first match of currentText, ignoring case. With users "Alice" and currentText
	 * "LI", indexOf returns 1 and the span covers indices 1 to 3. Empty text or no match returns
	 * the text with no span.
	 */
	private SpannableStringBuilder matchColor(String users) {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(users);
		if (!TextUtils.isEmpty(currentText)) {
			int matchStart = users.toLowerCase().indexOf(currentText.toLowerCase());
			if (matchStart != -1) {
				stringBuilder.setSpan(span, matchStart, matchStart + currentText.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return stringBuilder;
	}

	/**
	 * Only stored here; highlights change when the adapter next binds its rows.
	 */
	public void setCurrentText(String currentText) {
		this.currentText = currentText;
	}

	@Override
	public View getView() {
		return view;
	}

	private class MOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int headerViewsCount = lv_select_friend.getHeaderViewsCount();
			// ListView positions include header rows, so a header click removes the header and
			// friend indices are shifted by the header count.
			if (position < headerViewsCount) {
				lv_select_friend.removeHeaderView(header);
				return;
			}
			FriendBean friendBean = friendBeans.get(position - headerViewsCount);
			// Unchecking is always allowed; checking one more friend is refused with a short toast
			// once the activity's count reaches its maximum.
			if (!friendBean.isChoose && activity.getSelectNum() >= activity.getMaxSelectNum()) {
				ToastUtils.showShort(activity, "最多选择30人");
				return;
			}
			// The row's checkbox is flipped first, and its new state is what is passed to the
			// activity.
			MBaseAdapter.ViewHolder viewHolder = (MBaseAdapter.ViewHolder) view.getTag();
			viewHolder.cb_con_item.setChecked(!viewHolder.cb_con_item.isChecked());
			activity.changeFriendChoose(friendBean, viewHolder.cb_con_item.isChecked());
		}
	}

	/**
	 * Jumps to the row stored for the touched letter; letters with no entry in spellMap are
	 * ignored.
	 */
	private class MOnTouchingLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String str) {
			if (spellMap != null) {
				Integer position = spellMap.get(str);
				if (position != null) {
					lv_select_friend.setSelection(position);
				}
			}
		}
	}

	/**
	 * Rows come straight from the fragment's friendBeans field, so swapping that field and calling
	 * notifyDataSetChanged is enough to change the list. getItem and getItemId are not used by
	 * this fragment, because the click handler reads friendBeans directly.
	 */
	private class MBaseAdapter extends BaseAdapter {

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			return friendBeans.size();
		}

		/**
		 * Type 0 is a friend with no remark and uses the one-line layout; type 1 has a remark and
		 * uses ViewHolder2. The two matching view types let ListView recycle each layout only for
		 * its own type.
		 */
		@Override
		public int getItemViewType(int position) {
			if (TextUtils.isEmpty(friendBeans.get(position).ad_relation_remark)) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			int itemViewType = getItemViewType(position);
			// New holders are recorded in viewHolders and attached to the view as its tag, so
			// recycled views come back with their holder.
			if (convertView == null) {
				if (itemViewType == 0) {
					viewHolder = new ViewHolder1();
					viewHolders.add(viewHolder);
					convertView = viewHolder.view;
					convertView.setTag(viewHolder);
				} else if (itemViewType == 1) {
					viewHolder = new ViewHolder2();
					viewHolders.add(viewHolder);
					convertView = viewHolder.view;
					convertView.setTag(viewHolder);
				}
			}
			// Any exception thrown while binding the row is caught, and the view is returned in
			// whatever state it reached.
			viewHolder = (ViewHolder) convertView.getTag();
			FriendBean itemBean = friendBeans.get(position);
			try {
				viewHolder.setPosition(position);
				if (itemBean.isChoose) {
					viewHolder.cb_con_item.setChecked(true);
				} else {
					viewHolder.cb_con_item.setChecked(false);
				}
				viewHolder.iv_con_item_icon.setTag(position);
				setMatchString(viewHolder, itemViewType, itemBean);
				ImageLoaderUtils.INSTANCE.loadRoudHeadImage(activity, itemBean.avatar, viewHolder.iv_con_item_icon);
				// A letter header is shown when the first character of spell differs from the row
				// above. For spells "an", "ao", "bo", rows 0 and 2 show "a" and "b", and row 1
				// hides its header and shows the divider instead.
				if (position != 0) {
					Character current = itemBean.spell.charAt(0);
					Character previous = friendBeans.get(position - 1).spell.charAt(0);
					if (Objects.equals(current, previous)) {
						if (viewHolder.tv_con_item_indicator.getVisibility() == View.VISIBLE) {
							viewHolder.tv_con_item_indicator.setVisibility(View.GONE);
							viewHolder.v_divider.setVisibility(View.VISIBLE);
						}
					} else {
						viewHolder.tv_con_item_indicator.setText(itemBean.spell.charAt(0) + "");
						viewHolder.tv_con_item_indicator.setVisibility(View.VISIBLE);
						viewHolder.v_divider.setVisibility(View.INVISIBLE);
					}
				} else {
					viewHolder.tv_con_item_indicator.setText(itemBean.spell.charAt(0) + "");
					viewHolder.tv_con_item_indicator.setVisibility(View.VISIBLE);
					viewHolder.v_divider.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
			}
			return convertView;
		}

		private class ViewHolder1 extends ViewHolder {
			private ViewHolder1() {
				view = View.inflate(activity, R.layout.fragment_contacts_item1, null);
				super.init();
			}
		}

		private class ViewHolder2 extends ViewHolder {
			private TextView tv_con_item_remark;

			private ViewHolder2() {
				view = View.inflate(activity, R.layout.fragment_contacts_item2, null);
				tv_con_item_remark = (TextView) view.findViewById(R.id.tv_con_item_remark);
				super.init();
			}
		}

		/**
		 * Holds the views shared by both row layouts; subclasses inflate view before calling init,
		 * because init looks its children up from view.
		 */
		private class ViewHolder {
			TextView tv_con_item_name;
			TextView tv_con_item_indicator;
			ImageView iv_con_item_icon;
			AppCompatCheckBox cb_con_item;
			View view;
			View v_divider;

			/**
			 * The list position this holder is currently bound to, or -1 after a list swap until
			 * it is bound again.
			 */
			private int position;

			private void init() {
				tv_con_item_name = (TextView) view.findViewById(R.id.tv_con_item_name);
				tv_con_item_indicator = (TextView) view.findViewById(R.id.tv_con_item_indicator);
				iv_con_item_icon = (ImageView) view.findViewById(R.id.iv_con_item_icon);
				cb_con_item = (AppCompatCheckBox) view.findViewById(R.id.cb_con_item);
				v_divider = view.findViewById(R.id.v_divider);
			}

			public void setPosition(int position) {
				this.position = position;
			}
		}
	}
}
