/*
 * Shows the host activity's friend list so the user can tick contacts to invite into a group chat,
 * and keeps the ticks in step with the activity. onCreateView wires the list and side bar and asks
 * DatasSupport to refresh friend data. getFriendSucceeded later hands over the list and a
 * letter-to-position map. The first delivery marks current group members and builds the adapter,
 * while later deliveries and search or label filters only swap friendBeans and notify. Choice
 * state is held by the activity through changeFriendChoose and read back from FriendBean.isChoose
 * when rows are bound. The viewHolders cache lets the fragment tick the box of a row already on
 * screen.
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
import com.dordevo.wechatc.activity.ChatRoomSelectContactsActivity;
import com.dordevo.wechatc.bean.ChatRoomInfoBean;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 *邀请群成员按联系人选择fragment
 */
public class ChatRoomSelectByContactsFragment extends Fragment implements View.OnClickListener {
    private View view;
    private ChatRoomSelectContactsActivity activity;
    /**
     * The list the adapter draws, read directly by getCount and getView. It can be the full list,
     * a search result or a label result, so it must be replaced before notifyDataSetChanged.
     */
    private ArrayList<FriendBean> friendBeans;
    private ListView lv_select_friend;
    private SideBar sb_select_friend;
    private TextView tv_select_choose;
    private TextView tv_select_tip;
    /**
     * Maps a side-bar letter to a list position in the full list. It stays null until the first
     * delivery, so letter touches before then do nothing.
     */
    private HashMap<String, Integer> spellMap;
    private MBaseAdapter mBaseAdapter;
    private LinearLayout header;
    private ArrayList<String> labelList;
    private LinearLayout lin_friend_label;
    private View tv_contact_close;
    private View tv_contact_all;
    /**
     * Direction of the next choose-all click: false means the next click selects and true means it
     * deselects. It is reset to false by every filter result.
     */
    private boolean isChooseAll;//是否全选
    private String currentText;//当前搜索的文字
    private ForegroundColorSpan span;
    /**
     * Every holder the adapter ever created, none removed. changeCheckStatus scans it for the
     * holder whose stored position matches a friendBeans index.
     */
    ArrayList<MBaseAdapter.ViewHolder> viewHolders = new ArrayList<>();//viewHolder缓存集合

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_by_contacts, null);
        // The cast requires the host to be ChatRoomSelectContactsActivity, because labels, counts
        // and choice state all live there.
        activity = (ChatRoomSelectContactsActivity) getActivity();
        labelList = activity.getLabelList();
        // One span instance is built here and reused by matchColor for every highlighted name.
        span =new ForegroundColorSpan(activity.getResources().getColor(R.color.colorM17));
        init();
        // init must run first, because initConfig attaches listeners to the views it looks up.
        initConfig();
        return view;
    }

    //成功获取好友列表数据
    public void getFriendSucceeded(ArrayList<FriendBean> friendBeans, HashMap<String, Integer> spellMap) {
        this.spellMap = spellMap;
        setFriendBeans(friendBeans);
    }

    //初始化
    private void init() {
        lv_select_friend = (ListView) view.findViewById(R.id.lv_select_friend);
        sb_select_friend = (SideBar) view.findViewById(R.id.sb_select_friend);
        tv_select_choose = (TextView) view.findViewById(R.id.tv_select_choose);
        tv_select_tip = (TextView) view.findViewById(R.id.tv_select_tip);

    }

    //初始化配置
    private void initConfig() {
        lv_select_friend.setOnItemClickListener(new MOnItemClickListener());//设置条目点击事件
        sb_select_friend.setTextView(tv_select_choose);//设置textView
        sb_select_friend.setOnTouchingLetterChangedListener(new MOnTouchingLetterChangedListener());//设置字母监听事件
        /**
         * 刷新好友数据
         */
        DatasSupport.getInstance().getFriendData(false, 0, null);
    }

    /**
     * The first call, when no adapter exists yet, pre-selects group members and creates the
     * adapter. Later calls only redraw with the new list.
     */
    public void setFriendBeans(ArrayList<FriendBean> friendBeans) {
        tv_select_tip.setVisibility(View.GONE);
        this.friendBeans = friendBeans;
        if (null == mBaseAdapter) {
            /**
             * 群聊群信息
             * 根据群信息设置默认已选人
             */
            getCheckedContacts();//获取默认选中联系人
        } else {
            mBaseAdapter.notifyDataSetChanged();
            // The letters index only the full list, so the side bar shows for it alone.
            if (friendBeans == activity.getFriendBeans()) sb_select_friend.setVisibility(View.VISIBLE);
        }

    }

    //获取群成员信息作为默认选中联系人
    private void getCheckedContacts() {
        ChatRoomInfoBean chatRoomInfo = activity.getChatRoomInfo();
        // The activity's selected count is reset before members are marked again here.
        activity.setSelectNum(0);
        addCheckedContacts(chatRoomInfo.getMemberBeanArrayList());
    }

    //添加默认选中联系人
    private void addCheckedContacts(final ArrayList<ChatRoomInfoBean.MemberBean> checkedList) {
        // The work runs on the UI thread because it touches the list, the side bar and the
        // adapter.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ChatRoomInfoBean.MemberBean memberBean : checkedList) {//遍历选中的联系人列表
                    // For each member the scan stops at the first friend with the same id, so a
                    // duplicated id marks only its first occurrence.
                    for (int i = 0; i < friendBeans.size(); i++) {//遍历联系人列表
                        FriendBean friendBean = friendBeans.get(i);
                        if (TextUtils.equals(memberBean.menberId, friendBean.ad_friend_wenober)) {//是同一条数据
                            activity.initCheckedFriends(friendBean);
                            activity.changeFriendChoose(friendBean, true);//将集合中的数据改为默认选择
                            // On this first pass no adapter has drawn rows yet, so viewHolders is
                            // empty and nothing changes on screen. The boxes are drawn later by
                            // getView from isChoose.
                            changeCheckStatus(i, true);//选中checkBox
                            break;
                        }
                    }
                }
                activity.setEditTextEnable();
                sb_select_friend.setVisibility(View.VISIBLE);
                // The adapter is only created after the defaults are marked, so the first layout
                // already shows them.
                mBaseAdapter = new MBaseAdapter();
                lv_select_friend.setAdapter(mBaseAdapter);
            }
        });
    }

    /**
     * 更改checkBox状态
     * position - index of the view which need to change
     */
    private void changeCheckStatus(int position, boolean isCheck) {
        // position is an index into friendBeans, not counting header rows. A friend whose row is
        // not on screen has no matching holder and gets its box when the row is next bound.
        for (MBaseAdapter.ViewHolder viewHolder : viewHolders) {
            if (viewHolder.position == position) {
                viewHolder.cb_con_item.setChecked(isCheck);

            }
        }

    }

    /**
     * 传给mBaseAdapter过滤结果的集合
     * type - 为1时按标签筛选，添加头部与标签
     * friendBeans - 传过来的待更新的集合
     */
    public void setFilterFriendBeans(int type, ArrayList<FriendBean> friendBeans) {
        // Filter results that arrive before the first friend delivery are dropped, since there is
        // no adapter to show them.
        if (null == mBaseAdapter) {
            return;
        }
        this.friendBeans = friendBeans;
        isChooseAll = false;
        if (friendBeans.size() <= 0) {
            tv_select_tip.setVisibility(View.VISIBLE);
        } else {
            tv_select_tip.setVisibility(View.GONE);
        }

        // Holders still bound to the old list get -1, so changeCheckStatus cannot tick them until
        // getView rebinds them to the new list.
        for (MBaseAdapter.ViewHolder viewHolder : viewHolders) {
            viewHolder.setPosition(-1);
        }
        mBaseAdapter.notifyDataSetChanged();
        // The side bar is hidden because spellMap positions refer to the full list, not to a
        // filtered one.
        sb_select_friend.setVisibility(View.GONE);
        if (type == 1) {//按标签筛选
            addHeader();//设置头部
            trimLabel();//添加标签
        }
    }

    /**
     * 添加头部布局
     */
    private void addHeader() {
        // The header is built and added only once; later label filters just refill its labels.
        // addHeaderView's false flag makes the header itself unselectable.
        if (lv_select_friend.getHeaderViewsCount() <= 0) {
            header = (LinearLayout) View.inflate(activity, R.layout.fragment_contacts_head, null);
            lin_friend_label = (LinearLayout) header.findViewById(R.id.lin_friend_label);
            tv_contact_close = header.findViewById(R.id.tv_contact_close);
            tv_contact_all = header.findViewById(R.id.tv_contact_all);
            tv_contact_close.setOnClickListener(this);
            tv_contact_all.setOnClickListener(this);

            lv_select_friend.addHeaderView(header, null, false);
        }

    }

    /**
     * 向头部添加标签
     */
    private void trimLabel() {
        // The old labels are cleared so repeated label filters do not stack duplicates.
        lin_friend_label.removeAllViews();
        for (int i = 0; i < labelList.size(); i++) {
            TextView textView = (TextView) View.inflate(activity, R.layout.activity_pager_friend_header_item, null);
            textView.setText(labelList.get(i));
            lin_friend_label.addView(textView);
            if (i != 0) {
                // getLayoutParams is read only after addView: the view was inflated without a
                // parent and gets LinearLayout params when it is added. Every label after the
                // first gets a 20 pixel start margin.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
                lp.setMarginStart(20);
                textView.setLayoutParams(lp);
            }
        }
    }

    //点击事件响应
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * 点击关闭
             * 回到原位
             */
            case R.id.tv_contact_close:
                showOriginalResult();
                activity.clearEditTextFocus();
                break;
            /**
             * 点击全选与取消
             */
            case R.id.tv_contact_all:
                chooseAll();
                break;

        }
    }

    /**
     * 点击全选与取消
     */
    private void chooseAll() {
        // Only friends whose isChoose equals isChooseAll flip. For example, with isChooseAll false
        // and A chosen, B not, only B becomes chosen and the flag turns true; the next click
        // unchooses both. Original members are always skipped.
        for (int i = 0; i < friendBeans.size(); i++) {
            FriendBean friendBean = friendBeans.get(i);
            if (activity.getOriginalBeans().contains(friendBean)) {//包含默认显示集合，直接跳过该次循环
                continue;
            }
            if (friendBean.isChoose == isChooseAll) {
                /**
                 * 点击项不是默认显示项
                 * 将点击项切换为isChooseAll的相反值
                 * 将checkBox切换为isChooseAll的相反值
                 */
                activity.changeFriendChoose(friendBean, !isChooseAll);
                // The loop index is also the holder position, because neither counts header rows.
                changeCheckStatus(i, !isChooseAll);
            }
        }
        isChooseAll = !isChooseAll;
    }

    //关闭搜索按钮时还原至原来界面
    private void showOriginalResult() {
        // The header is removed and the activity's filtered list restored. Since the adapter
        // exists, setFriendBeans just redraws, and shows the side bar only if that list is the
        // full one.
        activity.setLabelMode(false);//是否按标签
        activity.cancelAllCheckedTag();//取消所有选中的标签
        lv_select_friend.removeHeaderView(header);//移除头布局
        setFriendBeans(activity.getFilteredFriendBeans());//还原
    }

    //BaseAdapter
    private class MBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friendBeans.size();
        }

        @Override
        public int getViewTypeCount() {
            // Two row layouts, chosen by getItemViewType, let ListView hand back only recycled
            // views of the same kind.
            return 2;
        }

        //根据条目的位置返回要加载的item类型
        @Override
        public int getItemViewType(int position) {
            FriendBean friendBean = friendBeans.get(position);
            if (TextUtils.isEmpty(friendBean.ad_relation_remark)) return 0;//加载无备注名布局
            return 1;//加载有备注名布局
        }

        @Override
        public Object getItem(int position) {
            // The click listener looks friends up in friendBeans by position rather than through
            // getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * 加载item布局
         * position - 条目位置
         * convertView - 这个被缓存起来之前的条目view
         * parent - 父类控件
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            int itemViewType = getItemViewType(position);
            // A new holder is made only for a fresh view and is registered in viewHolders. A
            // recycled view brings its holder back through the tag.
            if (convertView == null) {
                if (itemViewType == 0) {//加载第一个布局
                    viewHolder = new ViewHolder1();
                    viewHolders.add(viewHolder);
                    convertView = viewHolder.view;
                    convertView.setTag(viewHolder);
                } else if (itemViewType == 1) {//加载第二个布局
                    viewHolder = new ViewHolder2();
                    viewHolders.add(viewHolder);
                    convertView = viewHolder.view;
                    convertView.setTag(viewHolder);
                }
            }
            viewHolder = (ViewHolder) convertView.getTag();
            FriendBean friendBean = friendBeans.get(position);
            try {
                // The bound position is recorded so changeCheckStatus can find this row later.
                viewHolder.setPosition(position);
                if (friendBean.isChoose) {//默认选中项
                    // Original group members show checked but disabled, other chosen friends
                    // checked and enabled, and unchosen friends unchecked. Every branch sets both
                    // states because the view may be recycled.
                    if (activity.getOriginalBeans().contains(friendBean)) {//原有成员项
                        viewHolder.cb_con_item.setEnabled(false);//设置checkBox不可选状态
                    } else {//默认选中项
                        viewHolder.cb_con_item.setEnabled(true);//设置checkBox可选状态
                    }
                    viewHolder.cb_con_item.setChecked(true);//选中默认项
                } else {
                    viewHolder.cb_con_item.setEnabled(true);//设置checkBox可选状态
                    viewHolder.cb_con_item.setChecked(false);
                }
                viewHolder.iv_con_item_icon.setTag(position);
                setMatchString(viewHolder, itemViewType, friendBean);
                ImageLoaderUtils.INSTANCE.loadRoudHeadImage(activity, friendBean.avatar, viewHolder.iv_con_item_icon);
                /**
                 * 根据位置设置隐藏或显示indicator
                 */
                if (position == 0 ||
                        !Objects.equals(friendBean.spell.charAt(0), friendBeans.get(position - 1).spell.charAt(0))) {
                    viewHolder.tv_con_item_indicator.setText(friendBean.spell.charAt(0) + "");
                    viewHolder.tv_con_item_indicator.setVisibility(View.VISIBLE);
                    viewHolder.v_divider.setVisibility(View.INVISIBLE);
                } else {
                    if (viewHolder.tv_con_item_indicator.getVisibility() == View.VISIBLE) {
                        viewHolder.tv_con_item_indicator.setVisibility(View.GONE);
                        viewHolder.v_divider.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
            }
            return convertView;
        }

        /**
         * A subclass constructor inflates view before calling init, since init looks up child
         * views inside it.
         */
        private class ViewHolder {
            TextView tv_con_item_name;
            TextView tv_con_item_indicator;
            ImageView iv_con_item_icon;
            AppCompatCheckBox cb_con_item;
            View view;
            private int position;
            View v_divider;

            //初始化加载id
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

        private class ViewHolder2 extends ViewHolder {
            private TextView tv_con_item_remark;

            private ViewHolder2() {
                // The remark view is only in the second layout, so it is looked up here in
                // addition to the shared ids.
                view = View.inflate(activity, R.layout.fragment_contacts_item2, null);
                tv_con_item_remark = (TextView) view.findViewById(R.id.tv_con_item_remark);
                super.init();//ViewHolder初始化id
            }
        }

        private class ViewHolder1 extends ViewHolder {
            private ViewHolder1() {
                view = View.inflate(activity, R.layout.fragment_contacts_item1, null);
                super.init();//ViewHolder初始化id
            }
        }
    }

    /**
     * 设置匹配项
     */
    private void setMatchString(MBaseAdapter.ViewHolder viewHolder, int itemViewType, FriendBean friendBean) {
        SpannableStringBuilder usernameString = null;
        SpannableStringBuilder remarkString = null;
        // whichMatch 1 highlights the nickname, 2 the remark and 3 both; any other value shows
        // plain text.
        switch (friendBean.whichMatch) {
            case 1://昵称
                usernameString = matchColor(friendBean.username);
                break;
            case 2://备注名
                remarkString = matchColor(friendBean.ad_relation_remark);
                break;
            case 3://昵称与备注名
                usernameString = matchColor(friendBean.username);
                remarkString = matchColor(friendBean.ad_relation_remark);
                break;
            default:
                break;
        }
        if (null != usernameString) {//昵称有匹配项
            viewHolder.tv_con_item_name.setText(usernameString);
        } else {
            viewHolder.tv_con_item_name.setText(friendBean.username);
        }
        // The cast holds because type 1 rows are always built with ViewHolder2, and ListView
        // recycles views by type.
        if (itemViewType == 1) {//有备注名的item
            MBaseAdapter.ViewHolder2 viewHolder2 = (MBaseAdapter.ViewHolder2) viewHolder;
            if (null != remarkString) {//备注名有匹配项
                viewHolder2.tv_con_item_remark.setText(remarkString);
            } else {
                viewHolder2.tv_con_item_remark.setText(friendBean.ad_relation_remark);
            }
        }
    }

    /**
     * 字符串设置匹配部分颜色
     */
    private SpannableStringBuilder matchColor(String str) {
        // The match ignores case and colours only the first occurrence. For example, "Alice" with
        // search "LI" gets index 1 and characters 1 to 3 are coloured. With no search text the
        // string comes back unstyled.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
        if (!TextUtils.isEmpty(currentText)) {
            int indexOfLower = str.toLowerCase().indexOf(currentText.toLowerCase());
            if (indexOfLower == -1) return spannableString;
            spannableString.setSpan(span, indexOfLower, indexOfLower + currentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    //搜索文字变化时调用这行代码
    public void setCurrentText(String s) {
        // The text is only stored; highlighting changes when rows are next bound, for example
        // after setFilterFriendBeans notifies the adapter.
        this.currentText = s;
    }

    //侧边栏字母触摸监听，跳转到对应字母位置
    private class MOnTouchingLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String letter) {
            if (spellMap != null) {
                Integer position = spellMap.get(letter);
                if (position != null) {
                    lv_select_friend.setSelection(position);
                }
            }
        }
    }

    private class MOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // ListView positions count header rows, so the header count is subtracted to index
            // friendBeans. A tap on the header removes it.
            int headerViewsCount = lv_select_friend.getHeaderViewsCount();
            if (position < headerViewsCount) {//点击了头布局，就移除头布局
                lv_select_friend.removeHeaderView(header);
                return;
            }
            final FriendBean friendBean = friendBeans.get(position - headerViewsCount);
            // Original members ignore taps. An unchosen friend cannot be added once the activity's
            // count reaches its maximum, but a chosen one can always be unticked.
            if (activity.getOriginalBeans().contains(friendBean)) {//默认项不能点击删除
                return;
            } else if (!friendBean.isChoose && activity.getSelectNum() >= activity.getMaxSelectNum()) {//超过规定选择的最大选择个数
                ToastUtils.showShort(activity, "最多选择30人");
                return;
            }
            MBaseAdapter.ViewHolder viewHolder = (MBaseAdapter.ViewHolder) view.getTag();
            // The tapped row's box is flipped first, and its new state is what the activity
            // records.
            viewHolder.cb_con_item.setChecked(!viewHolder.cb_con_item.isChecked());
            activity.changeFriendChoose(friendBean, viewHolder.cb_con_item.isChecked());//改变选择状态（如果之前选择项，则点击后标记为未选择；如果之前未选择项，则点击后标记为选择）

        }
    }

    @Override
    public View getView() {
        // Returns the view kept in onCreateView.
        return view;
    }
}
