/*
 * Shows the friends a moment post was sent to, with each friend's send state, by joining two
 * sources that load on their own: the checked-contact records fetched by ad_coshow_id, and the
 * friend list that DatasSupport delivers through a change listener. Each source sets its own
 * completion flag, and the loading layout is marked complete only once both are set. Whichever
 * source arrives second causes the match that builds the selection. The completion callback then
 * sorts the selection, fills spellMap for the side-bar index and attaches the adapter. A mode
 * button switches the list between every matched friend and those whose send state is not 3.
 */
package com.dordevo.wechatc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.FriendBeanHaveReason;
import com.dordevo.wechatc.bean.PostMomentsCheckedBean;
import com.dordevo.wechatc.bean.PostMomentsCheckedListBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wechatc.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Call;

/*
 * 发圈传入的联系人
 */
public class MomentsContactsActivity extends BaseBaseActivity implements View.OnClickListener {

    private SideBar sb_select_friend;
    private ListView lv_select_friend;
    private TextView tv_select_choose;
    private TextView tv_select_tip;
    private TextView tv_title;
    private TextView tv_mode, tv_contacts_num;
    private MBaseAdapter mBaseAdapter;
    /**
     * Post id read from the intent, -1 when the extra is absent; it is the key for the
     * checked-contacts request.
     */
    private int ad_coshow_id;
    /**
     * 0 and 1 pick the title text; any other value leaves the title from the layout.
     */
    private int selectType;
    private ArrayList<FriendBean> friendBeans = new ArrayList<>();
    /**
     * Last server result, kept so that getFriendSucceeded can run the match again when the friends
     * arrive after it; may be null.
     */
    private ArrayList<PostMomentsCheckedBean> checkedContacts;
    /**
     * Every matched friend in friend-list order; failedFriendBeans is the subset whose send state
     * is not 3.
     */
    private ArrayList<FriendBeanHaveReason> chooseFriendBeans = new ArrayList<>();
    private ArrayList<FriendBeanHaveReason> failedFriendBeans = new ArrayList<>();
    /**
     * Points at one of the two lists above rather than at a copy; the adapter, the count label and
     * the item toast read only from it.
     */
    private ArrayList<FriendBeanHaveReason> showFriendBeans = new ArrayList<>();
    /**
     * First list position for each index letter, filled by sortFriend and read by the side bar.
     */
    private HashMap<String, Integer> spellMap = new HashMap<>();

    private int colorRed;
    private int colorBlue;
    private int colorText2;
    private LoadingLayout loadingLayout;
    /**
     * The two load flags, both guarded by the synchronized methods, gate initCompleted.
     */
    private boolean loadFriendCompleted;
    private boolean loadChooseFriendCompleted;
    /**
     * 0 shows every matched friend, 1 shows only those not in state 3.
     */
    private int mode;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_moments_contacts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initConfig();

        // Registered before the friend request is issued, so the result always has a receiver;
        // onDestroy clears it.
        DatasSupport.getInstance().setOnFriendChangeListener(new MOnFriendChangeListener());
        loadingLayout.loadStart();
        loadData();
        // The result comes back through MOnFriendChangeListener, which treats status 0 as success
        // and failToLoad as failure.
        DatasSupport.getInstance().getFriendData(false, 0, null);
    }

    @Override
    protected void onDestroy() {
        // Unregisters so that later friend updates no longer call into this activity.
        DatasSupport.getInstance().setOnFriendChangeListener(null);
        super.onDestroy();
    }

    private void init() {
        Intent intent = getIntent();
        colorRed = getResources().getColor(R.color.colorRed);
        colorBlue = getResources().getColor(R.color.colorM17);
        colorText2 = getResources().getColor(R.color.colorText2);
        ad_coshow_id = intent.getIntExtra("ad_coshow_id", -1);
        selectType = intent.getIntExtra("selectType", -1);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_select_choose = (TextView) findViewById(R.id.tv_select_choose);
        sb_select_friend = (SideBar) findViewById(R.id.sb_select_friend);
        lv_select_friend = (ListView) findViewById(R.id.lv_select_friend);
        tv_select_tip = (TextView) findViewById(R.id.tv_select_tip);
        tv_mode = (TextView) findViewById(R.id.tv_mode);
        tv_contacts_num = (TextView) findViewById(R.id.tv_contacts_num);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        loadingLayout.setOnLoadStatusListener(new MOnLoadStatusListener());
    }


    private void initConfig() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_mode.setOnClickListener(this);
        if (selectType == 0) {
            tv_title.setText("可见的联系人");
        } else if (selectType == 1) {
            tv_title.setText("不可见的联系人");
        }
    }

    /**
     * Runs after each load finishes, and only the second one to finish marks the layout complete,
     * so the list is built once both sources are present.
     */
    private void initCompleted() {
        if (loadChooseFriendCompleted && loadFriendCompleted) {
            loadingLayout.loadCompleted();
        }
    }

    /**
     * Also the retry path from loadAgain; it requests only the checked contacts, not the friend
     * list. A response that fails to parse is reported the same way as a request failure.
     */
    private void loadData() {
        tv_select_tip.setVisibility(View.GONE);
        NetWorkRequestUtils.getCheckedContacts(ad_coshow_id, new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setData(String response) {
                try {
                    PostMomentsCheckedListBean postMomentsCheckedListBean = GsonUtils.gson.fromJson(response, PostMomentsCheckedListBean.class);
                    // values may be null; addCheckedContacts still marks its load done in that
                    // case.
                    addCheckedContacts(postMomentsCheckedListBean.values);
                } catch (Exception e) {
                    loadingLayout.loadFailed();
                }
            }

            @Override
            public void failure(int errorCode) {
                loadingLayout.loadFailed();
            }

            @Override
            public void setCall(Call call) {

            }
        });
    }


    /**
     * Pairs each friend with the first record whose friend number and original number both match,
     * copying the record's send state and failure reason into a FriendBeanHaveReason. Example:
     * friends A, B, C with records for B in state 3 and C in state 4 give chooseFriendBeans [B, C]
     * and failedFriendBeans [C]. It is synchronized because both the network callback and
     * getFriendSucceeded call it.
     */
    private synchronized void addCheckedContacts(ArrayList<PostMomentsCheckedBean> postMomentsCheckedBeans) {
        // A null list still marks this load done, leaving an empty selection and the empty-list
        // tip. Matching waits until the friend list has arrived.
        checkedContacts = postMomentsCheckedBeans;
        if (postMomentsCheckedBeans != null && loadFriendCompleted) {
            // Cleared first so that a second run, after friends arrive, does not duplicate
            // entries.
            chooseFriendBeans.clear();
            failedFriendBeans.clear();
            for (FriendBean friendBean : friendBeans) {
                for (PostMomentsCheckedBean postMomentsCheckedBean : postMomentsCheckedBeans) {
                    if (TextUtils.equals(postMomentsCheckedBean.getAd_friend_wenober(), friendBean.ad_friend_wenober) &&
                            TextUtils.equals(postMomentsCheckedBean.getAd_original_nober(), friendBean.ad_original_nober)) {
                        FriendBeanHaveReason friendBeanHaveReason = new FriendBeanHaveReason(friendBean);
                        friendBeanHaveReason.ad_send_sate = postMomentsCheckedBean.getAd_send_sate();
                        friendBeanHaveReason.friend_fail_reason = postMomentsCheckedBean.getFriend_fail_reason();
                        chooseFriendBeans.add(friendBeanHaveReason);
                        if (friendBeanHaveReason.ad_send_sate != 3) {
                            failedFriendBeans.add(friendBeanHaveReason);
                        }
                        // Stops at the first matching record, so each friend appears at most once
                        // even if records repeat.
                        break;
                    }
                }
            }
        }
        loadChooseFriendCompleted = true;
        // Always returns the view to the full list after a rebuild.
        showFriendBeans = chooseFriendBeans;
        initCompleted();
    }

    /**
     * Only the first friend delivery that finds the checked records already loaded reruns the
     * match. Later deliveries update friendBeans but only recheck the gate, so the selection is
     * not rebuilt from them.
     */
    public synchronized void getFriendSucceeded() {
        boolean firstLoad = !loadFriendCompleted;
        loadFriendCompleted = true;
        if (firstLoad && loadChooseFriendCompleted) {
            addCheckedContacts(checkedContacts);
        } else {
            initCompleted();
        }
    }

    /**
     * failToLoad is not wrapped in runOnUiThread, so this method posts the toast and the finish to
     * the UI thread itself.
     */
    public void getFriendFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(mContext, "获取数据失败");
                finish();
            }
        });
    }

    /**
     * Does nothing until the adapter exists, which is only after a load that matched at least one
     * friend. Each press swaps the source list, re-sorts it and rebuilds spellMap, so that
     * side-bar positions index into the list now shown.
     */
    private void setMode() {
        if (mBaseAdapter != null) {
            if (mode == 0) {
                mode = 1;
                showFriendBeans = failedFriendBeans;
                tv_mode.setText("其它");
            } else {
                mode = 0;
                showFriendBeans = chooseFriendBeans;
                tv_mode.setText("全部");
            }
            tv_contacts_num.setText(showFriendBeans.size() + "个");
            spellMap.clear();
            DatasSupport.getInstance().sortFriend(showFriendBeans, spellMap);

            mBaseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_mode:
                setMode();
                break;
        }
    }

    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {

        @Override
        public void loadFailed() {
        }

        @Override
        public void loadStart() {
        }

        /**
         * Counts all matched friends regardless of mode. With none, it shows the empty tip and
         * attaches no adapter, so the mode button stays inert.
         */
        @Override
        public void loadCompleted() {
            tv_contacts_num.setText(chooseFriendBeans.size() + "个");
            if (chooseFriendBeans.size() <= 0) {
                tv_select_tip.setVisibility(View.VISIBLE);
            } else {
                spellMap.clear();
                DatasSupport.getInstance().sortFriend(chooseFriendBeans, spellMap);

                sb_select_friend.setVisibility(View.VISIBLE);
                sb_select_friend.setTextView(tv_select_choose);
                sb_select_friend.setOnTouchingLetterChangedListener(new MOnTouchingLetterChangedListener());

                mBaseAdapter = new MBaseAdapter();
                lv_select_friend.setAdapter(mBaseAdapter);

                // The toast follows the current mode because it reads from showFriendBeans at the
                // tapped position.
                lv_select_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ToastUtils.showShort(mContext, "机号:" + showFriendBeans.get(position).ad_wechat_nick);
                    }
                });
            }
        }

        @Override
        public void loadAgain() {
            // Retries only the checked-contacts request; the friend list is not requested again.
            loadData();
        }
    }

    private class MOnFriendChangeListener implements DatasSupport.OnFriendChangeListener {

        @Override
        public void setFriend(final int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Statuses other than 0 are ignored and leave the load flag unset.
                    if (status == 0) {
                        friendBeans = DatasSupport.getInstance().getFriend(0);
                        getFriendSucceeded();
                    }
                }
            });
        }

        @Override
        public void failToLoad() {
            getFriendFailed();
        }
    }

    private class MOnTouchingLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String charString) {
            // A letter with no friends has no map entry, and the list then stays where it is.
            if (spellMap != null) {
                Integer position = spellMap.get(charString);
                if (position != null) {
                    lv_select_friend.setSelection(position);
                }
            }
        }
    }

    /**
     * Renders showFriendBeans with two row layouts: item1 for friends with an empty remark and
     * item2, which adds a remark line, otherwise.
     */
    private class MBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return showFriendBeans.size();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (TextUtils.isEmpty(showFriendBeans.get(position).ad_relation_remark)) {
                return 0;
            }
            return 1;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // A holder is inflated only when the list has no view to recycle, and its kind follows
            // this row's view type.
            if (convertView == null) {
                switch (type) {
                    case 0:
                        ViewHolder1 viewHolder1 = new ViewHolder1();
                        convertView = viewHolder1.view;
                        convertView.setTag(viewHolder1);
                        break;
                    case 1:
                        ViewHolder2 viewHolder2 = new ViewHolder2();
                        convertView = viewHolder2.view;
                        convertView.setTag(viewHolder2);
                        break;
                }
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();   //这里可以直接强制转换，因为convertView只可能是“activity_moments_contacts_item1.xml”和“activity_moments_contacts_item2.xml”中的某一个。
            FriendBeanHaveReason friendBean = showFriendBeans.get(position);
            try {
                viewHolder.setPosition(position);
                viewHolder.iv_con_item_icon.setTag(position);
                ImageLoaderUtils.INSTANCE.loadRoudHeadImage(mContext, friendBean.avatar, viewHolder.iv_con_item_icon);

                // A letter header is shown on the first row and on any row whose spell starts with
                // a different character than the previous row. Example: spells "an", "bo", "bu"
                // give headers on rows 0 and 1 but not on row 2. The divider is hidden on header
                // rows.
                if (position == 0 || !Objects.equals(friendBean.spell.charAt(0), showFriendBeans.get(position - 1).spell.charAt(0))) {
                    viewHolder.tv_con_item_indicator.setText(friendBean.spell.charAt(0) + "");
                    viewHolder.tv_con_item_indicator.setVisibility(View.VISIBLE);
                    viewHolder.v_divider.setVisibility(View.INVISIBLE);
                } else {
                    // A recycled row that had no header keeps its current divider state.
                    if (viewHolder.tv_con_item_indicator.getVisibility() == View.VISIBLE) {
                        viewHolder.tv_con_item_indicator.setVisibility(View.GONE);
                        viewHolder.v_divider.setVisibility(View.VISIBLE);
                    }
                }

                viewHolder.tv_con_item_name.setText(friendBean.username);
                viewHolder.tv_status.setText(Utils.parseMomentsSendStatus(friendBean.ad_send_sate));
                // State 4 is drawn red, state 3 in colorM17, and any other state in the secondary
                // text color.
                if (friendBean.ad_send_sate == 4) {
                    viewHolder.tv_status.setTextColor(colorRed);
                } else if (friendBean.ad_send_sate == 3) {
                    viewHolder.tv_status.setTextColor(colorBlue);
                } else {
                    viewHolder.tv_status.setTextColor(colorText2);
                }

                // The reason line shows only for state 4 with a non-empty reason, and is hidden
                // otherwise, so recycled rows do not keep an old reason.
                if (!TextUtils.isEmpty(friendBean.friend_fail_reason) && friendBean.ad_send_sate == 4) {
                    viewHolder.tv_reason.setVisibility(View.VISIBLE);
                    viewHolder.tv_reason.setText(friendBean.friend_fail_reason);
                } else {
                    viewHolder.tv_reason.setVisibility(View.GONE);
                }

                //若可见联系人备注，则显示文本
                if (type == 1) {
                    ((ViewHolder2) viewHolder).tv_con_item_remark.setText(friendBean.ad_relation_remark);
                }
            } catch (Exception e) {
            }

            return convertView;
        }

        /**
         * Holds the views common to both row layouts; subclasses must set view before calling
         * init, which looks the children up inside it.
         */
        @SuppressLint("InflateParams")
        private class ViewHolder {
            View view;
            TextView tv_status;
            TextView tv_reason;
            TextView tv_con_item_name;
            TextView tv_con_item_indicator;
            ImageView iv_con_item_icon;
            View v_divider;
            private int position;

            private void init() {
                tv_con_item_name = (TextView) view.findViewById(R.id.tv_con_item_name);
                tv_status = (TextView) view.findViewById(R.id.tv_status);
                tv_reason = (TextView) view.findViewById(R.id.tv_reason);
                tv_con_item_name = (TextView) view.findViewById(R.id.tv_con_item_name);
                tv_con_item_indicator = (TextView) view.findViewById(R.id.tv_con_item_indicator);
                iv_con_item_icon = (ImageView) view.findViewById(R.id.iv_con_item_icon);
                v_divider = view.findViewById(R.id.v_divider);
            }

            public void setPosition(int p) {
                position = p;
            }
        }

        /**
         * Row without a remark, built from activity_moments_contacts_item1.
         */
        @SuppressLint("InflateParams")
        private class ViewHolder1 extends ViewHolder {
            private ViewHolder1() {
                view = View.inflate(MomentsContactsActivity.this, R.layout.activity_moments_contacts_item1, null);
                super.init();
            }
        }

        /**
         * Row with a remark, built from activity_moments_contacts_item2, which also has
         * tv_con_item_remark.
         */
        @SuppressLint("InflateParams")
        private class ViewHolder2 extends ViewHolder {
            private TextView tv_con_item_remark;

            private ViewHolder2() {
                view = View.inflate(MomentsContactsActivity.this, R.layout.activity_moments_contacts_item2, null);
                tv_con_item_remark = (TextView) view.findViewById(R.id.tv_con_item_remark);
                super.init();
            }
        }
    }

}
