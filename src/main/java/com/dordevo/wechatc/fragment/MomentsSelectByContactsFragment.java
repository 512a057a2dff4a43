/*
 * Shows the user's friends as a checkable list for picking contacts, with a letter side bar,
 * highlighting of the current search text and a label mode that adds a header with a choose-all
 * button. Once the view is built the loading layout starts and its listener requests friend data.
 * The activity then hands the result back through getFriendSucceeded. On that first delivery the
 * already-checked contacts are fetched and marked, and the adapter is created on completion. Later
 * deliveries and filters only swap the friendBeans list the adapter reads and refresh it. Every
 * created row holder is kept in viewHolders, so check marks can be changed by adapter position
 * without a full refresh.
 */
package com.dordevo.wechatc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.dordevo.wechatc.activity.MomentsSelectContactsActivity;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.PostMomentsCheckedBean;
import com.dordevo.wechatc.bean.PostMomentsCheckedListBean;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wechatc.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Call;

/**
 * Picks contacts for the hosting MomentsSelectContactsActivity, which owns the chosen set and the
 * full and filtered friend lists.
 */
public class MomentsSelectByContactsFragment extends Fragment implements View.OnClickListener {
    private View view;
    private MomentsSelectContactsActivity activity;
    private ListView lv_select_friend;
    private SideBar sb_select_friend;
    private TextView tv_select_choose;
    private MBaseAdapter mBaseAdapter;
    private HashMap<String, Integer> spellMap;
    private ArrayList<FriendBean> friendBeans;
    private LoadingLayout loading_layout;
    private TextView tv_select_tip;
    private ForegroundColorSpan span;
    private String currentText;
    /**
     * Holds each holder the adapter has created, with the position it last bound. Nothing in this
     * class removes entries; stale ones are set to -1 instead.
     */
    ArrayList<MBaseAdapter.ViewHolder> viewHolders = new ArrayList<>();//因为是setPosition后再持有局部实例，所以不需要recycle机制
    private LinearLayout header;
    private ArrayList<String> labelList;
    private LinearLayout lin_friend_label;
    private View tv_contact_close;
    private View tv_contact_all;
    /**
     * True when the last choose-all press selected every visible friend, so the next press clears
     * them instead.
     */
    private boolean isChooseAll;
    private int chooseNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout params are not applied.
        view = inflater.inflate(R.layout.fragment_select_by_contacts, null);
        activity = ((MomentsSelectContactsActivity) getActivity());
        labelList = activity.getLabelList();
        // One span instance, reused by matchColor for every highlighted row.
        span = new ForegroundColorSpan(activity.getResources().getColor(R.color.colorM17));
        init();
        initConfig();

        // The status listener reacts to this by requesting friend data.
        loading_layout.loadStart();//loading开始
        return view;
    }

    /**
     * Called by the activity once friend data arrives. spellMap must be stored before the list is
     * set so the side bar can jump as soon as it is shown.
     */
    public void getFriendSucceeded(ArrayList<FriendBean> friendBeans, HashMap<String, Integer> spellMap) {
        this.spellMap = spellMap;
        setFriendBeans(friendBeans);
    }

    public void getFriendFailed() {
        loading_layout.loadFailed();
    }

    private void init() {
        loading_layout = view.findViewById(R.id.loading_layout);
        lv_select_friend = view.findViewById(R.id.lv_select_friend);
        sb_select_friend = view.findViewById(R.id.sb_select_friend);
        tv_select_choose = view.findViewById(R.id.tv_select_choose);
        tv_select_tip = view.findViewById(R.id.tv_select_tip);
    }

    private void initConfig() {
        loading_layout.setOnLoadStatusListener(new MOnLoadStatusListener());

        lv_select_friend.setOnItemClickListener(new MOnItemClickListener());

        sb_select_friend.setTextView(tv_select_choose);
        sb_select_friend.setOnTouchingLetterChangedListener(new MOnTouchingLetterChangedListener());
    }

    /**
     * The first call has no adapter yet, so it goes on to load the checked contacts. Later calls
     * only refresh the existing adapter with the new list.
     */
    public void setFriendBeans(ArrayList<FriendBean> friendBeans) {
        tv_select_tip.setVisibility(View.GONE);
        this.friendBeans = friendBeans;

        if (mBaseAdapter == null) {//默认初始化
            getCheckedContacts();
        } else {//筛选
            mBaseAdapter.notifyDataSetChanged();
            // The letters index only the full list, so the side bar shows for it alone.
            if (friendBeans == activity.getFriendBeans()) sb_select_friend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the contacts already chosen for the activity's id and marks them before the list is
     * shown. The activity's selection count is reset to 0 first, because each match found below is
     * added back through the activity.
     */
    private void getCheckedContacts() {
        NetWorkRequestUtils.getCheckedContacts(activity.getAd_coshow_id(), new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setData(String result) {
                try {
                    PostMomentsCheckedListBean checkedListBean = GsonUtils.gson.fromJson(result, PostMomentsCheckedListBean.class);
                    activity.setSelectNum(0);
                    ArrayList<PostMomentsCheckedBean> checkedList = checkedListBean.values;
                    addCheckedContacts(checkedList);
                } catch (Exception e) {
                    loading_layout.loadFailed();
                }
            }

            @Override
            public void failure(int code) {
                loading_layout.loadFailed();
            }

            @Override
            public void setCall(Call call) {

            }
        });
    }

    /**
     * Runs on the UI thread because it touches views and the loading layout. A checked entry
     * matches a friend only when both ids are equal. The inner break means that, if several
     * friends share the ids, only the first is marked. With no matches the list still completes
     * loading.
     */
    private void addCheckedContacts(final ArrayList<PostMomentsCheckedBean> checkedList) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (PostMomentsCheckedBean checkedContacts : checkedList) {
                    for (int i = 0; i < friendBeans.size(); i++) {
                        FriendBean friendBean = friendBeans.get(i);
                        if (TextUtils.equals(checkedContacts.getAd_friend_wenober(), friendBean.ad_friend_wenober) && TextUtils.equals(checkedContacts.getAd_original_nober(), friendBean.ad_original_nober)) {
                            activity.initChooseFriends(friendBean);
                            activity.changeFriendChoose(friendBean, true);
                            changeCheckStatus(i, true);
                            break;
                        }
                    }
                }
                // Completion is what leads the status listener to build the adapter, so the list
                // only appears after the checked contacts are applied.
                loading_layout.loadCompleted();
            }
        });
    }

    /**
     * Positions are adapter positions, not counting the header. Rows that are not on screen are
     * not touched here; they take their state from isChoose the next time getView binds them.
     */
    private void changeCheckStatus(int position, boolean checked) {
        //手动改变状态
        for (MBaseAdapter.ViewHolder viewHolder : viewHolders) {
            if (viewHolder.position == position) {
                viewHolder.cb_con_item.setChecked(checked);
            }
        }
    }

    /**
     * Ignored until the adapter exists. Choose-all always restarts from "select" for a new filter
     * result. An empty result shows the tip text above an empty list.
     */
    public void setFilterFriendBeans(int labelMode, ArrayList<FriendBean> friendBeans) {
        if (mBaseAdapter == null) return;

        this.friendBeans = friendBeans;
        isChooseAll = false;
        if (this.friendBeans.size() <= 0) tv_select_tip.setVisibility(View.VISIBLE);
        else tv_select_tip.setVisibility(View.GONE);

        //保持checkedView状态
        for (MBaseAdapter.ViewHolder viewHolder : viewHolders) {
            // After notifyDataSetChanged, getView rebinds visible rows and gives them real
            // positions again. Until then changeCheckStatus cannot match a holder to a row of the
            // new list.
            viewHolder.setPosition(-1);//不是0,防止违背filter的初衷
        }

        Utils.LogE("testSize", viewHolders.size());

        mBaseAdapter.notifyDataSetChanged();

        // The side bar's letter positions index the full list, so it is hidden for any filtered
        // list.
        sb_select_friend.setVisibility(View.GONE);
        // Label mode 1 adds the label header once and refills its labels on every filter.
        if (labelMode == 1) {
            addHeader();
            trimLabel();
        }
    }

    /**
     * Adds the header only when the list has none, so repeated filters never stack headers.
     * Passing false makes the header not selectable.
     */
    private void addHeader() {
        if (lv_select_friend.getHeaderViewsCount() <= 0) {
            header = (LinearLayout) View.inflate(activity, R.layout.fragment_contacts_head, null);
            lin_friend_label = header.findViewById(R.id.lin_friend_label);
            tv_contact_close = header.findViewById(R.id.tv_contact_close);
            tv_contact_all = header.findViewById(R.id.tv_contact_all);

            tv_contact_close.setOnClickListener(this);
            tv_contact_all.setOnClickListener(this);

            lv_select_friend.addHeaderView(header, null, false);
        }
    }

    /**
     * Rebuilds the label row from the activity's labelList. Layout params are read only after
     * addView, because the inflated view has none until the LinearLayout gives it default ones.
     * All labels except the first get a start margin of 20 pixels.
     */
    private void trimLabel() {
        lin_friend_label.removeAllViews();
        for (int i = 0; i < labelList.size(); i++) {
            TextView labelView = (TextView) View.inflate(activity, R.layout.activity_pager_friend_header_item, null);
            labelView.setText(labelList.get(i));
            lin_friend_label.addView(labelView);
            if (i != 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) labelView.getLayoutParams();
                layoutParams.setMarginStart(20);
                labelView.setLayoutParams(layoutParams);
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
     * Flips only friends whose state equals isChooseAll, so already-matching ones are left alone.
     * Example: isChooseAll false and isChoose [true, false, false]; indices 1 and 2 become chosen,
     * chooseNum becomes 3 and isChooseAll becomes true. The next press clears all three.
     */
    private void chooseAll() {
        for (int i = 0; i < friendBeans.size(); i++) {
            FriendBean friendBean = friendBeans.get(i);
            if (friendBean.isChoose == isChooseAll) {
                activity.changeFriendChoose(friendBean, !isChooseAll);
                changeCheckStatus(i, !isChooseAll);
            }
        }
        if (!isChooseAll) chooseNum = friendBeans.size();
        else chooseNum = 0;
        isChooseAll = !isChooseAll;
    }

    /**
     * Leaves label mode, drops the header and restores the activity's filtered list. As the
     * adapter already exists, setFriendBeans only refreshes; the side bar returns only if that
     * list is the activity's full list.
     */
    private void showOriginalResult() {
        activity.setLabelMode(false);
        activity.cancelAllCheckedTag();
        lv_select_friend.removeHeaderView(header);
        setFriendBeans(activity.getFilteredFriendBeans());
    }

    /**
     * Counts chosen friends in the current, possibly filtered, list only.
     */
    private int countChosen() {
        int count = 0;
        for (FriendBean friendBean : friendBeans) {
            if (friendBean.isChoose) count++;
        }
        return count;
    }

    /**
     * Reads friendBeans directly, so any change to that field needs notifyDataSetChanged.
     */
    private class MBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friendBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Two row layouts: type 0 without a remark, type 1 with a remark line.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (TextUtils.isEmpty(friendBeans.get(position).ad_relation_remark))
                return 0;
            else
                return 1;
        }

        /**
         * A new holder is built only when the list offers no view to reuse, and it is registered
         * in viewHolders. A reused view brings its holder from the tag and is rebound to the new
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View newView = null;
            ViewHolder holder = null;

            int itemViewType = getItemViewType(position);
            if (null == convertView) {
                if (itemViewType == 0) {
                    holder = new ViewHolder1();
                    viewHolders.add(holder);//缓存控件
                    newView = holder.view;
                    newView.setTag(holder);
                } else if (itemViewType == 1) {
                    holder = new ViewHolder2();
                    viewHolders.add(holder);
                    newView = holder.view;
                    newView.setTag(holder);
                }
            } else {
                newView = convertView;
            }

            holder = (ViewHolder) newView.getTag();
            FriendBean friendBean = friendBeans.get(position);
            try {
                //修改ViewHolder缓存的position，保证同步
                holder.setPosition(position);

                // Always sets the check box from isChoose, so a reused row never keeps the
                // previous friend's check mark.
                if (friendBean.isChoose)
                    holder.cb_con_item.setChecked(true);
                else
                    holder.cb_con_item.setChecked(false);

                holder.iv_con_item_icon.setTag(position);//请求网络的时候存下position

                //匹配
                setMatchString(holder, itemViewType, friendBean);

                ImageLoaderUtils.INSTANCE.loadRoudHeadImage(activity, friendBean.avatar, holder.iv_con_item_icon);

                // Shows the letter heading only on the first row of each initial. Example: spells
                // "an", "ao", "bo" give A on row 0, none on row 1, B on row 2. The divider is
                // shown when a heading is hidden and made invisible where a heading sits.
                if (position != 0 && Objects.equals(friendBean.spell.charAt(0), friendBeans.get(position - 1).spell.charAt(0))) {
                    if (holder.tv_con_item_indicator.getVisibility() == View.VISIBLE) {
                        holder.tv_con_item_indicator.setVisibility(View.GONE);
                        holder.v_divider.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.tv_con_item_indicator.setText(friendBean.spell.charAt(0) + "");
                    holder.tv_con_item_indicator.setVisibility(View.VISIBLE);
                    holder.v_divider.setVisibility(View.INVISIBLE);
                }

            } catch (Exception ignore) {

            }

            return newView;
        }

        /**
         * whichMatch says which text matched the search: 1 the name, 2 the remark, 3 both. Any
         * other value shows both as plain text. The remark is written only for type 1 rows, which
         * are the ones holding a remark view.
         */
        private void setMatchString(ViewHolder holder, int itemViewType, FriendBean friendBean) {
            int whichMatch = friendBean.whichMatch;
            SpannableStringBuilder usernameString = null;
            SpannableStringBuilder remarkString = null;
            switch (whichMatch) {
                case 1://匹配昵称
                    usernameString = matchColor(friendBean.username);
                    break;
                case 2://匹配备注
                    remarkString = matchColor(friendBean.ad_relation_remark);
                    break;
                case 3://都可以匹配
                    usernameString = matchColor(friendBean.username);
                    remarkString = matchColor(friendBean.ad_relation_remark);
                    break;
            }

            if (usernameString != null)
                holder.tv_con_item_name.setText(usernameString);
            else
                holder.tv_con_item_name.setText(friendBean.username);

            if (itemViewType == 1) {//有备注的
                ViewHolder2 holder2 = (ViewHolder2) holder;
                if (remarkString != null)
                    holder2.tv_con_item_remark.setText(remarkString);
                else
                    holder2.tv_con_item_remark.setText(friendBean.ad_relation_remark);
            }
        }

        /**
         * Colours the first case-insensitive occurrence of currentText. Example: "Alice" with "LI"
         * finds index 1 and colours characters 1 to 2. With no search text or no match the string
         * is returned uncoloured.
         */
        private SpannableStringBuilder matchColor(String string) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(string);
            if (!TextUtils.isEmpty(currentText)) {
                int currentIndex = string.toLowerCase().indexOf(currentText.toLowerCase());//indexOfIgnoreCase
                if (currentIndex != -1)
                    spannableString.setSpan(span, currentIndex, currentIndex + currentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }

        /**
         * Shared row views. position is the adapter position last bound, or -1 after a filter
         * until rebound.
         */
        private class ViewHolder {
            View view;
            TextView tv_con_item_name;
            TextView tv_con_item_indicator;
            ImageView iv_con_item_icon;
            private int position;
            AppCompatCheckBox cb_con_item;
            View v_divider;

            private void init() {
                tv_con_item_name = view.findViewById(R.id.tv_con_item_name);
                tv_con_item_indicator = view.findViewById(R.id.tv_con_item_indicator);
                iv_con_item_icon = view.findViewById(R.id.iv_con_item_icon);
                cb_con_item = view.findViewById(R.id.cb_con_item);
                v_divider = view.findViewById(R.id.v_divider);
            }

            public void setPosition(int position) {
                this.position = position;
            }
        }

        /**
         * Row for friends without a remark. The view must be inflated before init looks up its
         * children.
         */
        private class ViewHolder1 extends ViewHolder {

            private ViewHolder1() {
                super();
                view = View.inflate(activity, R.layout.fragment_contacts_item1, null);//name,index
                super.init();
            }
        }

        /**
         * Row for friends with a remark, adding the remark text view to the shared ones.
         */
        private class ViewHolder2 extends ViewHolder {
            private TextView tv_con_item_remark;

            private ViewHolder2() {
                super();
                view = View.inflate(activity, R.layout.fragment_contacts_item2, null);//name,index,remark
                this.tv_con_item_remark = view.findViewById(R.id.tv_con_item_remark);
                super.init();
            }

        }
    }

    /**
     * Ties data loading to the loading layout's states. Start and retry both ask DatasSupport for
     * friend data, whose answer reaches getFriendSucceeded or getFriendFailed.
     */
    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {

        @Override
        public void loadStart() {
            DatasSupport.getInstance().getFriendData(false, 0, null);//开始加载数据
        }

        @Override
        public void loadCompleted() {
            activity.setEditTextEnable();
            sb_select_friend.setVisibility(View.VISIBLE);
            // The adapter is created only here. Before this, filters are ignored and the next
            // friend list triggers the checked-contact request.
            mBaseAdapter = new MBaseAdapter();
            lv_select_friend.setAdapter(mBaseAdapter);
        }

        @Override
        public void loadAgain() {
            DatasSupport.getInstance().getFriendData(false, 0, null);
        }

        @Override
        public void loadFailed() {

        }
    }

    /**
     * Taps on the header remove it. Row positions include the header, so the header count is
     * subtracted. Example: one header and a tap at 3 use friendBeans index 2. The check box is
     * toggled first and its new state is passed to the activity. The choose-all state is then
     * recomputed from the real count.
     */
    private class MOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int headerViewsCount = lv_select_friend.getHeaderViewsCount();
            if (position < headerViewsCount) {
                lv_select_friend.removeHeaderView(header);
                return;
            }

            MBaseAdapter.ViewHolder holder = (MBaseAdapter.ViewHolder) view.getTag();

            holder.cb_con_item.setChecked(!holder.cb_con_item.isChecked());

            FriendBean friendBean = friendBeans.get(position - headerViewsCount);
            activity.changeFriendChoose(friendBean, holder.cb_con_item.isChecked());

            chooseNum = countChosen();
            isChooseAll = chooseNum >= friendBeans.size();
        }
    }

    /**
     * Jumps the list to the first row of the touched letter, taken from the spellMap given with
     * the full list. Letters with no entry do nothing.
     */
    private class MOnTouchingLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String touch) {
            if (spellMap != null) {
                Integer integer = spellMap.get(touch);
                if (integer != null) {
                    lv_select_friend.setSelection(integer);
                }
            }
        }
    }

    /**
     * Only stores the search text. Highlighting changes when rows are next bound, such as after a
     * refresh.
     */
    public void setCurrentText(String currentText) {
        this.currentText = currentText;
    }

    /**
     * Returns the root inflated in onCreateView.
     */
    @Override
    public View getView() {
        return view;
    }
}
