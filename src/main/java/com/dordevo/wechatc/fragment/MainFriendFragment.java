package com.dordevo.wechatc.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.ChatActivity;
import com.dordevo.wechatc.activity.FriendRequestActivity;
import com.dordevo.wechatc.activity.MainActivity;
import com.dordevo.wechatc.activity.main.MainPage;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.LabelListBean;
import com.dordevo.wechatc.service.DataService;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.utils.BitmapManager;
import com.dordevo.wechatc.utils.BitmapUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wechatc.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * @Description 主页的联系人页
 */
public class MainFriendFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private DrawerLayout rootView;
    private TextView footer;  // 联系人个数
    private LoadingLayout loadingLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView lv;  // 联系人列表
    private TextView tv_choose;  //手动选择首字母
    private SideBar sb;  // 右侧字母索引
    private LinearLayout lin_drawer, lin_filtrate;
    private LinearLayout newFriendHeader, labelHeader, lin_friend_label;  // 2个头:新的朋友和标签
    private ImageView iv_friend_close;
    private TextView iv_unread;
    private View v_cover;  // 遮罩层
    private HashMap<String, Integer> spellMap;  //首字母集合
    private MBaseAdapter mBaseAdapter;
    private MainActivity activity;
    private Resources resources;
    private ArrayList<FriendBean> friendList;  // 朋友列表
    private ArrayList<LabelListBean.LabelBean> labelTypeNameList = new ArrayList<>();
    private HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap = new HashMap<>();
    private ArrayList<String> labelList = new ArrayList<>();  // 用户选择的标签数据来源
    private MReloadListener mReloadListener;
    private MainPage page;
    private int whichHeader;  // 0:新的朋友头；1:标签头
    private boolean viewInitCompleted;  //数据没有准备好时View的初始化完成标志
    private ArrayList<TagListView> tagLitViews = new ArrayList<>();
    private String filterString;  // 过滤条件
    private boolean showFilterResult;  // 联系人显示的标志，true:标签过滤结果;false:全部联系人
    private boolean listViewInited;  // ListView初始化完成标志
    private boolean initCompleted;  // 获取到Service已经初始化完成标志

    // 重新加载联系人数据
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    page.mBinderService.getFriendData(true, 0, null);
                    if (!page.mBinderService.getHistoryStatus()) {
                        activity.sendBroadcast(new Intent("action.HISTORY_RELOAD"));// 加载所有历史消息
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        resources = activity.getResources();
        initView();
        initConfig();
        initData();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void initView() {
        rootView = (DrawerLayout) View.inflate(activity, R.layout.activity_main_pager_friend, null);
        lin_filtrate = rootView.findViewById(R.id.lin_filtrate);
        lin_drawer = rootView.findViewById(R.id.lin_drawer);

        loadingLayout = rootView.findViewById(R.id.loading_layout);
        rootView.findViewById(R.id.tv_friend_reset).setOnClickListener(this);
        rootView.findViewById(R.id.tv_friend_submit).setOnClickListener(this);

        v_cover = rootView.findViewById(R.id.v_cover);

        sb = rootView.findViewById(R.id.sb_main_friend);
        tv_choose = rootView.findViewById(R.id.tv_main_friend_choose);
        swipeRefreshLayout = rootView.findViewById(R.id.sw_main_pager_friend);
        lv = rootView.findViewById(R.id.lv_main_friend);
        // 新的朋友头
        newFriendHeader = (LinearLayout) View.inflate(activity, R.layout.activity_main_pager_new_friend_head, null);
        ImageView view = (ImageView) newFriendHeader.findViewById(R.id.iv_new_friend);
        iv_unread = (TextView) newFriendHeader.findViewById(R.id.iv_unread);
        view.setImageBitmap(BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.new_contact)));
        // 标签头
        labelHeader = (LinearLayout) View.inflate(activity, R.layout.activity_main_pager_friend_head, null);
        lin_friend_label = (LinearLayout) labelHeader.findViewById(R.id.lin_friend_label);

        iv_friend_close = (ImageView) labelHeader.findViewById(R.id.iv_friend_close);
        iv_friend_close.setOnClickListener(this);
    }

    private void initConfig() {
        // 侧边栏选择关联
        sb.setTextView(tv_choose);
        // 索引点击监听
        sb.setOnTouchingLetterChangedListener(new MOnTouchingLetterChangedListener());

        //下拉刷新组件初始化
        ObjectsUtils.initSwipeRefreshLayout(swipeRefreshLayout, resources, this);
        v_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (swipeRefreshLayout.isRefreshing()) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        //加载状态组件初始化
        loadingLayout.setOnLoadStatusListener(new MOnLoadStatusListener());
        loadingLayout.loadStart();
        viewInitCompleted = true;
    }

    // 首次初始化数据
    public void initData() {
        if (page == null || !viewInitCompleted || !page.isLogin()) {
            return;
        }
        initCompleted = true;
        // 注册广播
        if (mReloadListener == null) {
            mReloadListener = new MReloadListener();
            activity.registerReceiver(mReloadListener, new IntentFilter("action.FRIEND_RELOAD"));
        }
        // 设置监听
        page.mBinderService.setOnLabelChangeListener(new MOnLabelChangeListener());
        page.mBinderService.getFriendData(false, 0, null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 反注册广播
        if (mReloadListener != null) {
            activity.unregisterReceiver(mReloadListener);
        }
    }

    public void setArguments(MainPage page) {
        this.page = page;
        initData();
    }

    // 返回顶部
    public void selectTop() {
        if (lv != null) {
            if (lv.getFirstVisiblePosition() != 0) {
                lv.setSelection(0);  // 返回到顶部
            }
        }
    }

    public void loadFailed(String msg) {
        activity.showToast(msg);
        loadingLayout.loadFailed();
    }

    private class MOnLabelChangeListener implements DataService.OnLabelChangeListener {

        @Override
        public void setLabel(final boolean refresh, final ArrayList<LabelListBean.LabelBean> labelTypeNameList, final HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (refresh) {
                        if (lin_filtrate.getChildCount() <= 0) {
                            initLabelFiltrate(labelTypeNameList, labelTypeMap);
                        }
                    } else {
                        if (labelTypeNameList != null) {
                            initLabelFiltrate(labelTypeNameList, labelTypeMap);
                        }
                    }
                }
            });
        }
    }

    private class MReloadListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!page.mBinderService.getFriendData(false, 0, null)) {
                loadingLayout.loadStart();
            }
        }
    }

    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {

        @Override
        public void loadAgain() {
            handler.sendEmptyMessageDelayed(0, 500);
        }

        @Override
        public void loadStart() {
        }

        @Override
        public void loadCompleted() {
            swipeRefreshLayout.setRefreshing(false);
            mBaseAdapter = new MBaseAdapter();
            lv.setAdapter(mBaseAdapter);
            page.setFriendCount(friendList.size());
            footer.setText(friendList.size() + "位联系人");
        }

        @Override
        public void loadFailed() {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    // 首字母点击监听
    private class MOnTouchingLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            //首字母对应的联系人键值对存在时
            if (spellMap != null) {
                Integer num = spellMap.get(s);
                if (num != null) {
                    lv.setSelection(num);
                }
            }
        }
    }

    private class MOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            int headerCount = lv.getHeaderViewsCount();
            int index = position - headerCount;  //减去头部数量
            if (index >= friendList.size()) {
                return;
            }

            // 是头，单独判断，设置头点击跳转
            if (position < headerCount) {
                if (whichHeader == 0) {  // 是新朋友头
                    startActivity(new Intent(activity, FriendRequestActivity.class));
                }
                return;
            }


            // 进入"聊天页"
            Intent intent = new Intent(activity, ChatActivity.class);
            FriendBean bean = friendList.get(index);
            if (TextUtils.isEmpty(bean.ad_relation_remark)) {
                intent.putExtra("name", bean.username);
            } else {
                intent.putExtra("name", bean.ad_relation_remark);
            }
            intent.putExtra("fullId", bean.id);
            intent.putExtra("icon", bean.filePath);
            startActivity(intent);
        }
    }

    public void setFriend(int type) {
        if (!initCompleted) {
            return;
        }
        if (type == -1 || (type == 0 && !showFilterResult)) {
            spellMap = page.mBinderService.getSpellMap(0);
            friendList = page.mBinderService.getFriend(0);
            addHeader(0);
            initListView();
            loadingLayout.loadCompleted();
        } else if (type == 1) {
            spellMap = page.mBinderService.getSpellMap(1);
            friendList = page.mBinderService.getFriend(1);
            page.mBinderService.setFriendStatus(true);
            addHeader(1);  // 添加标签头
            trimLabel(); // 修剪
            initListView();
            loadingLayout.loadCompleted();
        }
    }

    private void initListView() {
        if (!listViewInited) {
            listViewInited = true;
            lv.setOnItemClickListener(new MOnItemClickListener());
            footer = (TextView) View.inflate(activity, R.layout.activity_main_pager_friend_footer, null);
            lv.addFooterView(footer, null, false);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }


    private class MBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friendList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = viewHolder.view;
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            try {
                FriendBean bean = friendList.get(i);
                if (!TextUtils.isEmpty(bean.ad_relation_remark)) {
                    viewHolder.tv_main_friend_name.setText(bean.ad_relation_remark);
                } else {
                    viewHolder.tv_main_friend_name.setText(bean.username);
                }
                viewHolder.tv_main_friend_device.setText(bean.ad_wechat_nick);
                viewHolder.iv_main_friend_icon.setTag(i);  //每个view都有独立的tag，不会设置错乱
                bean.filePath = BitmapManager.setRoundBitmap(activity, bean.avatar, bean.filePath, viewHolder.iv_main_friend_icon);
                //首字母处理
                if (i == 0 || !Objects.equals(bean.spell.charAt(0), friendList.get(i - 1).spell.charAt(0))) {
                    viewHolder.tv_main_friend_indicator.setText("" + bean.spell.charAt(0));
                    viewHolder.tv_main_friend_indicator.setVisibility(View.VISIBLE);
                    viewHolder.v_divider.setVisibility(View.INVISIBLE);
                } else if (viewHolder.tv_main_friend_indicator.getVisibility() == View.VISIBLE) {
                    viewHolder.tv_main_friend_indicator.setVisibility(View.GONE);
                    viewHolder.v_divider.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }

            return view;
        }

        private class ViewHolder {
            private View view = View.inflate(activity, R.layout.activity_main_pager_friend_item, null);
            TextView tv_main_friend_name = view.findViewById(R.id.tv_main_friend_name);
            TextView tv_main_friend_device = view.findViewById(R.id.tv_main_friend_device);
            TextView tv_main_friend_indicator = view.findViewById(R.id.tv_main_friend_indicator);
            ImageView iv_main_friend_icon = view.findViewById(R.id.iv_main_friend_icon);
            View v_divider = view.findViewById(R.id.v_divider);
        }
    }

    private void addHeader(int whichHead) {
        if (whichHead == 0) {
            if (lv.getHeaderViewsCount() > 0) {//防止在运行过程中重复添加
                if (whichHeader == 1) {
                    lv.removeHeaderView(labelHeader);
                    lv.addHeaderView(newFriendHeader, null, true);
                }
            } else {
                lv.addHeaderView(newFriendHeader, null, true);
            }
        } else {
            if (lv.getHeaderViewsCount() > 0) {//防止在运行过程中重复添加
                if (whichHeader == 0) {
                    lv.removeHeaderView(newFriendHeader);
                    lv.addHeaderView(labelHeader, null, false);
                }
            } else {
                lv.addHeaderView(labelHeader, null, false);
            }
        }
        this.whichHeader = whichHead;
    }

    /********************************* 标签筛选 ***********************************/

    /**
     * 为区分标签距离添加手动修剪标签
     */
    private void trimLabel() {
        lin_friend_label.removeAllViews();
        TextView tv;
        for (int i = 0; i < labelList.size(); i++) {
            tv = (TextView) View.inflate(activity, R.layout.activity_pager_friend_header_item, null);
            tv.setText(labelList.get(i));
            lin_friend_label.addView(tv);
            if (i != 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
                params.setMarginStart(20);
                tv.setLayoutParams(params);
            }
        }
    }

    /**
     * 切换筛选标签页
     */
    public void toggleLabelFiltrate() {
        if (rootView.isDrawerOpen(lin_drawer)) {
            rootView.closeDrawers();
        } else {
            rootView.openDrawer(Gravity.END);
            page.mBinderService.getLabelList();
        }
    }

    /**
     * 获取标签页显示状态
     */
    public boolean getLabelFiltrateStatus() {
        return rootView.isDrawerOpen(lin_drawer);
    }

    /**
     * 关闭标签筛选页
     */
    public void closeLabelFiltrate() {
        rootView.closeDrawers();
    }

    /**
     * 标签筛选按钮点击：重置、完成、关闭标签头
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_friend_reset:// 重置
                cancelAllCheckedTag();
                break;
            case R.id.tv_friend_submit:// 完成
                getAllCheckedTag();
                toggleLabelFiltrate();
                break;
            case R.id.iv_friend_close:
                showOriginalResult();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化标签筛选页
     */
    private void initLabelFiltrate(ArrayList<LabelListBean.LabelBean> labelTypeNameList, HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap) {
        lin_filtrate.removeAllViews();
        this.tagLitViews.clear();
        this.labelTypeNameList.clear();
        this.labelTypeMap.clear();
        this.labelTypeNameList.addAll(labelTypeNameList);
        this.labelTypeMap.putAll(labelTypeMap);
        View view;
        TextView textView;
        TagListView tagListView;

        for (LabelListBean.LabelBean name : this.labelTypeNameList) {
            view = View.inflate(activity, R.layout.label_filtrate_item, null);
            textView = view.findViewById(R.id.tv_type);
            tagListView = view.findViewById(R.id.tlv_item);
            tagLitViews.add(tagListView);
            Tag tag;
            ArrayList<Tag> tagArrayList = new ArrayList<>();
            ArrayList<LabelListBean.LabelBean> beans = this.labelTypeMap.get(name.ad_label_id);
            if (beans != null) {
                for (int j = 0; j < beans.size(); j++) {
                    tag = new Tag();
                    tag.setId(j);
                    tag.setChecked(false);
                    tag.setTitle(beans.get(j).ad_label_info_name);
                    tagArrayList.add(tag);
                }
            }
            textView.setText(name.ad_label_name);
            tagListView.setTagViewTextColorRes(R.color.colorText6);
            tagListView.setSingleChoice(false);
            tagListView.setTagViewBackgroundRes(R.drawable.selector_label_tag);
            tagListView.setTags(tagArrayList, true);
            lin_filtrate.addView(view);
        }
    }

    /**
     * 获取所有标签页中选中的标签
     */
    private void getAllCheckedTag() {
        TagListView tagView;
        LabelListBean.LabelBean labelBean;
        ArrayList<LabelListBean.LabelBean> labelBeanList;
        ArrayList<Integer> labelBeanIndexList;
        StringBuilder filterCondition = new StringBuilder();
        this.labelList.clear();
        for (int i = 0; i < tagLitViews.size(); i++) {
            tagView = tagLitViews.get(i);
            labelBean = labelTypeNameList.get(i);
            labelBeanList = labelTypeMap.get(labelBean.ad_label_id);
            labelBeanIndexList = tagView.getCheckedList();
            for (int j = 0; j < labelBeanIndexList.size(); j++) {
                int index = labelBeanIndexList.get(j);
                filterCondition.append(labelBeanList.get(index).ad_label_info_id);
                if (j < labelBeanIndexList.size() - 1) {
                    filterCondition.append(",");
                }
                this.labelList.add(labelBeanList.get(index).ad_label_info_name); // 用户选择的列表
            }
            //不是最后一组，且当前内容不为空、末尾不为|
            if (i < tagLitViews.size() - 1) {
                String str = filterCondition.toString();
                if (!TextUtils.isEmpty(str) && !str.endsWith("|")) {
                    filterCondition.append("|");
                }
            }
        }
        String condition = filterCondition.toString();
        if (condition.endsWith("|")) {
            condition = condition.substring(0, condition.length() - 1);
        }
        filterString = condition;
        // 若未选择则显示所有朋友
        if (TextUtils.isEmpty(filterString)) {
            showOriginalResult();
        } else {
            showFilterResult = true;
            swipeRefreshLayout.setRefreshing(true);
            page.mBinderService.getFriendData(true, 1, filterString);
        }
    }

    /**
     * 显示原始结果
     */
    private void showOriginalResult() {
        cancelAllCheckedTag();
        lv.removeHeaderView(labelHeader);
        showFilterResult = false;
        setFriend(-1);
    }

    /**
     * 清空所有标签页中选中的标签
     */
    private void cancelAllCheckedTag() {
        TagListView tagView;
        ArrayList<Integer> labelBeanIndexList;
        List<Tag> tagList;
        for (int i = 0; i < tagLitViews.size(); i++) {
            tagView = tagLitViews.get(i);
            tagList = tagView.getTags();
            labelBeanIndexList = (ArrayList<Integer>) tagView.getCheckedList().clone();
            for (Integer index : labelBeanIndexList) {
                tagView.setChecked(tagList.get(index), false);
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        boolean status;
        if (!showFilterResult) {
            status = page.mBinderService.getFriendData(true, 0, null);
        } else {
            status = page.mBinderService.getFriendData(true, 1, filterString);
        }
        if (status) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 设置未读消息数量
     */
    public void initUnreadNum(int nums) {
        if (nums > 0) {
            iv_unread.setVisibility(View.VISIBLE);
            page.iv_main_unread_friend.setVisibility(View.VISIBLE);
            if (nums > 99) {
                page.iv_main_unread_friend.setText("99+");
                iv_unread.setText("99+");
            } else {
                page.iv_main_unread_friend.setText(nums + "");
                iv_unread.setText(nums + "");
            }
        } else {
            page.iv_main_unread_friend.setVisibility(View.INVISIBLE);
            iv_unread.setVisibility(View.INVISIBLE);
        }
    }
}
