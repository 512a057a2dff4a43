/*
 * Lets the user pick machines from a list fetched by ApiManager.getMachineList, filter that list
 * by search text, and choose labels in a side drawer hosted by CustomLabelFragment. On "next", the
 * chosen machines and labels are packed into a MassFriendTaskModel and MassFriendContentActivity
 * is launched. mSourceDatas holds the full fetched list, mDatas the filtered rows the list adapter
 * shows, mSelectedDatas the chosen machines, and mSelectedTags the confirmed labels. initListener
 * uses adapter and labelAdatper, which initData creates, so initData has to run first.
 */
package com.dordevo.wechatc.views.chat.massfriend;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.lrecyclerview.interfaces.OnItemClickListener;
import com.dordevo.lrecyclerview.recyclerview.LRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LRecyclerViewAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.base.BaseFragment;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.StringUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.chat.massfriend.model.MachineModel;
import com.dordevo.wechatc.views.chat.massfriend.model.MassSubmitFriendModel;
import com.dordevo.wechatc.views.chat.massfriend.service.MassFriendTaskModel;
import com.dordevo.wechatc.views.common.label.CustomLabelFragment;
import com.dordevo.wechatc.views.common.label.LabelEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A hosting Activity that implements Callback is told when the machine list starts and finishes
 * loading.
 */
public class MassFriendLabelFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mIvClear;
    private TextView mTvNext;
    private DrawerLayout mDrawerLayout;
    private View mFilterView;
    private View menuView;
    private View mHintLayout;
    private AppCompatCheckBox mCbView;
    private LRecyclerView mLrvContent;
    private EditText mEtSearch;
    private View mLabelLayout;
    private RecyclerView mRvContent;
    private TextView mTvClear;
    /**
     * Full list from the server. It is replaced wholesale when the list arrives, and search always
     * filters from it.
     */
    private List<MachineModel> mSourceDatas = new ArrayList<>();

    private FriendLabelAdatper adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Visible, filtered rows. This list is given to FriendLabelAdatper when it is created and
     * passed back on each refresh, and click positions index into it.
     */
    private List<MachineModel> mDatas = new ArrayList<>();
    /**
     * Chosen machines, gathered across searches. A machine hidden by the current filter stays
     * selected here.
     */
    private List<MachineModel> mSelectedDatas = new ArrayList<>();
    private LabelAdapter labelAdatper;
    /**
     * Set only by MDrawerListener's open and close callbacks, not by toggleMenu, so it lags behind
     * a drawer that is still animating.
     */
    private boolean isOpenedLableMenu;
    private List<Tag<LabelEntity>> mSelectedTags = new ArrayList<>();
    /**
     * Set by the confirm callback just before the drawer closes, so onDrawerStateChanged skips
     * labelFragment.cancel() for that close.
     */
    private boolean isClickEnsrue;
    private CustomLabelFragment labelFragment;
    private MassFriendTaskModel taskModel;
    private Callback callback;
    private ApiManager.RequestCallBack requestCallBack;


    public boolean isOpenedLableMenu() {
        return isOpenedLableMenu;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement Callback, callback stays null and the load start and end
        // notices are skipped.
        if (context instanceof Callback)
            callback = (Callback) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callback = null;
    }

    @Override
    public int contentRes() {
        return R.layout.fragment_layout_mass_friend_label;
    }

    @Override
    protected void initParams() {
        taskModel = new MassFriendTaskModel();
        // Created here because verifyData writes the label and type fields into this object.
        taskModel.submitModel = new MassSubmitFriendModel();
    }

    @Override
    protected void initView() {
        mIvClear = (ImageView) contentView.findViewById(R.id.iv_clear);
        mTvNext = (TextView) contentView.findViewById(R.id.tv_next);
        mDrawerLayout = (DrawerLayout) contentView.findViewById(R.id.drawer_layout);
        // Locked closed so a swipe cannot open the drawer. openDrawer and closeDrawer in
        // toggleMenu still work under this lock mode.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); // 设置抽屉锁定关闭
        mFilterView = contentView.findViewById(R.id.filter_view);
        menuView = contentView.findViewById(R.id.menu_layout);
        mHintLayout = contentView.findViewById(R.id.hint_layout);
        mCbView = (AppCompatCheckBox) contentView.findViewById(R.id.cb_view);
        // 设置recyclerview
        mLrvContent = (LRecyclerView) contentView.findViewById(R.id.lrv_content);
        mLrvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mEtSearch = (EditText) contentView.findViewById(R.id.et_search);

        mLabelLayout = contentView.findViewById(R.id.label_layout);
        mRvContent = (RecyclerView) contentView.findViewById(R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mTvClear = (TextView) contentView.findViewById(R.id.tv_clear);

        //初始化标签选中页面
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        labelFragment = new CustomLabelFragment();
        transaction.replace(R.id.menu_layout, labelFragment);
        transaction.commit();
        labelFragment.setLabelCallback(new CustomLabelFragment.LabelCallback() {
            @Override
            public void onEnsrue() {

                // The flag must be set before toggleMenu closes the drawer, because the close
                // fires onDrawerStateChanged while isOpenedLableMenu is still true.
                isClickEnsrue = true;
                toggleMenu();
                // 获取选中的标签
                mSelectedTags = labelFragment.getSelectedTags();
                // The horizontal strip shows the confirmed tags, and the clear button appears only
                // when at least one tag exists.
                labelAdatper.refresh(mSelectedTags);

                if (mSelectedTags == null || mSelectedTags.isEmpty()) {
                    mTvClear.setVisibility(View.GONE);
                } else {
                    mTvClear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter = new FriendLabelAdatper(mContext, mDatas));
        mLrvContent.setAdapter(lRecyclerViewAdapter);
        // Load-more is switched on, but setNoMore(true) is called once the list arrives because
        // the whole list comes in a single response.
        mLrvContent.setLoadMoreEnabled(true);
        mLrvContent.setPullRefreshEnabled(false); // 不需要刷新
        mEtSearch.setHint("请输入运营号、机号搜索");
        mEtSearch.setFocusable(true);
        mEtSearch.setFocusableInTouchMode(true);
        mEtSearch.requestFocus();

        labelAdatper = new LabelAdapter(mContext, mSelectedTags);
        mRvContent.setAdapter(labelAdatper);
    }

    @Override
    protected void initListener() {
        mIvClear.setOnClickListener(this);
        mTvClear.setOnClickListener(this);
        mTvNext.setOnClickListener(this);

        mDrawerLayout.addDrawerListener(new MDrawerListener());
        mFilterView.setOnClickListener(this);
        mHintLayout.setOnClickListener(this);
        mEtSearch.setOnClickListener(this);
        // Tapping a row flips that model's isSelected, redraws only that row, updates the
        // selection cache, then recomputes the select-all box.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                LogUtils.et(TAG, "position=" + position);
                MachineModel model = mDatas.get(position);
                model.isSelected = !model.isSelected;
                adapter.notifyItemChanged(position);

                cacheSelectedData(model);

                updateSelectAll();
            }
        });

        labelAdatper.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores taps whose position lies beyond the current tag list.
                if (position < mSelectedTags.size()) {

                    // The tag is removed through the label fragment. The strip is then redrawn
                    // from mSelectedTags, and the clear button is hidden once that list reads
                    // empty.
                    labelFragment.unSelectedWithPosition(position);

                    if (mSelectedTags.isEmpty()) {
                        mTvClear.setVisibility(View.GONE);
                    }
                    labelAdatper.refresh(mSelectedTags);
                }
            }
        });

        mEtSearch.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear icon is visible only while there is text.
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.GONE);
                }

                // The key is lowercased, and search lowercases both fields too, so matching
                // ignores case; for example "AB" matches a nick "xabc".
                search(s == null ? "" : s.toString().toLowerCase());
            }
        });
    }

    /**
     * An empty key restores every source row. Otherwise a row is kept when adWechatNober or
     * adWechatNick contains the key as a substring.
     */
    private void search(String key) {
        if (!TextUtils.isEmpty(key)) {
            mDatas.clear();
            for (MachineModel model : mSourceDatas) {
                if (model.adWechatNober.toLowerCase().contains(key) || model.adWechatNick.toLowerCase().contains(key)) {
                    mDatas.add(model);
                }
            }
        } else {
            mDatas.clear();
            mDatas.addAll(mSourceDatas);
        }

        // Passes the key so bindData can highlight it in both text fields.
        adapter.refresh(mDatas, key);
        updateSelectAll();
    }

    /**
     * The box is checked only when every visible row is selected. With no visible rows the loop
     * never runs, so the box ends up checked.
     */
    private void updateSelectAll() {
        boolean isChecked = true;
        // 确定全选的哪个状态
        for (MachineModel friendModel : mDatas) {

            if (!friendModel.isSelected) {
                isChecked = false;
                break;
            }
        }

        mCbView.setChecked(isChecked);
    }

    /**
     * A selected model is added only if it is not already present, which prevents duplicates. A
     * deselected model is removed, and removing a model that is absent leaves the list unchanged.
     */
    private void cacheSelectedData(MachineModel model) {
        if (model.isSelected && !mSelectedDatas.contains(model)) {
            mSelectedDatas.add(model);
        } else if (!model.isSelected) {
            mSelectedDatas.remove(model);
        }
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData(boolean isNeedLayzy) {
        // The host is told before the request so it can show progress, and it is told again when
        // the list callback finishes.
        if (callback != null)
            callback.lableLoadStart();
        ApiManager.getMachineList(null, null, requestCallBack = new ApiManager.RequestCallBack() {
            @Override
            public void onGetMachineList(List<MachineModel> datas, String errMsg) {
                // mDatas is not cleared first, so it is filled by appending the fetched rows.
                mSourceDatas = datas;
                mDatas.addAll(mSourceDatas);
                adapter.refresh(mDatas);
                mLrvContent.setNoMore(true);

                if (callback != null)
                    callback.lableLoadEnd();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Clearing the text fires the text listener, which hides the icon and reruns
                // search with an empty key, so every row shows again.
                mEtSearch.setText("");
                break;
            case R.id.tv_clear:

                // Clears the local tags and resets the label fragment, so the drawer opens with
                // nothing chosen next time.
                mSelectedTags.clear();
                labelAdatper.refresh(mSelectedTags);
                labelFragment.reset();
                mTvClear.setVisibility(View.GONE);
                break;
            case R.id.tv_next:
                // The activity is launched only after verifyData has filled taskModel.
                if (verifyData())
                    MassFriendContentActivity.launch(mActivity, taskModel);
                break;
            case R.id.filter_view:
                toggleMenu();
                break;
            case R.id.hint_layout:
                // The hint row works as select-all. It flips the box, then applies the new state
                // to every visible row and the cache; rows hidden by the filter keep their state.
                mCbView.setChecked(!mCbView.isChecked());
                for (MachineModel friendLabelModel : mDatas) {
                    friendLabelModel.isSelected = mCbView.isChecked();
                    cacheSelectedData(friendLabelModel);
                }
                // The one-argument refresh keeps the search key stored earlier, so highlights stay
                // in place.
                adapter.refresh(mDatas);
                break;
            default:
                break;
        }
    }

    /**
     * Fails with a toast when no machine or no tag is chosen. On success it writes the
     * comma-joined labels, the selected machine list itself and an adMassType of 1 into taskModel.
     */
    private boolean verifyData() {
        if (mSelectedDatas == null || mSelectedDatas.isEmpty()) {
            ToastUtils.showShort(mContext, "请选择需要发送的机器！");
            return false;
        }

        if (mSelectedTags == null || mSelectedTags.isEmpty()) {
            ToastUtils.showShort(mContext, "请选择标签！");
            return false;
        }

        taskModel.submitModel.adChooseLabel = LabelEntity.spliceLabelsWithComma(mSelectedTags);
        taskModel.machineModels = mSelectedDatas;
        taskModel.submitModel.adMassType = 1;

        return true;
    }

    /**
     * Chooses open or close from the flag kept by MDrawerListener, not from the drawer's live
     * state.
     */
    public void toggleMenu() {
        if (isOpenedLableMenu) {
            mDrawerLayout.closeDrawer(menuView);
        } else {
            mDrawerLayout.openDrawer(menuView);
        }
    }

    @Override
    public void onDetach() {
        // Drops the request callback reference as the fragment detaches.
        requestCallBack = null;
        super.onDetach();
    }

    /**
     * 监听标签抽屉布局
     */
    private class MDrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            LogUtils.et(TAG, "onDrawerSlide");
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            LogUtils.et(TAG, "onDrawerOpened");
            isOpenedLableMenu = true;
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            LogUtils.et(TAG, "onDrawerClosed");
            isOpenedLableMenu = false;
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            LogUtils.et(TAG, "onDrawerStateChanged");
            // Acts on the flag as it stands at each state change. While it reads open and confirm
            // was not pressed, labelFragment.cancel() is called. After a confirm, the flag is only
            // reset. While it reads closed, labelFragment.showData() is called.
            if (isOpenedLableMenu) {

                if (!isClickEnsrue) {
                    labelFragment.cancel(); // 如果不是点击确定按钮
                } else {
                    isClickEnsrue = false;
                }

            } else {
                labelFragment.showData();
            }
        }
    }

    /**
     * Binds each machine row: the checkbox mirrors isSelected, and both texts show the current key
     * highlighted.
     */
    class FriendLabelAdatper extends BaseRecyclerAdapter<MachineModel> {

        /**
         * Null until the first search, and kept through the one-argument refresh calls.
         */
        private String searchKey;

        public FriendLabelAdatper(Context mContext, List<MachineModel> mDatas) {
            super(mContext, mDatas);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_friend_label;
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, MachineModel item) {
            AppCompatCheckBox mCbView = (AppCompatCheckBox) holder.getView(R.id.cb_view);
            TextView mTvWechat = (TextView) holder.getView(R.id.tv_wechat);
            TextView mTvMachine = (TextView) holder.getView(R.id.tv_machine);

            mTvWechat.setText(StringUtils.getHighlightText(mContext, item.adWechatNober, searchKey));
            mTvMachine.setText(StringUtils.getHighlightText(mContext, item.adWechatNick, searchKey));
            mCbView.setChecked(item.isSelected);
        }

        /**
         * Stores the key after the base refresh, and bindData reads it to highlight matches.
         */
        public void refresh(List<MachineModel> newDatas, String searchKey) {
            super.refresh(newDatas);
            this.searchKey = searchKey;
        }
    }

    /**
     * Shows the confirmed tags' titles in the horizontal strip. Tapping one removes it through the
     * listener in initListener.
     */
    class LabelAdapter extends BaseRecyclerAdapter<Tag<LabelEntity>> {
        public LabelAdapter(Context context, List<Tag<LabelEntity>> list) {
            super(context, list);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_mass_friend_label;
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, Tag<LabelEntity> item) {
            TextView tv_label = (TextView) holder.getView(R.id.tv_label);
            tv_label.setText(item.getTitle());
        }
    }

    /**
     * Implemented by the hosting Activity to bracket the machine list request, for example to show
     * and hide a loading view.
     */
    public interface Callback {

        void lableLoadStart();

        void lableLoadEnd();
    }
}
