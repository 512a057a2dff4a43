/*
 * Search screen with three modes (contacts and message history, conversations, unanswered chats)
 * chosen by the launch extra. It binds to DataService, and once connected it loads only the source
 * lists that the current mode needs. Each change to the query runs the matching filter, which
 * refills one match list in place and refreshes the adapter that shows it. Tapping a result saves
 * the query to a per-mode search history kept as JSON in SharedPreferences, shown as tags, and
 * then opens ChatActivity for that contact.
 */
package com.dordevo.wechatc.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.adapter.SearchAdapter1;
import com.dordevo.wechatc.adapter.SearchAdapter2;
import com.dordevo.wechatc.adapter.SearchAdapter3;
import com.dordevo.wechatc.bean.ConnBaseBean;
import com.dordevo.wechatc.bean.ConnectionListBean;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.HistoryBean;
import com.dordevo.wechatc.bean.NoReplyListBean;
import com.dordevo.wechatc.service.DataService;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.tag.TagView;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Selects the adapter, hint texts, history preference key, the service lists to load and the
     * filter run on each keystroke, so all of these stay consistent for one screen.
     */
    private int searchType;//搜索类型：0消息和联系人搜索 1会话搜索 2未回搜索

    private SharedPreferences sp;

    private DataService mBinderService;
    private MServiceConnection mServiceConnection;

    private SearchAdapter1 adapter1;
    private SearchAdapter2 adapter2;
    private SearchAdapter3 adapter3;

    private ArrayList<FriendBean> friendList;
    private ArrayList<HistoryBean> historyList;
    private ArrayList<ConnectionListBean.ConnectionBean> connectionBeen;
    private ArrayList<NoReplyListBean.NoReplyBean> noReplyBeen;

    /**
     * Each match list is handed to its adapter once in init, so the filters clear and refill it in
     * place instead of replacing it; a new list object would leave the adapter showing stale rows.
     */
    private ArrayList<FriendBean> matchList1 = new ArrayList<>();
    private ArrayList<ConnectionListBean.ConnectionBean> matchList2 = new ArrayList<>();
    private ArrayList<NoReplyListBean.NoReplyBean> matchList3 = new ArrayList<>();

    /**
     * Most recent query first, at most 10 entries; a tag's id is its index in this list.
     */
    private List<String> searchHistoryList;

    private TextView tv_search_cancel, tv_search_tip;
    private ListView lv_search;
    private TagListView tlv_search_history;
    private ArrayList<Tag> mTags = new ArrayList<>();

    /**
     * Last trimmed query that was actually filtered; null until the first text change. It decides
     * whether to refilter and whether the result views must be shown or hidden.
     */
    private String oldText;

    public EditText et_search_search;
    private ImageView iv_search_clear;

    /**
     * The shared element name "edit_search" must equal the transition name set on the search field
     * in init, or the field will not animate between screens.
     */
    public static void launch(AppCompatActivity activity, View transitionView, int searchType){//过渡动画
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("searchType", searchType);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView, "edit_search");
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setStateBar(this);
        setContentView(R.layout.activity_search);

        sp = getSharedPreferences(getString(R.string.sharedPreferences), MODE_PRIVATE);

        et_search_search = (EditText) findViewById(R.id.et_search_search);
        iv_search_clear = (ImageView) findViewById(R.id.iv_search_clear);
        tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
        tv_search_tip = (TextView) findViewById(R.id.tv_search_tip);
        tlv_search_history = (TagListView) findViewById(R.id.tlv_search_history);
        lv_search = (ListView) findViewById(R.id.lv_search);

        // A missing extra falls back to 0, the contacts and messages mode.
        searchType = getIntent().getIntExtra("searchType", 0);
        init();
    }

    private void init(){
        ViewCompat.setTransitionName(et_search_search, "edit_search");

        //与后台通信
        Intent intent = new Intent(this, DataService.class);
        mServiceConnection = new MServiceConnection();
        // The connection is also registered in a shared collection and is removed from it again in
        // onDestroy before unbinding.
        ObjectsUtils.serviceConnections.add(mServiceConnection);
        // BIND_AUTO_CREATE starts the service if needed; the data lists are only filled later,
        // asynchronously, in onServiceConnected.
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);

        iv_search_clear.setOnClickListener(this);
        tv_search_cancel.setOnClickListener(this);
        findViewById(R.id.tv_clear_history).setOnClickListener(this);
        et_search_search.addTextChangedListener(new MTextWatcher());

        initSearchHistory();

        // A type outside 0 to 2 sets no adapter, hint or tip.
        switch (searchType){
            case 0:
                adapter1 = new SearchAdapter1(this, matchList1);
                lv_search.setAdapter(adapter1);
                et_search_search.setHint("搜索消息和联系人");
                tv_search_tip.setText("可根据昵称和备注进行搜索");
                break;
            case 1:
                adapter2 = new SearchAdapter2(this, matchList2);
                lv_search.setAdapter(adapter2);
                et_search_search.setHint("搜索会话");
                tv_search_tip.setText("可根据昵称、备注、工号和机号进行搜索");
                break;
            case 2:
                adapter3 = new SearchAdapter3(this, matchList3);
                lv_search.setAdapter(adapter3);
                et_search_search.setHint("搜索未回");
                tv_search_tip.setText("可根据昵称、备注、工号和机号进行搜索");
                break;
        }

        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, ChatActivity.class);
                // The position indexes the match list of the current mode, because that list is
                // what the list view's adapter shows.
                if (searchType == 0){
                    FriendBean bean = matchList1.get(position);
                    // The remark, when present, is used as the chat title in place of the user
                    // name.
                    if (TextUtils.isEmpty(bean.ad_relation_remark))
                        intent.putExtra("name", bean.username);
                    else
                        intent.putExtra("name", bean.ad_relation_remark);
                    intent.putExtra("fullId", bean.id);
                    intent.putExtra("icon", bean.filePath);
                }else{
                    // Conversation and unanswered entries share the ConnBaseBean fields read
                    // below, so one branch builds the intent for both.
                    ConnBaseBean bean;
                    if (searchType == 1)
                        bean = matchList2.get(position);
                    else
                        bean = matchList3.get(position);

                    if (TextUtils.isEmpty(bean.ad_relation_remark))
                        intent.putExtra("name", bean.ad_friend_name);
                    else
                        intent.putExtra("name", bean.ad_relation_remark);
                    intent.putExtra("fullId", bean.fullId);
                    intent.putExtra("icon", bean.filePath);
                    intent.putExtra("checkPrivate", false);
                }
                // The current field text is stored as history before the chat opens, so returning
                // to search shows it as the newest tag.
                saveSearchHistory(0);
                startActivity(intent);
            }
        });
    }

    private void initSearchHistory(){
        // Types 1 and 2 share one history key, so conversation and unanswered searches see the
        // same history; any other type leaves an empty list.
        String array = "[]";
        switch (searchType){
            case 0:
                array = sp.getString("searchHistory1", "[]");
                break;
            case 1:
            case 2:
                array = sp.getString("searchHistory2", "[]");
                break;
        }
        // Gson with the raw ArrayList class turns the stored JSON string array back into strings,
        // since only List<String> values are ever written under these keys.
        searchHistoryList = Utils.gson.fromJson(array, ArrayList.class);
        mTags.clear();
        for(int i = 0; i < searchHistoryList.size(); ++i){
            Tag tag = new Tag();
            // The id is the tag's index, which the click handler uses to read the query back from
            // searchHistoryList; tags are rebuilt after every save so indices stay aligned.
            tag.setId(i);
            tag.setTitle(searchHistoryList.get(i));
            mTags.add(tag);
        }

        tlv_search_history.setTagViewBackgroundRes(R.drawable.tag_bg_label);
        tlv_search_history.setTagRes(R.layout.tag_search);
        tlv_search_history.setTags(mTags, false);
        tlv_search_history.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public  void onTagClick(TagView tagView, Tag tag){
                // Setting the text fires MTextWatcher, so picking a tag reruns the search; the
                // cursor is moved to the end.
                String text = searchHistoryList.get(tag.getId());
                et_search_search.setText(text);
                et_search_search.setSelection(text.length());
            }
        });
    }

    /**
     * Saving moves an existing query to the front, or trims a full list to 9 before inserting, so
     * the list stays at 10. Example: with 10 entries and a new query "abc", subList(0, 9) keeps
     * the 9 newest and "abc" becomes entry 0, giving 10; a repeated query is removed and
     * reinserted, so the size does not change.
     */
    private void saveSearchHistory(int whichHistory){//0 save, 1 clear
        if (whichHistory == 0) {
            String search = et_search_search.getText().toString();

            if (searchHistoryList.contains(search))
                searchHistoryList.remove(search);
            else if (searchHistoryList.size() >= 10)
                searchHistoryList = searchHistoryList.subList(0, 9);

            Utils.LogE("testssc", search);
            searchHistoryList.add(0, search);
        }else
            searchHistoryList.clear();

        // The list is written back as JSON under the same key initSearchHistory reads for this
        // mode.
        switch (searchType){
            case 0:
                sp.edit().putString("searchHistory1", Utils.gson.toJson(searchHistoryList)).apply();
                break;
            case 1:
            case 2:
                sp.edit().putString("searchHistory2", Utils.gson.toJson(searchHistoryList)).apply();
                break;
        }

        // Reloading from the preferences replaces searchHistoryList with a fresh list and rebuilds
        // the tags with matching indices.
        initSearchHistory();
    }

    @Override
    protected void onDestroy() {
        // Emptying the field fires the watcher, which hides the results and clears the match list
        // for the current mode.
        if (et_search_search.length() > 0)
            et_search_search.setText("");

        // Unregisters the connection from the shared collection before unbinding, reversing the
        // steps taken in init.
        if (mServiceConnection != null){
            ObjectsUtils.serviceConnections.remove(mServiceConnection);
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_search_clear://点击清空
                et_search_search.setText("");
                break;
            case R.id.tv_clear_history:
                saveSearchHistory(1);
                break;
            case R.id.tv_search_cancel:
                // The text is cleared first so that onBackPressed finds an empty field and closes
                // the screen rather than just clearing it.
                et_search_search.getText().clear();
                onBackPressed();
                break;
        }
    }

    private class MTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Trimming makes a query of only spaces count as empty, and leading or trailing spaces
            // do not change the match.
            String text = sequence.toString().trim();

            // Only a change from a non-empty query to an empty one hides the clear button and the
            // results.
            if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(oldText)) {
                iv_search_clear.setVisibility(View.INVISIBLE);
                lv_search.setVisibility(View.INVISIBLE);
            }else{
                // The query used for matching is capped at 20 characters while the field keeps the
                // full text. Example: 25 typed characters filter on the first 20, and the toast
                // appears on every change while the trimmed text has 20 or more characters,
                // including exactly 20.
                if (text.length() >= 20) {
                    text = text.substring(0, 20);
                    Toast.makeText(SearchActivity.this, "输入字符过多", Toast.LENGTH_SHORT).show();
                }

                // The first non-empty query after an empty one makes the clear button and the
                // results visible again.
                if (TextUtils.isEmpty(oldText)) {
                    iv_search_clear.setVisibility(View.VISIBLE);
                    lv_search.setVisibility( View.VISIBLE);
                }
            }

            // Objects.equals copes with the initial null oldText; an edit that leaves the trimmed
            // text unchanged, such as an added trailing space, does not refilter.
            if (!Objects.equals(text, oldText)) {
                switch (searchType) {
                    case 0:
                        // The fields are lowercased as well when compared, so matching ignores
                        // case.
                        matchHistoryAndFriend(text.toLowerCase());
                        break;
                    case 1:
                        matchConn(text.toLowerCase());
                        break;
                    case 2:
                        matchNoReply(text.toLowerCase());
                        break;
                }
                oldText = text;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Flags which fields matched: 1 for the name, 2 for the remark, 3 for both. Friends are
     * checked first, then history entries whose id is not already in matchList1 are added as
     * FriendBean copies so one adapter can show both. Example: query "li" against a friend named
     * "Lily" with no remark gives 1; a history entry with that friend's id is skipped.
     */
    private void matchHistoryAndFriend(String match){
        matchList1.clear();
        // An empty query leaves the list empty, so the adapter shows nothing.
        if (!TextUtils.isEmpty(match)){
            for (FriendBean bean1 : friendList){
                // whichMatch is stored on the beans shared with the service, so it is reset before
                // each query to drop the previous result.
                bean1.whichMatch = 0;
                if (!TextUtils.isEmpty(bean1.username))
                    if (bean1.username.toLowerCase().contains(match))
                        bean1.whichMatch = 1;

                if (!TextUtils.isEmpty(bean1.ad_relation_remark))
                    if (bean1.ad_relation_remark.toLowerCase().contains(match))
                        bean1.whichMatch += 2;

                if (bean1.whichMatch > 0)
                    matchList1.add(bean1);
            }

            for (HistoryBean bean2 : historyList){
                bean2.whichMatch = 0;
                if (!TextUtils.isEmpty(bean2.name))
                    if (bean2.name.toLowerCase().contains(match))
                        bean2.whichMatch = 1;

                if (!TextUtils.isEmpty(bean2.ad_relation_remark))
                    if (bean2.ad_relation_remark.toLowerCase().contains(match))
                        bean2.whichMatch +=2;

                if (bean2.whichMatch > 0){
                    boolean is_good = true;
                    // The linear scan also covers history copies added earlier in this loop, so
                    // repeated history ids appear only once.
                    for (FriendBean val : matchList1) {
                        if (TextUtils.equals(val.id, bean2.id)) {
                            is_good = false;
                            break;
                        }
                    }
                    if (is_good){
                        FriendBean good = new FriendBean();
                        good.username = bean2.name;
                        good.ad_relation_remark = bean2.ad_relation_remark;
                        good.whichMatch = bean2.whichMatch;
                        good.avatar = bean2.avatar;
                        good.filePath = bean2.filePath;
                        good.id = bean2.id;
                        matchList1.add(good);
                    }
                }
            }
        }
        adapter1.notifyDataSetChanged();
    }

    /**
     * Adds 1 for friend name, 2 for remark, 4 for WeChat nickname and 8 for the extra field.
     * Example: name "Anna" and nickname "anna01" with query "ann" give 1 + 4 = 5.
     */
    private void matchConn(String match){
        matchList2.clear();
        if (!TextUtils.isEmpty(match)){
            for (ConnectionListBean.ConnectionBean bean : connectionBeen){
                bean.whichMatch = 0;
                if (bean.ad_friend_name.toLowerCase().contains(match))
                    bean.whichMatch = 1;
                if (bean.ad_relation_remark.toLowerCase().contains(match))
                    bean.whichMatch +=2;
                if (bean.ad_wechat_nick.toLowerCase().contains(match))
                    bean.whichMatch +=4;
                // A non-empty ad_expand is searched in place of the staff code; either match adds
                // the same 8.
                if (TextUtils.isEmpty(bean.ad_expand)) {
                    if (!TextUtils.isEmpty(bean.ad_staff_code))
                        if (bean.ad_staff_code.toLowerCase().contains(match))
                            bean.whichMatch += 8;
                } else if (bean.ad_expand.toLowerCase().contains(match))
                    bean.whichMatch += 8;

                if (bean.whichMatch > 0)
                    matchList2.add(bean);
            }
        }
        adapter2.notifyDataSetChanged();
    }

    /**
     * Same scoring as matchConn, except the department name is the fallback when ad_expand is
     * empty.
     */
    private void matchNoReply(String match){
        matchList3.clear();
        if (!TextUtils.isEmpty(match)){
            for (NoReplyListBean.NoReplyBean bean : noReplyBeen){
                bean.whichMatch = 0;
                if (bean.ad_friend_name.toLowerCase().contains(match))
                    bean.whichMatch = 1;
                if (bean.ad_relation_remark.toLowerCase().contains(match))
                    bean.whichMatch +=2;
                if (bean.ad_wechat_nick.toLowerCase().contains(match))
                    bean.whichMatch +=4;
                if (TextUtils.isEmpty(bean.ad_expand)) {
                    if (!TextUtils.isEmpty(bean.departname))
                        if (bean.departname.toLowerCase().contains(match))
                            bean.whichMatch += 8;
                } else if (bean.ad_expand.toLowerCase().contains(match))
                    bean.whichMatch += 8;

                if (bean.whichMatch > 0)
                    matchList3.add(bean);
            }
        }
        adapter3.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back first clears a non-empty query; only a second press with an empty field leaves the
        // screen.
        if (!TextUtils.isEmpty(et_search_search.getText().toString()))
            et_search_search.getText().clear();
        else
            super.onBackPressed();
    }

    private class MServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the binder returned by DataService to be its MBinder.
            DataService.MBinder binder = (DataService.MBinder) service;
            mBinderService = binder.getService();

            // Only the lists for the current mode are fetched; the others stay null and are never
            // read in this mode.
            switch (searchType){
                case 0:
                    friendList = mBinderService.getFriend(0);
                    historyList = mBinderService.getHistory();
                    break;
                case 1:
                    connectionBeen = mBinderService.getConnectionList();
                    break;
                case 2:
                    noReplyBeen = mBinderService.getNoReplyList();
                    break;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Utils.LogE("BindDismiss");
        }
    }
}
