/*
 * Shows the friend entries of one mass-send record, chosen by the index passed through launch, in
 * a list the user can search. loadData URL-decodes that record's adFriendJson on a worker thread
 * and parses it into MassContactsModel objects, which it keeps in mSourceDatas. mDatas is the
 * filtered list handed to FriendDetailAdater. Each edit of the search box lowercases the text and
 * calls search, which rebuilds mDatas from mSourceDatas and gives the key to the adapter for
 * highlighting. The adapter field is created in initData, and both search and the load callback
 * use it.
 */
package com.dordevo.wechatc.views.chat.massfriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dordevo.lrecyclerview.recyclerview.LRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LRecyclerViewAdapter;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.views.chat.massfriend.model.MassContactsModel;
import com.dordevo.wechatc.views.chat.massfriend.model.MassRecordManager;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class FriendDetailActivity extends BaseActivity1 implements View.OnClickListener {

    //清空
    private ImageView mIvClear;
    //返回
    private ImageView mIvBack;
    //内容
    private LRecyclerView mLrvContent;
    //加载中
    private LoadingLayout mLoadingView;
    //搜索
    private EditText mEtSearch;
    //列表适配器
    private FriendDetailAdater adater;

    //位置
    private int position;
    //数据源
    private List<MassContactsModel> mDatas = new ArrayList<>();
    //原始数据
    private List<MassContactsModel> mSourceDatas = new ArrayList<>();

    //Adapter相关
    private LRecyclerViewAdapter mLrvAdapter;

    /**
     * Reads the record index from the extras. When there is no bundle, or no "position" key,
     * position stays 0 and the first record is used.
     */
    @Override
    protected void initParams() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                position = bundle.getInt("position");
            }
        }
        if (mSourceDatas == null) {
            mSourceDatas = new ArrayList<>();
        }
        // mSourceDatas still holds its empty initial list here, so mDatas starts empty until
        // loadData fills it.
        mDatas.addAll(mSourceDatas);
    }

    @Override
    protected void initView() {
        mIvClear = (ImageView) findViewById(R.id.iv_clear);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLrvContent = (LRecyclerView) findViewById(R.id.lrv_content);
        mLoadingView = (LoadingLayout) findViewById(R.id.loading_view);

        mEtSearch = (EditText) findViewById(R.id.et_search);
        mEtSearch.setFocusable(true);
        mEtSearch.setFocusableInTouchMode(true);
        mEtSearch.requestFocus();
        mEtSearch.setHint("请输入机号、客户昵称搜索");
    }

    @Override
    protected void initData() {
        // The mDatas instance given to the adapter here is the same one that search and loadData
        // later clear and refill before calling refresh.
        mLrvAdapter = new LRecyclerViewAdapter(adater = new FriendDetailAdater(mContext, mDatas));
        mLrvContent.setAdapter(mLrvAdapter);
        mLrvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        //禁止下拉刷新
        mLrvContent.setPullRefreshEnabled(false);
        //允许加载更多
        mLrvContent.setLoadMoreEnabled(true);
        //设置没有更多数据
        mLrvContent.setNoMore(true);
    }

    @Override
    protected void initListener() {
        mIvClear.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        // The clear icon shows only while the text is non-empty. The key is lowercased because
        // search and the adapter highlight both compare it against lowercased field values.
        // Example: typing "Tom" calls search("tom"), which matches an fName of "Atom".
        mEtSearch.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        mIvClear.setVisibility(View.VISIBLE);
                    } else {
                        mIvClear.setVisibility(View.GONE);
                    }
                } else {
                    mIvClear.setVisibility(View.GONE);
                }
                String key = s == null ? "" : s.toString().toLowerCase();
                search(key);
            }
        });
    }

    @Override
    protected void loadData(boolean isFirst) {
        // Loading happens only when the static record list exists and position indexes into it.
        // Otherwise the loading view never starts and the list stays empty.
        if (MassRecordManager.massRecords != null && MassRecordManager.massRecords.size() > position) {
            //加载
            mLoadingView.loadStart();
            // URL-decoding and JSON parsing run off the UI thread; only the list update and
            // adapter refresh go back to it.
            ThreadUtils.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    // If decoding throws, desJsonString stays null. Gson returns null for null
                    // input, and the null check on the UI thread turns that into an empty list.
                    String desJsonString = null;
                    try {
                        //解码
                        desJsonString = URLDecoder.decode(MassRecordManager.massRecords.get(position).adFriendJson, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final List<MassContactsModel> models = GsonUtils.gson.fromJson(desJsonString, new TypeToken<List<MassContactsModel>>() {
                    }.getType());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //解析赋值
                            mSourceDatas = models;
                            if (mSourceDatas == null) {
                                mSourceDatas = new ArrayList<>();
                            }
                            // The full parsed list replaces mDatas. The one-argument refresh
                            // leaves the adapter's stored search key as it was.
                            mDatas.clear();
                            mDatas.addAll(mSourceDatas);
                            //加载数据
                            adater.refresh(mDatas);
                            //加载完成
                            mLoadingView.loadCompleted();
                        }
                    });
                }
            });
        }
    }

    //按关键字过滤
    private void search(String key) {
        // A non-empty key keeps the entries whose fName or adWechatNick contains it. The match is
        // case-insensitive because the key arrives lowercased. An empty key restores every entry
        // from mSourceDatas.
        if (!TextUtils.isEmpty(key)) {
            mDatas.clear();
            for (MassContactsModel model : mSourceDatas) {
                if (model.fName.toLowerCase().contains(key) || model.adWechatNick.toLowerCase().contains(key)) {
                    mDatas.add(model);
                }
            }
        } else {
            mDatas.clear();
            mDatas.addAll(mSourceDatas);
        }
        // Passing the key lets the adapter color the match. An empty key turns highlighting off.
        adater.refresh(mDatas, key);
    }

    /**
     * 打开
     */
    public static void launch(Context context, int position) {
        // Writes the "position" extra that initParams reads back, so both places must use the same
        // key.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        Intent intent = new Intent(context, FriendDetailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_friend_detail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Setting empty text fires the text watcher, which hides this icon and restores
                // the full list through search.
                mEtSearch.setText("");
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
