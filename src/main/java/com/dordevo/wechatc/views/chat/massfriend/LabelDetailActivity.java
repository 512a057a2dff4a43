/*
 * Shows the entries of one mass-send record along with a horizontal strip of label names; launch
 * supplies both the record index and the labels. loadData decodes and parses the record's
 * adFriendJson into mSourceDatas on a worker thread. search filters mSourceDatas into mDatas, the
 * list shown by LabelDetailAdapter. The label strip is a second RecyclerView, backed by the inner
 * LabelAdapter over labelDatas, which nothing changes after initParams. Both adapters are created
 * in initData, and search and the load callback rely on the adapter field set there.
 */
package com.dordevo.wechatc.views.chat.massfriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.LRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LRecyclerViewAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.tag.TagListView;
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

public class LabelDetailActivity extends BaseActivity1 implements View.OnClickListener {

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
    private LabelDetailAdapter adater;

    //位置
    private int position;
    //数据源
    private List<MassContactsModel> mDatas = new ArrayList<>();
    //原始数据
    private List<MassContactsModel> mSourceDatas = new ArrayList<>();
    /**
     * Label names from the "labels" extra, shown in the horizontal strip.
     */
    private List<String> labelDatas = new ArrayList<>();

    //Adapter相关
    private LRecyclerViewAdapter mLrvAdapter;
    private TagListView<String> mTlvContent;
    private LabelAdapter labelAdapter;
    private RecyclerView mRvContentLable;

    @Override
    protected void initParams() {
        // When the extras are missing, position keeps its default of 0. getStringArrayList returns
        // null for an absent key, and that case is handled below.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                position = bundle.getInt("position");
                labelDatas = bundle.getStringArrayList("labels");
            }
        }
        // mSourceDatas is still its empty initial list, so mDatas starts empty until loadData
        // fills it.
        if (mSourceDatas == null) {
            mSourceDatas = new ArrayList<>();
        }
        mDatas.addAll(mSourceDatas);
        // A null label list is replaced so that LabelAdapter receives a list rather than null.
        if (labelDatas == null) {
            labelDatas = new ArrayList<>();
        }
    }

    @Override
    protected void initView() {
        mIvClear = (ImageView) findViewById(R.id.iv_clear);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLrvContent = (LRecyclerView) findViewById(R.id.lrv_content);
        mLoadingView = (LoadingLayout) findViewById(R.id.loading_view);
        mTlvContent = (TagListView<String>) findViewById(R.id.tlv_content);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mEtSearch.setFocusable(true);
        mEtSearch.setFocusableInTouchMode(true);
        mEtSearch.requestFocus();
        mEtSearch.setHint("请输入机号、客户昵称搜索");
        mRvContentLable = (RecyclerView) findViewById(R.id.rv_content_label);
    }

    @Override
    protected void initListener() {
        mIvClear.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mEtSearch.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only for non-empty text. The lowercased key feeds both
                // search and the adapter highlight, which compare lowercased values.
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
        // Nothing loads unless the record list exists and position indexes into it.
        if (MassRecordManager.massRecords != null && MassRecordManager.massRecords.size() > position) {
            //加载
            mLoadingView.loadStart();
            // Decoding and parsing run on a worker thread; the list update, adapter refresh and
            // loading state go back to the UI thread.
            ThreadUtils.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    // If decoding fails, desJsonString stays null and Gson returns null. The check
                    // on the UI thread then falls back to an empty list.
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
                            // The whole parsed list replaces mDatas. This refresh keeps whatever
                            // search key the adapter last stored.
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
        // The key is matched against fWenober, fName, nick and adWechatNick, but a row shows only
        // fWenober and one of nick, adWechatNick or fName. So a row can match on a field it does
        // not display and get no highlight. Example: key "li" keeps a model with fName "Lily"
        // whose displayed nick is "Bob". No color appears unless fWenober also contains "li".
        if (!TextUtils.isEmpty(key)) {
            mDatas.clear();
            for (MassContactsModel model : mSourceDatas) {
                if (model.fWenober.toLowerCase().contains(key) || model.fName.toLowerCase().contains(key) || model.nick.toLowerCase().contains(key) || model.adWechatNick.toLowerCase().contains(key)) {
                    mDatas.add(model);
                }
            }
        } else {
            mDatas.clear();
            mDatas.addAll(mSourceDatas);
        }
        // The key goes to the adapter for highlighting. An empty key disables it.
        adater.refresh(mDatas, key);
    }

    @Override
    protected void initData() {
        // mDatas is the single instance shared with LabelDetailAdapter and refilled by search and
        // loadData.
        mLrvAdapter = new LRecyclerViewAdapter(adater = new LabelDetailAdapter(mContext, mDatas));
        mLrvContent.setAdapter(mLrvAdapter);
        mLrvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        //禁止下拉刷新
        mLrvContent.setPullRefreshEnabled(false);
        //允许加载更多
        mLrvContent.setLoadMoreEnabled(true);

        // The label strip scrolls horizontally, separate from the vertical result list.
        mRvContentLable.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRvContentLable.setAdapter(labelAdapter = new LabelAdapter(mContext, labelDatas));
    }

    /**
     * 打开
     */
    public static void launch(Context context, int position, ArrayList<String> labels) {
        // Writes the "position" and "labels" extras that initParams reads. A null labels list
        // arrives as null and is replaced there.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putStringArrayList("labels", labels);
        Intent intent = new Intent(context, LabelDetailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_label_detail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Empty text fires the watcher, which hides this icon and shows the full list
                // again.
                mEtSearch.setText("");
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Shows each label string in its own item view of the horizontal strip.
     */
    class LabelAdapter extends BaseRecyclerAdapter<String> {
        public LabelAdapter(Context mContext, List<String> mDatas) {
            super(mContext, mDatas);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_mass_friend_label_detail;
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, String item) {
            TextView tv_name = (TextView) holder.getView(R.id.tv_name);
            tv_name.setText(item);
        }
    }
}
