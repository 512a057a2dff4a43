/*
 * Shows the forward-friend contacts in a ListView. The user either taps one friend to send the
 * activity's message through a dialog, or ticks several friends in multi-select mode. initConfig
 * requests friend data, and getFriendSucceeded stores the letter-position map and hands the list
 * to setFriendBeans, whose first call builds the adapter on the UI thread. Search and label
 * filters swap the shared friendBeans list and reset row positions; label filtering also adds a
 * header with the labels, a select-all button and a close button. Single sends go to the
 * activity's TaskService as tasks tagged with pageFlag, and OnSendMsgTaskListener uses that tag to
 * end the loading view.
 */
package com.dordevo.wechatc.views.chat.forwardfriend;

import android.os.Bundle;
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
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.SendMsgTaskEntity;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.chat.forwardfriend.service.TaskService;
import com.dordevo.wechatc.widget.DialogManager;
import com.dordevo.wechatc.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/*
*  description：通讯录好友数据源列表
*/
public class ContactsFragment extends Fragment implements View.OnClickListener {
    /**
     * 通讯录好友的父类activity
     */
    private ForwardFriendActivity activity;
    /**
     * 通讯录好友的根布局
     */
    private View view;
    /**
     * 标签列表集合
     */
    private ArrayList<String> labelList;
    private TextView tv_select_choose;
    private ListView lv_select_friend;
    /**
     * List the adapter reads on every call; it may be the activity's full list or a filtered list
     * handed in by setFilterFriendBeans or showOriginalResult.
     */
    private ArrayList<FriendBean> friendBeans;
    private TextView tv_select_tip;
    /**
     * 侧边栏索引检索
     */
    private SideBar sb_select_friend;
    /**
     * 拼音集合
     */
    private HashMap<String, Integer> spellMap;
    private LinearLayout lin_friend_label;
    private LinearLayout header;
    /**
     * 全选按钮
     */
    private View tv_contact_all;
    private View tv_contact_close;
    /**
     * 选择全部
     */
    private boolean isChooseAll;
    /**
     * Search text highlighted by matchColor; null or empty means rows show plain text.
     */
    private String currentText;
    private MBaseAdapter mBaseAdapter;
    /**
     * One colour span built in onCreateView from colorM17 and reused for every highlighted name
     * and remark.
     */
    private ForegroundColorSpan span;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the fragment returns the view itself and nothing is
        // attached here.
        view = inflater.inflate(R.layout.fragment_select_by_contacts, null);
        // The cast requires the host to be ForwardFriendActivity; any other host throws
        // ClassCastException.
        activity = (ForwardFriendActivity) getActivity();
        labelList = activity.getLabelList();
        span = new ForegroundColorSpan(activity.getResources().getColor(R.color.colorM17));
        // init must run before initConfig, because initConfig wires listeners onto the views that
        // init looks up.
        init();
        initConfig();
        return view;
    }

    /**
     * 通讯录好友获取成功
     */
    public void getFriendSucceeded(ArrayList<FriendBean> friendBeans, HashMap<String, Integer> spellMap) {
        // spellMap is stored before the list so the side bar has letter positions when the list
        // appears.
        this.spellMap = spellMap;
        this.setFriendBeans(friendBeans);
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
        // Asks DatasSupport for friend data; nothing is listed until setFriendBeans or
        // getFriendSucceeded is called with a list.
        DatasSupport.getInstance().getFriendData(false, 0, null);
    }

    /**
     * 添加发送任务监听
     */
    public void setOnSendMsgTaskListener() {
        // Before onCreateView has run, activity is null, so the call returns and no listener is
        // registered.
        if (activity == null || activity.getTaskService() == null) {
            return;
        }
        // The instance is kept in a field so onDestroy can remove this same listener from the
        // service.
        taskListener = new OnSendMsgTaskListener();
        activity.getTaskService().setOnSendMsgTaskListener(taskListener);
    }

    /**
     * 页面销毁时移除监听
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskListener != null && activity != null && activity.getTaskService() != null) {
            activity.getTaskService().removeListener(taskListener);
        }
    }

    /**
     * 为联系人页面设置相关信息
     */
    public void setFriendBeans(ArrayList<FriendBean> friendBeans) {
        // A non-empty tip shown by an earlier filter is hidden again once a full list arrives.
        tv_select_tip.setVisibility(View.GONE);
        this.friendBeans = friendBeans;
        // The first list creates the adapter; later lists reuse it and only refresh the rows.
        if (mBaseAdapter == null) {
            // Passing "0" preselects each friend whose ad_friend_wenober equals "0" before the
            // adapter is built.
            addCheckedContacts("0");
        } else {
            // The letter positions in spellMap belong to the full list only.
            sb_select_friend.setVisibility(friendBeans == activity.getFriendBeans() ? View.VISIBLE : View.GONE);
            // The adapter reads friendBeans directly, so this refresh is enough to show the new
            // list.
            mBaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选中与指定id匹配的好友,并创建适配器
     */
    private void addCheckedContacts(final String originalId) {
        // Posted to the UI thread, so the list is read when the runnable runs, not when it is
        // posted.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < friendBeans.size(); i++) {
                    FriendBean friendBean = friendBeans.get(i);
                    if (TextUtils.equals(originalId, friendBean.ad_friend_wenober)) {
                        activity.changeFriendChoose(friendBean, true);
                        //改变选中状态
                        changeCheckStatus(i, true);
                    }
                }
                activity.setEditTextEnable();
                sb_select_friend.setVisibility(View.VISIBLE);
                // Setting mBaseAdapter here marks the fragment as loaded, which the filter and
                // multi-select methods check for.
                mBaseAdapter = new MBaseAdapter();
                lv_select_friend.setAdapter(mBaseAdapter);
            }
        });
    }

    /**
     * 改变CheckBox状态
     */
    private void changeCheckStatus(int position, boolean status) {
        // Holders are matched by the position they were last bound to. A position with no row on
        // screen changes nothing, and holders reset to -1 match no valid position.
        for (MBaseAdapter.ViewHolder viewHolder : viewHolders) {
            if (viewHolder.position == position) {
                viewHolder.cb_con_item.setChecked(status);
            }
        }
    }

    /**
     * 设置过滤后的好友
     */
    public void setFilterFriendBeans(int filterType, ArrayList<FriendBean> friendBeans) {
        // Filtering before the first list has built the adapter does nothing.
        if (mBaseAdapter == null) return;
        this.friendBeans = friendBeans;
        // An empty result shows the tip instead of an empty list.
        if (this.friendBeans.size() <= 0) {
            tv_select_tip.setVisibility(View.VISIBLE);
        } else {
            tv_select_tip.setVisibility(View.GONE);
        }
        // Old positions refer to the previous list, so they are cleared to keep changeCheckStatus
        // from ticking rows before getView binds them again.
        for (MBaseAdapter.ViewHolder viewHolder : viewHolders) {
            viewHolder.setPosition(-1);
        }
        mBaseAdapter.notifyDataSetChanged();
        // The side bar is hidden because spellMap positions only fit the full list.
        sb_select_friend.setVisibility(View.GONE);
        // Only filter type 1 (label search) adds the header and label chips; other types just show
        // the filtered rows.
        switch (filterType) {
            case 1:
                addHeader();
                trimLabel();
                break;
        }
    }

    /**
     * 当进行标签检索时,添加标签列表和关闭检索的按钮
     */
    private void addHeader() {
        //添加标签列表和确定按钮
        if (lv_select_friend.getHeaderViewsCount() <= 0) {
            header = (LinearLayout) View.inflate(activity, R.layout.fragment_contacts_head, null);
            lin_friend_label = (LinearLayout) header.findViewById(R.id.lin_friend_label);
            tv_contact_close = header.findViewById(R.id.tv_contact_close);
            tv_contact_all = header.findViewById(R.id.tv_contact_all);
            tv_contact_close.setOnClickListener(this);
            tv_contact_all.setOnClickListener(this);
            // Passing false as isSelectable keeps the header from being treated as a selectable
            // list item.
            lv_select_friend.addHeaderView(header, null, false);
        }
    }

    /**
     * 编译标签信息
     */
    private void trimLabel() {
        //保证lin_label中无任何元素
        lin_friend_label.removeAllViews();
        // One chip is inflated for each entry of the label list obtained from the activity in
        // onCreateView.
        for (int i = 0; i < labelList.size(); i++) {
            TextView textView = (TextView) View.inflate(activity, R.layout.activity_pager_friend_header_item, null);
            textView.setText(labelList.get(i));
            lin_friend_label.addView(textView);
            //给除第一个元素以外的其他元素设置margin
            if (i != 0) {
                // addView assigns default LinearLayout params to a view that has none, so this
                // cast holds once the chip is added.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                // The value is in pixels; with three labels the first chip gets no start margin
                // and the next two get 20 each.
                layoutParams.setMarginStart(20);
                textView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //全选
            case R.id.tv_contact_all:
                chooseAll();
                break;
            //显示所有好友
            case R.id.tv_contact_close:
                // Closing label search restores the list first, then drops focus from the
                // activity's search field.
                showOriginalResult();
                activity.clearEditTextFocus();
                break;
        }
    }

    /**
     * 全选经过过滤后的好友
     */
    private void chooseAll() {
        // Example with isChooseAll false: a friend with isChoose false and a nick without "封号" is
        // set to chosen. With isChooseAll true, every chosen friend is cleared.
        for (int i = 0; i < friendBeans.size(); i++) {
            FriendBean friendBean = friendBeans.get(i);
            // Only friends not yet in the target state are flipped. The first tap selects every
            // unselected friend except "封号" ones, and the next tap clears every selected one.
            if (friendBean.isChoose == isChooseAll && (isChooseAll || !friendBean.ad_wechat_nick.contains("封号"))) {
                activity.changeFriendChoose(friendBean, !isChooseAll);
                changeCheckStatus(i, !isChooseAll);
            }
        }
        // The flag flips after the loop even when no friend changed, so each tap alternates
        // between selecting and clearing.
        isChooseAll = !isChooseAll;
    }

    /**
     * 显示所有通讯录好友和操作好的选中信息
     */
    private void showOriginalResult() {
        // Leaves label mode and clears the label tags before the list is swapped back.
        activity.setLabelMode(false);
        activity.cancelAllCheckedTag();
        lv_select_friend.removeHeaderView(header);
        // setFriendBeans shows the side bar again only when this list is the very object returned
        // by getFriendBeans.
        setFriendBeans(activity.getFilteredFriendBeans());
    }

    /**
     * 已创建的item视图holder
     */
    ArrayList<MBaseAdapter.ViewHolder> viewHolders = new ArrayList<>();

    /**
     * 适配器
     */
    private class MBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts whatever list friendBeans points at now, so a filter changes the count
            // without a new adapter.
            return friendBeans.size();
        }

        @Override
        public int getViewTypeCount() {
            // Two row layouts are used: type 0 for friends without a remark and type 1 for friends
            // with one.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // A null or empty remark selects layout 0.
            if (TextUtils.isEmpty(friendBeans.get(position).ad_relation_remark)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; the click handler reads friendBeans by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // Each new holder is added to viewHolders so changeCheckStatus can reach the rows on
            // screen. In this code holders are only ever added, so the list grows with every row
            // view the ListView creates.
            if (convertView == null) {
                if (type == 0) {
                    ViewHolder1 viewHolder = new ViewHolder1();
                    viewHolders.add(viewHolder);
                    convertView = viewHolder.view;
                    convertView.setTag(viewHolder);
                } else if (type == 1) {
                    ViewHolder2 viewHolder = new ViewHolder2();
                    viewHolders.add(viewHolder);
                    convertView = viewHolder.view;
                    convertView.setTag(viewHolder);
                }
            }
            // A recycled convertView matches this position's type because the ListView reuses
            // views per getItemViewType.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            FriendBean friendBean = friendBeans.get(position);
            try {
                // Recording the bound position lets changeCheckStatus find this row later.
                viewHolder.setPosition(position);
                //设置item是否被选中
                if (friendBean.isChoose) {
                    viewHolder.cb_con_item.setChecked(true);
                } else {
                    viewHolder.cb_con_item.setChecked(false);
                }
                //尝试为匹配字符变色
                viewHolder.iv_con_item_icon.setTag(position);
                setMatchString(viewHolder, type, friendBean);
                viewHolder.mTvMachine.setText(friendBean.ad_wechat_nick);
                ImageLoaderUtils.INSTANCE.loadRoudHeadImage(activity,friendBean.avatar,viewHolder.iv_con_item_icon);

                //依据拼音首字母给listview的item添加间隔
                if (position == 0 || !Objects.equals(friendBean.spell.charAt(0), friendBeans.get(position - 1).spell.charAt(0))) {
                    viewHolder.tv_con_item_indicator.setText(friendBean.spell.charAt(0) + "");
                    viewHolder.tv_con_item_indicator.setVisibility(View.VISIBLE);
                    viewHolder.v_divider.setVisibility(View.INVISIBLE);
                } else {
                    // Recycled rows may still show a letter header, which is hidden here and the
                    // divider shown in its place.
                    if (viewHolder.tv_con_item_indicator.getVisibility() == View.VISIBLE) {
                        viewHolder.tv_con_item_indicator.setVisibility(View.GONE);
                        viewHolder.v_divider.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {

            }
            //依据条件给item添加checkBox
            if (!isMultiSelected) {
                viewHolder.cb_con_item.setChecked(false);
                viewHolder.cb_con_item.setVisibility(View.GONE);
            } else {
                // Rows whose nick contains "封号" never show a checkbox, which matches the click
                // handler ignoring them.
                if (!friendBean.ad_wechat_nick.contains("封号")){
                    viewHolder.cb_con_item.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.cb_con_item.setChecked(false);
                    viewHolder.cb_con_item.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * item的基类
         */
        private class ViewHolder {
            private TextView tv_con_item_indicator;
            private TextView tv_con_item_name;
            private ImageView iv_con_item_icon;
            private AppCompatCheckBox cb_con_item;
            private TextView mTvMachine;
            /**
             * The list position last bound to this row, or -1 after a filter reset.
             */
            private int position;
            private View v_divider;
            /**
             * Assigned by the subclass constructor before init runs, because init looks up every
             * child view inside it.
             */
            View view;

            private void init() {
                tv_con_item_name = (TextView) view.findViewById(R.id.tv_con_item_name);
                tv_con_item_indicator = (TextView) view.findViewById(R.id.tv_con_item_indicator);
                iv_con_item_icon = (ImageView) view.findViewById(R.id.iv_con_item_icon);
                cb_con_item = (AppCompatCheckBox) view.findViewById(R.id.cb_con_item);
                mTvMachine = (TextView) view.findViewById(R.id.tv_machine);
                v_divider = view.findViewById(R.id.v_divider);
            }

            public void setPosition(int position) {
                this.position = position;
            }
        }

        /**
         * 无备注名的item布局
         */
        private class ViewHolder1 extends ViewHolder {
            private ViewHolder1() {
                // The layout is inflated before super.init so the lookups have a view to search.
                view = View.inflate(activity, R.layout.fragment_contacts_item1, null);
                super.init();
            }
        }

        /**
         * 有备注名的item布局
         */
        private class ViewHolder2 extends ViewHolder {
            private TextView tv_con_item_remark;

            private ViewHolder2() {
                // The remark view is looked up here because only the type-1 layout contains it.
                view = View.inflate(activity, R.layout.fragment_contacts_item2, null);
                tv_con_item_remark = (TextView) view.findViewById(R.id.tv_con_item_remark);
                super.init();
            }
        }
    }

    /**
     * 设置符合字符的字符串变色
     */
    private void setMatchString(MBaseAdapter.ViewHolder viewHolder, int type, FriendBean friendBean) {
        SpannableStringBuilder nickStringBuilder = null;
        SpannableStringBuilder remarkStringBuilder = null;

        // whichMatch selects what to highlight: 1 the name, 2 the remark, 3 both. Any other value
        // leaves both unhighlighted.
        switch (friendBean.whichMatch) {
            case 1:
                nickStringBuilder = matchColor(friendBean.username);
                break;
            case 2:
                remarkStringBuilder = matchColor(friendBean.ad_relation_remark);
                break;
            case 3:
                nickStringBuilder = matchColor(friendBean.username);
                remarkStringBuilder = matchColor(friendBean.ad_relation_remark);
                break;
        }

        if (nickStringBuilder != null) {
            viewHolder.tv_con_item_name.setText(nickStringBuilder);
        } else {
            viewHolder.tv_con_item_name.setText(friendBean.username);
        }

        // Type 1 rows were built as ViewHolder2 in getView, so this cast matches the holder.
        if (type == 1) {
            MBaseAdapter.ViewHolder2 viewHolder2 = (MBaseAdapter.ViewHolder2) viewHolder;
            if (remarkStringBuilder != null) {
                viewHolder2.tv_con_item_remark.setText(remarkStringBuilder);
            } else {
                viewHolder2.tv_con_item_remark.setText(friendBean.ad_relation_remark);
            }
        }
    }

    /**
     * 使指定字符串中的相关字符变色
     */
    private SpannableStringBuilder matchColor(String originalText) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(originalText);
        // Without search text, the plain text is returned as a spannable.
        if (TextUtils.isEmpty(currentText)) {
            return spannableStringBuilder;
        }
        // The match is case-insensitive and only the first occurrence is coloured. For example,
        // "Alice" with search "LI" gives start 1, so characters 1 to 3 ("li") are coloured.
        int start = originalText.toLowerCase().indexOf(currentText.toLowerCase());
        if (start != -1) {
            spannableStringBuilder.setSpan(span, start, start + currentText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**
     * 指定筛选时需要匹配变色的字符
     */
    public void setCurrentText(String currentText) {
        // Only stored here; the highlight changes the next time getView binds the rows.
        this.currentText = currentText;
    }

    public View getView() {
        return view;
    }

    /**
     * 侧边导航
     */
    private class MOnTouchingLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String selectValue) {
            // Before data arrives spellMap is null, and a letter with no entry is ignored, so the
            // list does not move.
            if (spellMap != null) {
                Integer integer = spellMap.get(selectValue);
                if (integer != null) {
                    lv_select_friend.setSelection(integer);
                }
            }
        }
    }

    /**
     * Set by setMultiSelected; decides whether checkboxes show and whether a tap toggles or sends.
     */
    private boolean isMultiSelected;
    /**
     * Tag of the latest send started from this fragment, matched against finished tasks.
     */
    private String pageFlag;
    private OnSendMsgTaskListener taskListener;

    /*
     * ListView的子项被点击
     * */
    private class MOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, final int position, long id) {
            //列表头部点击
            final int headerViewsCount = lv_select_friend.getHeaderViewsCount();
            // Positions count header rows, so positions below the header count fall on the header.
            if (position < headerViewsCount) {
                lv_select_friend.removeHeaderView(header);
            } else {
                // The header count is subtracted to turn the list position into an index in
                // friendBeans.
                final FriendBean friendBean = friendBeans.get(position - headerViewsCount);
                if (isMultiSelected) {
                    // Friends whose nick contains "封号" have no checkbox and cannot be selected.
                    if (friendBean.ad_wechat_nick.contains("封号")) {
                        return;
                    }
                    // The limit only blocks adding a friend; a chosen friend can always be
                    // unticked.
                    if (!friendBean.isChoose && activity.getSelectedFriendsCount() >= activity.getMaxSelectNum()) {
                        ToastUtils.showShort(activity, "最多选择" + activity.getMaxSelectNum() + "人");
                        return;
                    }
                    MBaseAdapter.ViewHolder viewHolder = (MBaseAdapter.ViewHolder) view.getTag();
                    // The checkbox is flipped first, and its new state is what the activity
                    // records.
                    viewHolder.cb_con_item.setChecked(!viewHolder.cb_con_item.isChecked());
                    activity.changeFriendChoose(friendBean, viewHolder.cb_con_item.isChecked());
                } else {
                    // In single-select mode a tap opens a send dialog for this one friend and the
                    // activity's message.
                    DialogManager.showSendFriendDialog(getContext(), activity.getMessage(), new DialogManager.OnSendClickListener() {
                        @Override
                        public void sendClick(String mesTxt) {
                            List<FriendBean> friendBeanList = new ArrayList<>();
                            friendBeanList.add(friendBean);
                            List<MsgBean> msgBeanList = new ArrayList<>();
                            msgBeanList.add(activity.getMessage());
                            // Typed text is sent as a second message with ad_chatting_sate 0,
                            // after the forwarded one.
                            if(!TextUtils.isEmpty(mesTxt)){
                                MsgBean msgBean = new MsgBean();
                                msgBean.ad_chatting_sate = 0;
                                msgBean.ad_chatting_content = mesTxt;
                                msgBeanList.add(msgBean);
                            }
                            // Fragment identity plus the current time makes a new tag for each
                            // send, so the listener can tell this send's result from others.
                            pageFlag = ContactsFragment.this.toString() + System.currentTimeMillis();
                            SendMsgTaskEntity taskEntity = new SendMsgTaskEntity(friendBeanList, msgBeanList, pageFlag);
                            if (activity != null && activity.getTaskService() != null) {
                                activity.getTaskService().addTask(taskEntity);
                                // The loading view starts only when a task was actually added to
                                // the service.
                                activity.getLoadingLayout().loadStart("发送中...");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * activity中的好友列表转换为多选形态
     */
    public void setMultiSelected(boolean isMultiSelected) {
        // Called before the adapter exists, the mode is not stored, so it must be set again after
        // data loads.
        if (mBaseAdapter == null) return;
        this.isMultiSelected = isMultiSelected;
        mBaseAdapter.notifyDataSetChanged();
    }

    class OnSendMsgTaskListener implements TaskService.OnSendMsgTaskListener {
        @Override
        public void sendMsgTaskResult(SendMsgTaskEntity sendMsgTaskEntity) {
            //任务结束
            if (activity != null && TextUtils.equals(sendMsgTaskEntity.pageFlag, pageFlag)) {
                activity.getLoadingLayout().loadCompleted();
            }
            // The toast appears for every result this listener receives, showing success text or
            // the task's error message.
            ToastUtils.showShort(getContext(), sendMsgTaskEntity.isTaskComplete ? "任务下发成功！" : sendMsgTaskEntity.errorMsg);
        }
    }
}
