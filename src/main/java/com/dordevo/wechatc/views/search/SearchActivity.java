/*
 * Provides one search screen for several lists, chosen by the SearchType passed in the launching
 * intent. onCreate looks up the views and calls init. init loads only the source lists for that
 * type, binds a matching adapter over an empty result list, and restores the search-history chips.
 * Each text change goes through MTextWatcher, which trims and lowercases the input and calls the
 * matcher for the type; the matcher refills the result list in place and notifies its adapter.
 * Search history is kept as a JSON string array in SharedPreferences, under one key per group of
 * types, and is redrawn after every save.
 */
package com.dordevo.wechatc.views.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.ConnectionListBean;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.HistoryBean;
import com.dordevo.wechatc.bean.NoReplyListBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.tag.TagView;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SoftInputUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.home.contacts.groupchat.GroupChatSupport;
import com.dordevo.wechatc.views.search.adapter.SearchFriendAdapter;
import com.dordevo.wechatc.views.search.adapter.SearchHistoryAdater;
import com.dordevo.wechatc.views.search.adapter.SearchSessionMangerReplyAdapter;
import com.dordevo.wechatc.views.search.adapter.SearchSessionMangerUnReplyAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 描述：搜索页面
 */

public class SearchActivity extends BaseBaseActivity implements View.OnClickListener {

    private ListView lv_search;
    public EditText et_search_search;
    private ImageView iv_search_clear;
    private TextView tv_search_cancel;
    private TextView tv_search_tip;
    private TagListView tlv_search_history;
    /**
     * Holds the three search-history keys that initSearchHistory reads and saveSearchHistory
     * writes.
     */
    private SharedPreferences sp;

    /**
     * Read once from the intent in onCreate; every switch in this class branches on it, so it must
     * be set before init runs.
     */
    private SearchType searchType;

    private SearchHistoryAdater historyAdater;
    private SearchFriendAdapter friendAdapter;
    private SearchSessionMangerReplyAdapter sessionReplyAdapter;
    private SearchSessionMangerUnReplyAdapter sessionUnReplyAdapter;
    /**
     * Most recent term first, ten entries at most after an add; tag ids in mTags are indexes into
     * this list.
     */
    private List<String> searchHistoryList;

    /**
     * The last trimmed key that was matched, or null before the first change; used to skip repeat
     * matching and to detect the switch between an empty and a non-empty key.
     */
    private String oldText;
    /**
     * These source lists are filled in init only for the current type and the others stay empty,
     * so a matcher that scans them finds nothing there.
     */
    private ArrayList<FriendBean> wechatFriendList = new ArrayList<>();  //微信好友
    private List<FriendBean> fansList = new ArrayList<>();  //广告好友
    private List<FriendBean> appletFansList = new ArrayList<>();  //广告小程序好友
    private List<HistoryBean> historyList = new ArrayList<>();  //历史会话列表
    private ArrayList<ConnectionListBean.ConnectionBean> connectionBeen = new ArrayList<>(); //会话管理会话列表
    private ArrayList<NoReplyListBean.NoReplyBean> noReplyBeen = new ArrayList<>();  //会话管理-漏回列表
    private List<FriendBean> grouChatLsit = new ArrayList<>();  //群聊列表

    /**
     * The result lists are handed to the adapters in init and refilled in place by the matchers,
     * so each adapter keeps the same list instance.
     */
    private ArrayList<HistoryBean> matchHistoryList = new ArrayList<>();  //匹配的历史会话
    private ArrayList<FriendBean> matchFriendList = new ArrayList<>();  //匹配到的所有好友、广告、群聊
    private ArrayList<ConnectionListBean.ConnectionBean> machReplyList = new ArrayList<>(); //会话管理已回-匹配
    private ArrayList<NoReplyListBean.NoReplyBean> machUnReplyList = new ArrayList<>(); //会话管理-未回

    private ArrayList<Tag> mTags = new ArrayList<>();

    /**
     * 跳转到搜索界面
     *
     * @param activity   上下文
     * @param searchView 搜索View
     * @param type       搜索类型
     */
    public static void launch(Activity activity, View searchView, SearchType type) {
        // The transition name "edit_search" must equal the one set on et_search_search in init, so
        // the shared-element animation runs from searchView to this page's input box.
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("SearchType", type);
        ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.
                makeSceneTransitionAnimation(activity, searchView, "edit_search").toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences(getString(R.string.sharedPreferences), Context.MODE_PRIVATE);
        et_search_search = findViewById(R.id.et_search_search);
        iv_search_clear = findViewById(R.id.iv_search_clear);
        tv_search_cancel = findViewById(R.id.tv_search_cancel);
        tv_search_tip = findViewById(R.id.tv_search_tip);
        tlv_search_history = findViewById(R.id.tlv_search_history);
        lv_search = findViewById(R.id.lv_search);

        //获取搜索类型
        searchType = (SearchType) getIntent().getSerializableExtra("SearchType");

        // init needs both searchType and the views found above, so it runs after they are set.
        init();
        lv_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the results hides the keyboard; returning false passes the event on to
                // the list, so scrolling and item clicks still work.
                SoftInputUtils.closedSoftInput(SearchActivity.this);
                return false;
            }
        });
    }

    private void init() {
        ViewCompat.setTransitionName(et_search_search, "edit_search");

        // Only the source lists for the current type are loaded. For example, CHAT_GROUP_LIST
        // loads groups but leaves the friend and fan lists empty, so matchFriendsAndGroups then
        // yields only groups.
        switch (searchType) {
            case SESSION_LIST:
                // 获取历史信息,需要重新进行匹配
                historyList = DatasSupport.getInstance().getHistory();
                break;
            case FRIEND_LIST:
                // 获取好友列表
                wechatFriendList = DatasSupport.getInstance().getFriend(0);
                // 获取普通广告好友
                fansList = DatasSupport.getInstance().getFansDatas();
                // 获取小程序广告好友
                appletFansList = DatasSupport.getInstance().getAppletFnasDatas();
                break;
            case SESSION_MANAGER_REPLY:
                // 获取已回列表
                connectionBeen = DatasSupport.getInstance().getConnectionList();
                break;
            case SESSION_MANAGER_UNREPLY:
                // 获取未回列表
                noReplyBeen = DatasSupport.getInstance().getNoReplyList();
                break;
            case CHAT_GROUP_LIST:
                // 获取群列表
                grouChatLsit = GroupChatSupport.INSTANCE.getChatGroupList();
                break;
        }

        // 绑定点击事件
        iv_search_clear.setOnClickListener(this);
        tv_search_cancel.setOnClickListener(this);
        findViewById(R.id.tv_clear_history).setOnClickListener(this);
        // 设置输入内容监听
        et_search_search.addTextChangedListener(new MTextWatcher());

        // 获取搜索历史
        initSearchHistory();
        // 为搜索列表设置适配器
        switch (searchType) {
            case SESSION_LIST:
                historyAdater = new SearchHistoryAdater(this, matchHistoryList);
                lv_search.setAdapter(historyAdater);
                et_search_search.setHint("搜索消息");
                tv_search_tip.setText("可根据昵称和备注进行搜索");
                break;
            // Friends and group chats share one adapter and one result list.
            case FRIEND_LIST:
            case CHAT_GROUP_LIST:
                friendAdapter = new SearchFriendAdapter(this, matchFriendList);
                lv_search.setAdapter(friendAdapter);
                et_search_search.setHint("搜索联系人");
                tv_search_tip.setText("可根据昵称、备注和机号进行搜索");
                break;
            case SESSION_MANAGER_REPLY:
                sessionReplyAdapter = new SearchSessionMangerReplyAdapter(this, machReplyList);
                lv_search.setAdapter(sessionReplyAdapter);
                et_search_search.setHint("搜索会话");
                tv_search_tip.setText("可根据昵称、备注、工号和机号进行搜索");
                break;
            case SESSION_MANAGER_UNREPLY:
                sessionUnReplyAdapter = new SearchSessionMangerUnReplyAdapter(this, machUnReplyList);
                lv_search.setAdapter(sessionUnReplyAdapter);
                et_search_search.setHint("搜索未回");
                tv_search_tip.setText("可根据昵称、备注、工号和机号进行搜索");
                break;
        }
    }

    // 初始化搜索历史
    private void initSearchHistory() {
        // Falls back to an empty JSON array when nothing is stored. FRIEND_LIST shares its key
        // with CHAT_GROUP_LIST, and the two session-manager types share one key, so each pair sees
        // the same history.
        String model = "[]";
        switch (searchType) {
            case SESSION_LIST:
                model = sp.getString("search_session_list", "[]");
                break;
            case FRIEND_LIST:
            case CHAT_GROUP_LIST:
                model = sp.getString("search_friend_list", "[]");
                break;
            case SESSION_MANAGER_REPLY:
            case SESSION_MANAGER_UNREPLY:
                model = sp.getString("search_session_manager_list", "[]");
                break;
        }
        // Gson turns the stored JSON array into a new list of strings on every call.
        searchHistoryList = (ArrayList<String>) GsonUtils.gson.fromJson(model, ArrayList.class);
        // Tags are rebuilt from scratch so that each tag id equals its index in searchHistoryList;
        // the click handler below relies on this to look up the text.
        mTags.clear();
        for (int i = 0; i < searchHistoryList.size(); i++) {
            Tag tag = new Tag();
            tag.setId(i);
            tag.setTitle(searchHistoryList.get(i));
            mTags.add(tag);
        }

        tlv_search_history.setTagViewBackgroundRes(R.drawable.tag_bg_label);
        tlv_search_history.setTagRes(R.layout.tag_search);
        tlv_search_history.setTags(mTags, false);
        tlv_search_history.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tagView, Tag tag) {
                String text = searchHistoryList.get(tag.getId());
                // Setting the text fires MTextWatcher, which runs the search; the cursor is then
                // moved to the end of the text.
                et_search_search.setText(text);
                et_search_search.setSelection(text.length());
            }
        });
    }

    // 保存搜索历史  0-添加  1-清空
    public void saveSearchHistory(int which) {
        // A value of 0 records the current input; any other value clears the history.
        if (which == 0) {
            // Stores the raw text in the box, not the trimmed, 20-character key used for matching.
            String text = et_search_search.getText().toString();
            // A repeated term is moved to the front instead of being stored twice. When ten or
            // more terms are stored, a new term first trims the list to its first nine. For
            // example, with ten stored and a new "abc", nine are kept and "abc" is inserted at
            // index 0, giving ten.
            if (searchHistoryList.contains(text)) {
                searchHistoryList.remove(text);
            } else if (searchHistoryList.size() >= 10) {
                searchHistoryList = searchHistoryList.subList(0, 9);
            }
            Utils.LogE("testssc", text);
            searchHistoryList.add(0, text);
        } else {
            searchHistoryList.clear();
        }

        // Writes to the same key that initSearchHistory reads for this type; apply saves the
        // change asynchronously.
        switch (searchType) {
            case SESSION_LIST:
                sp.edit().putString("search_session_list", GsonUtils.gson.toJson(searchHistoryList)).apply();
                break;
            case FRIEND_LIST:
            case CHAT_GROUP_LIST:
                sp.edit().putString("search_friend_list", GsonUtils.gson.toJson(searchHistoryList)).apply();
                break;
            case SESSION_MANAGER_REPLY:
            case SESSION_MANAGER_UNREPLY:
                sp.edit().putString("search_session_manager_list", GsonUtils.gson.toJson(searchHistoryList)).apply();
                break;
        }
        // Reloads from preferences so the chips and tag ids match the saved list.
        initSearchHistory();
    }


    @Override
    protected void onDestroy() {
        // Clearing the box fires MTextWatcher one last time before the base teardown.
        if (et_search_search.length() > 0) {
            et_search_search.setText("");
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search_clear:
                et_search_search.setText("");
                break;
            case R.id.tv_clear_history:
                saveSearchHistory(1);
                break;
            case R.id.tv_search_cancel:
                // Clearing first means onBackPressed sees an empty box, so one tap leaves the page
                // instead of only clearing the text.
                et_search_search.getText().clear();
                onBackPressed();
                break;
        }
    }


    /* 匹配历史会话 */
    private void matchHistoryList(String key) {
        // 清空匹配历史
        matchHistoryList.clear();
        // An empty key leaves the results empty; the adapter is still notified so the shown list
        // clears.
        if (!TextUtils.isEmpty(key)) {
            // whichMatch is a bit set written onto each bean: 1 for the name, 2 for the remark. It
            // is reset to 0 first because the same beans are matched again on every change. For
            // example, key "li" found in both the name and the remark gives 3.
            for (HistoryBean historyBean : historyList) {
                // 初始化匹配方式
                historyBean.whichMatch = 0;
                // 匹配名称
                if (!TextUtils.isEmpty(historyBean.name) && historyBean.name.toLowerCase().contains(key)) {
                    historyBean.whichMatch = 1;
                }
                // 匹配备注
                if (!TextUtils.isEmpty(historyBean.ad_relation_remark) && historyBean.ad_relation_remark.toLowerCase().contains(key)) {
                    historyBean.whichMatch += 2;
                }
                if (historyBean.whichMatch > 0) {
                    matchHistoryList.add(historyBean);
                }
            }
        }
        historyAdater.notifyDataSetChanged();
    }

    /* 匹配好友、广告好友与群聊 */
    private void matchFriendsAndGroups(String key) {
        // 清空匹配
        matchFriendList.clear();
        // Scans friends, ad fans, applet fans and groups in that order and appends matches in the
        // same order. The bits are the same as in matchHistoryList: 1 for username, 2 for remark.
        if (!TextUtils.isEmpty(key)) {
            // 匹配微信好友
            for (FriendBean friendBean : wechatFriendList) {
                friendBean.whichMatch = 0;
                if (!TextUtils.isEmpty(friendBean.username) && friendBean.username.toLowerCase().contains(key)) {
                    friendBean.whichMatch = 1;
                }
                if (!TextUtils.isEmpty(friendBean.ad_relation_remark) && friendBean.ad_relation_remark.toLowerCase().contains(key)) {
                    friendBean.whichMatch += 2;
                }
                if (friendBean.whichMatch > 0) {
                    matchFriendList.add(friendBean);
                }
            }
            // 匹配普通广告
            for (FriendBean friendBean : fansList) {
                friendBean.whichMatch = 0;
                if (!TextUtils.isEmpty(friendBean.username) && friendBean.username.toLowerCase().contains(key)) {
                    friendBean.whichMatch = 1;
                }
                if (!TextUtils.isEmpty(friendBean.ad_relation_remark) && friendBean.ad_relation_remark.toLowerCase().contains(key)) {
                    friendBean.whichMatch += 2;
                }
                if (friendBean.whichMatch > 0) {
                    matchFriendList.add(friendBean);
                }
            }
            // 匹配小程序广告
            for (FriendBean friendBean : appletFansList) {
                friendBean.whichMatch = 0;
                if (!TextUtils.isEmpty(friendBean.username) && friendBean.username.toLowerCase().contains(key)) {
                    friendBean.whichMatch = 1;
                }
                if (!TextUtils.isEmpty(friendBean.ad_relation_remark) && friendBean.ad_relation_remark.toLowerCase().contains(key)) {
                    friendBean.whichMatch += 2;
                }
                if (friendBean.whichMatch > 0) {
                    matchFriendList.add(friendBean);
                }
            }
            // 匹配群聊列表
            for (FriendBean group : grouChatLsit) {
                group.whichMatch = 0;
                if (!TextUtils.isEmpty(group.username) && group.username.toLowerCase().contains(key)) {
                    group.whichMatch = 1;
                }
                if (!TextUtils.isEmpty(group.ad_relation_remark) && group.ad_relation_remark.toLowerCase().contains(key)) {
                    group.whichMatch += 2;
                }
                if (group.whichMatch > 0) {
                    matchFriendList.add(group);
                }
            }
        }
        friendAdapter.notifyDataSetChanged();
    }

    /* 匹配 会话管理-已回 */
    private void matchConn(String key) {
        // 清空匹配
        machReplyList.clear();
        if (!TextUtils.isEmpty(key)) {
            // Bits are 1 for friend name, 2 for remark, 4 for nick and 8 for the expand field. For
            // example, a key found in the nick and the remark gives 6.
            for (ConnectionListBean.ConnectionBean connectionBean : connectionBeen) {
                connectionBean.whichMatch = 0;
                // 匹配好友名称
                if (!TextUtils.isEmpty(connectionBean.ad_friend_name) && connectionBean.ad_friend_name.toLowerCase().contains(key)) {
                    connectionBean.whichMatch = 1;
                }
                // 匹配备注
                if (!TextUtils.isEmpty(connectionBean.ad_relation_remark) && connectionBean.ad_relation_remark.toLowerCase().contains(key)) {
                    connectionBean.whichMatch += 2;
                }
                // 匹配微信昵称
                if (!TextUtils.isEmpty(connectionBean.ad_wechat_nick) && connectionBean.ad_wechat_nick.toLowerCase().contains(key)) {
                    connectionBean.whichMatch += 4;
                }
                // 匹配扩展字段，为空时匹配工号
                if (TextUtils.isEmpty(connectionBean.ad_expand)) {
                    // The staff code stands in for bit 8 only when ad_expand is empty; a non-empty
                    // ad_expand is the only field checked for that bit, even when it does not
                    // match.
                    if (!TextUtils.isEmpty(connectionBean.ad_staff_code) && connectionBean.ad_staff_code.toLowerCase().contains(key)) {
                        connectionBean.whichMatch += 8;
                    }
                } else {
                    if (connectionBean.ad_expand.toLowerCase().contains(key)) {
                        connectionBean.whichMatch += 8;
                    }
                }
                if (connectionBean.whichMatch > 0) {
                    machReplyList.add(connectionBean);
                }
            }
        }
        sessionReplyAdapter.notifyDataSetChanged();
    }

    /* 匹配 会话管理-未回 */
    private void matchNoReply(String key) {
        // 清空匹配
        machUnReplyList.clear();
        if (!TextUtils.isEmpty(key)) {
            // Uses the same bits as matchConn, except that bit 8 falls back to departname instead
            // of the staff code when ad_expand is empty.
            for (NoReplyListBean.NoReplyBean noReplyBean : noReplyBeen) {
                noReplyBean.whichMatch = 0;
                // 匹配好友名称
                if (!TextUtils.isEmpty(noReplyBean.ad_friend_name) && noReplyBean.ad_friend_name.toLowerCase().contains(key)) {
                    noReplyBean.whichMatch = 1;
                }
                // 匹配备注
                if (!TextUtils.isEmpty(noReplyBean.ad_relation_remark) && noReplyBean.ad_relation_remark.toLowerCase().contains(key)) {
                    noReplyBean.whichMatch += 2;
                }
                // 匹配微信昵称
                if (!TextUtils.isEmpty(noReplyBean.ad_wechat_nick) && noReplyBean.ad_wechat_nick.toLowerCase().contains(key)) {
                    noReplyBean.whichMatch += 4;
                }
                // 匹配扩展字段，为空时匹配部门名称
                if (TextUtils.isEmpty(noReplyBean.ad_expand)) {
                    if (!TextUtils.isEmpty(noReplyBean.departname) && noReplyBean.departname.toLowerCase().contains(key)) {
                        noReplyBean.whichMatch += 8;
                    }
                } else {
                    if (noReplyBean.ad_expand.toLowerCase().contains(key)) {
                        noReplyBean.whichMatch += 8;
                    }
                }
                if (noReplyBean.whichMatch > 0) {
                    machUnReplyList.add(noReplyBean);
                }
            }
        }
        sessionUnReplyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // When the box holds text, back only clears it, which empties the results through the
        // watcher; a second back, with the box empty, leaves the page.
        if (!TextUtils.isEmpty(et_search_search.getText().toString())) {
            et_search_search.getText().clear();
            return;
        }
        super.onBackPressed();
    }

    /*
     * 输入框改变的监听
     */
    private class MTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimmed so surrounding spaces do not change the key; for example, " ab " matches as
            // "ab".
            String text = s.toString().trim();

            // The clear button and result list are hidden only when the key changes from non-empty
            // to empty, and shown when it changes from empty or null to anything else.
            if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(oldText)) {
                iv_search_clear.setVisibility(View.INVISIBLE);
                lv_search.setVisibility(View.INVISIBLE);
            } else {
                // Only the match key is cut to 20 characters; the box keeps the longer text, and
                // the toast appears again on each further change.
                if (text.length() >= 20) {
                    text = text.substring(0, 20);
                    ToastUtils.showShort(mContext, "输入字符过多");
                }
                if (TextUtils.isEmpty(oldText)) {
                    iv_search_clear.setVisibility(View.VISIBLE);
                    lv_search.setVisibility(View.VISIBLE);
                }
            }

            // Skips matching when the key is unchanged, for example after a trailing space or when
            // typing past 20 characters. oldText starts as null, so the first change always runs a
            // match, even with an empty key.
            if (Objects.equals(text, oldText))
                return;

            // The key is lowercased here and each matcher lowercases the fields, so matching
            // ignores case.
            switch (searchType) {
                case SESSION_LIST:
                    matchHistoryList(text.toLowerCase());
                    break;
                case FRIEND_LIST:
                case CHAT_GROUP_LIST:
                    matchFriendsAndGroups(text.toLowerCase());
                    break;
                case SESSION_MANAGER_REPLY:
                    matchConn(text.toLowerCase());
                    break;
                case SESSION_MANAGER_UNREPLY:
                    matchNoReply(text.toLowerCase());
                    break;
            }
            // Updated only after a match, so the early return above leaves it unchanged.
            oldText = text;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_search;
    }
}
