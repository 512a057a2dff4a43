/*
 * Loads friends page by page from ApiManager.getMassFriends, filtered by labels chosen in a drawer
 * that holds a CustomLabelFragment, and lets the user tick recipients up to the limit
 * MineInfoSupport allows. "Next" then hands the picks to MassFriendContentActivity. Three lists
 * cooperate: mSourceDatas holds every page loaded since the last reset, mDatas is the list the
 * adapter shows after the search filter, and mSelectedDatas holds the ticked items. loadData
 * either resets to page 1 or appends a page, reapplies the search text through search(), and
 * reports reset loads to the host through ContactsFragmentCallback. A drawer listener keeps the
 * open/closed flag that toggleMenu and the label fragment calls depend on.
 */
package com.dordevo.wechatc.views.chat.massfriend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.lrecyclerview.interfaces.OnItemClickListener;
import com.dordevo.lrecyclerview.interfaces.OnLoadMoreListener;
import com.dordevo.lrecyclerview.recyclerview.LRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LRecyclerViewAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.base.BaseFragment;
import com.dordevo.wechatc.service.support.MineInfoSupport;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.StringUtils;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.chat.massfriend.model.ContactsModel;
import com.dordevo.wechatc.views.chat.massfriend.model.MassSubmitFriendModel;
import com.dordevo.wechatc.views.chat.massfriend.service.MassFriendTaskModel;
import com.dordevo.wechatc.views.common.label.CustomLabelFragment;
import com.dordevo.wechatc.views.common.label.LabelEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友
 */
public class MassFriendContactsFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEtSearch;
    private ImageView mIvClear;
    private TextView mTvNext;
    private View mFilterView;
    private View menuView;
    private View mHintLayout;
    private LRecyclerView mLrvContent;
    private DrawerLayout mDrawerLayout;
    private AppCompatCheckBox mCbView;
    private ContactsFragmentCallback callback;

    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Holds the same ContactsModel objects as mDatas and mSelectedDatas. A flag set on an item
     * therefore shows in every list that holds it.
     */
    private List<ContactsModel> mSourceDatas = new ArrayList<>();  //源集合
    /**
     * This exact list instance is given to the adapter in initData. search() clears and refills it
     * in place, so adapter positions index straight into it.
     */
    private List<ContactsModel> mDatas = new ArrayList<>();
    /**
     * Cleared on every reset load. cacheSelectedData keeps it in step with each item's isSelected
     * flag.
     */
    private List<ContactsModel> mSelectedDatas = new ArrayList<>(); //被选中的集合
    /**
     * Tags confirmed in the label drawer. On every request they are joined into the labelIds
     * string.
     */
    private List<Tag<LabelEntity>> mSelectedTags = new ArrayList<>();
    private FriendContactsAdapter adapter;

    private CustomLabelFragment labelFragment;
    private ApiManager.RequestCallBack requestCallBack;
    private MassFriendTaskModel taskModel;
    private SearchTask mSearchTask = new SearchTask(this);
    private SearchHandler mHandler = new SearchHandler();
    /**
     * Set when a page comes back empty or shorter than pageSize. After that, load-more calls
     * return without a request until the next reset.
     */
    private boolean isNoMoreData;
    /**
     * Incremented on each reset load, and each request captures the value. If "ensure" is tapped
     * twice, the requests carry seq 1 and 2, and a late reply for seq 1 is dropped.
     */
    private int loadSeq;
    /**
     * Set only by MDrawerListener when the drawer has fully opened or closed, not when toggleMenu
     * is called.
     */
    private boolean isOpenedLableMenu;
    /**
     * Raised just before the "ensure" button closes the drawer. The resulting state change then
     * skips labelFragment.cancel() and lowers the flag again.
     */
    private boolean isClickEnsrue;
    

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ContactsFragmentCallback) {
            callback = (ContactsFragmentCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    public boolean isOpenedLableMenu() {
        return isOpenedLableMenu;
    }

    @Override
    public int contentRes() {
        return R.layout.fragment_layout_mass_friend_contacts;
    }

    @Override
    protected void initParams() {
        // Pages are 1-based with 20 items each. page and pageSize come from BaseFragment.
        page = 1;
        pageSize = 20;
        // One task model lives as long as the fragment. verifyData fills in its contacts and type
        // just before launching the next screen.
        taskModel = new MassFriendTaskModel();
        taskModel.submitModel = new MassSubmitFriendModel();
    }

    @Override
    protected void initView() {
        mIvClear = contentView.findViewById(R.id.iv_clear);
        mTvNext = contentView.findViewById(R.id.tv_next);
        mDrawerLayout = contentView.findViewById(R.id.drawer_layout);
        // Locked closed so the drawer cannot be swiped open. Only toggleMenu opens it, and the
        // listener unlocks it while it is open.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mFilterView = contentView.findViewById(R.id.filter_view);
        menuView = contentView.findViewById(R.id.menu_layout);
        mHintLayout = contentView.findViewById(R.id.hint_layout);
        mCbView = contentView.findViewById(R.id.cb_view);
        mLrvContent = contentView.findViewById(R.id.lrv_content);
        mLrvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        mEtSearch = contentView.findViewById(R.id.et_search);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        labelFragment = new CustomLabelFragment();
        transaction.replace(R.id.menu_layout, labelFragment);
        transaction.commit();

        // The flag is set before toggleMenu so the drawer listener can see it. The chosen tags are
        // then read and the list reloads from page 1.
        labelFragment.setLabelCallback(new CustomLabelFragment.LabelCallback() {
            @Override
            public void onEnsrue() {
                isClickEnsrue = true;
                toggleMenu();
                mSelectedTags = labelFragment.getSelectedTags();
                loadData(false);
            }
        });
    }

    @Override
    protected void initData() {
        // The adapter gets mDatas itself, not a copy. See search().
        adapter = new FriendContactsAdapter(mContext, mDatas);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLrvContent.setAdapter(lRecyclerViewAdapter);
        mLrvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mLrvContent.setPullRefreshEnabled(false);
        mLrvContent.setLoadMoreEnabled(true);
        mEtSearch.setHint("请输入客户昵称和机号搜索");
        mEtSearch.setFocusable(true);
        mEtSearch.setFocusableInTouchMode(true);
        mEtSearch.requestFocus();
    }

    @Override
    protected void initListener() {
        mIvClear.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mDrawerLayout.addDrawerListener(new MDrawerListener());
        mFilterView.setOnClickListener(this);
        mHintLayout.setOnClickListener(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LogUtils.et(TAG, "position=" + position);
                boolean isAllSelected = true;
                ContactsModel model = mDatas.get(position);
                // Checked against the selection count before selecting an item. When it returns
                // false, the click changes nothing.
                if (!model.isSelected && !MineInfoSupport.isCanSelectMoreContacts(mSelectedDatas.size())) {
                    return;
                }
                model.isSelected = !model.isSelected;
                adapter.notifyItemChanged(position);
                cacheSelectedData(model);
                LogUtils.et(TAG, "mSelectedDatas:"+ GsonUtils.gson.toJson(mSelectedDatas));
                // The select-all box is ticked only if every visible item is selected. With 3
                // items shown and 2 selected it is cleared, and an empty list leaves it ticked.
                for (ContactsModel item : mDatas) {
                    if (!item.isSelected) {
                        isAllSelected = false;
                        break;
                    }
                }
                mCbView.setChecked(isAllSelected);
            }
        });

        mEtSearch.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.GONE);
                }
                // Any pending post of mSearchTask is removed before it is posted again, so at most
                // one is waiting, 500 ms after the latest keystroke.
                mHandler.removeCallbacks(mSearchTask);
                mHandler.postDelayed(mSearchTask, 500);
            }
        });

        mLrvContent.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });
    }

    /**
     * The caller lowercases searchStr; here only the model fields are lowercased. An item stays if
     * either adFriendName or adWechatNick contains the key. An empty key shows every loaded item,
     * and the key goes to the adapter for highlighting.
     */
    private void search(String searchStr) {
        if (!TextUtils.isEmpty(searchStr)) {
            mDatas.clear();
            for (ContactsModel model : mSourceDatas) {
                if (model.adFriendName.toLowerCase().contains(searchStr)
                        || model.adWechatNick.toLowerCase().contains(searchStr)) {
                    mDatas.add(model);
                }
            }
        } else {
            mDatas.clear();
            mDatas.addAll(mSourceDatas);
        }
        adapter.refresh(mDatas, searchStr);
    }

    /**
     * The contains check stops duplicates when an item that is already selected is selected again,
     * for example by select-all.
     */
    private void cacheSelectedData(ContactsModel model) {
        if (model.isSelected && !mSelectedDatas.contains(model)) {
            mSelectedDatas.add(model);
        } else if (!model.isSelected) {
            mSelectedDatas.remove(model);
        }
    }

    @Override
    public void loadData(boolean isLoadMore) {
        // The host's loading overlay is shown only for reset loads. Paging relies on the list's
        // own footer.
        if (null != callback && !isLoadMore) callback.loadDataStart();
        if (isLoadMore) {
            if (isNoMoreData) {
                mLrvContent.setNoMore(true);
                endRefresh();
                return;
            }
            // The page is advanced before the request, so the first load-more after a reset asks
            // for page 2.
            page++;
        } else {
            loadSeq++;
            page = 1;
            isNoMoreData = false;
            mLrvContent.setNoMore(false);
        }
        // Captured here so the reply can tell whether a newer reset load has started since.
        final int seq = loadSeq;

        String labelIds = LabelEntity.spliceLabels(mSelectedTags);
        LogUtils.et(TAG, "拼接的标签id:" + labelIds);

        ApiManager.getMassFriends(labelIds, null, page, pageSize, new ApiManager.RequestCallBack() {
            @Override
            public void onGetMassFriends(final List<ContactsModel> list, String msg) {
                // The reply is handled on the UI thread, because it touches the views and the
                // lists the adapter holds.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (seq != loadSeq) {
                            return;
                        }
                        // An empty or null page wipes everything only on a reset load. On a
                        // load-more, the items already shown stay and only the no-more state is
                        // set.
                        if (null == list || list.size() == 0) {
                            isNoMoreData = true;
                            mLrvContent.setNoMore(true);
                            if (!isLoadMore) {
                                mSelectedDatas.clear();
                                mCbView.setChecked(false);
                                mSourceDatas.clear();
                                mDatas.clear();
                                adapter.refresh(mDatas);
                                if (null != callback) callback.loadDataComplete();
                            }
                        } else {
                            // A reset clears the selection and the source list. mDatas is not
                            // cleared here because search() rebuilds it from mSourceDatas.
                            if (!isLoadMore) {
                                mSelectedDatas.clear();
                                mCbView.setChecked(false);
                                mSourceDatas.clear();
                            }
                            mSourceDatas.addAll(list);

                            // The current search text is applied again, so newly loaded items are
                            // filtered the same way as the ones already shown.
                            String key = mEtSearch.getText() == null ? "" : mEtSearch.getText().toString().toLowerCase();
                            search(key);

                            // A short page means the end was reached. For example, 13 items with
                            // pageSize 20 sets isNoMoreData.
                            if (list.size() < pageSize) {
                                isNoMoreData = true;
                                mLrvContent.setNoMore(true);
                            }
                            if (null != callback && !isLoadMore) callback.loadDataComplete();

                        }
                        // Ends the load-more footer whichever branch ran, except for stale
                        // replies, which returned above.
                        endRefresh();
                    }
                });
            }
        });
    }

    private void endRefresh() {
        mLrvContent.refreshComplete(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Clearing the text fires the text watcher, which hides the clear icon.
                mEtSearch.setText("");
                break;
            case R.id.filter_view:
                toggleMenu();
                break;
            case R.id.hint_layout:
                // Flips the select-all box, then applies it to each visible item. When the limit
                // is reached, it toasts, unticks the box and stops. Items already changed keep
                // their new state.
                mCbView.setChecked(!mCbView.isChecked());
                for (ContactsModel item : mDatas) {
                    if (mCbView.isChecked() && !item.isSelected
                            && !MineInfoSupport.isCanSelectMoreContacts(mSelectedDatas.size())) {
                        ToastUtils.showShort(mContext, "当前工号能选择的群发联系人数量最多只有"
                                        + MineInfoSupport.getMaxMassNubmers());
                        mCbView.setChecked(false);
                        break;
                    }
                    item.isSelected = mCbView.isChecked();
                    cacheSelectedData(item);
                }
                adapter.refresh(mDatas);
                break;

            case R.id.tv_next:
                // The next screen opens only when at least one friend is selected.
                if (verifyData()) {
                    MassFriendContentActivity.launch(mActivity, taskModel);
                }
                break;
        }
    }

    /**
     * 格式验证
     */
    private boolean verifyData() {
        if (this.mSelectedDatas == null || mSelectedDatas.isEmpty()) {
            ToastUtils.showShort(mContext, "请选择需要发送的好友！");
            return false;
        }
        // This shares the mSelectedDatas list itself, so later changes to the selection also show
        // in taskModel.
        taskModel.contactsModels = mSelectedDatas;
        taskModel.submitModel.adMassType = 0;
        return true;
    }

    /**
     * Chooses close or open from the flag that MDrawerListener set, so a call made while the
     * drawer is still moving acts on its last settled state.
     */
    public void toggleMenu() {
        //true 菜单是打开状态 ，false菜单是关闭状态
        if (isOpenedLableMenu) {//打开状态->>关闭菜单
            mDrawerLayout.closeDrawer(menuView);
        } else {//关闭状态->>打开菜单
            mDrawerLayout.openDrawer(menuView);
        }
    }

    /**
     * 滑动监听
     */
    private class MDrawerListener implements DrawerLayout.DrawerListener {

        @Override public void onDrawerSlide(View drawerView, float slideOffset) {
            LogUtils.et(TAG, "onDrawerSlide");
        }

        @Override public void onDrawerOpened(View drawerView) {
            LogUtils.et(TAG, "onDrawerOpened");
            isOpenedLableMenu = true;
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            LogUtils.et(TAG, "onDrawerClosed");
            isOpenedLableMenu = false;
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        @Override
        public void onDrawerStateChanged(int newState) {

            // Runs on each drag or settle state change. While the drawer counts as open, the label
            // fragment's cancel() is called unless the close came from "ensure". While it counts
            // as closed, showData() is called as the drawer begins to open.
            if (isOpenedLableMenu) {
                if (!isClickEnsrue) {
                    labelFragment.cancel();
                } else {
                    isClickEnsrue = false;
                }

            } else {
                labelFragment.showData();
            }
        }
    };


    class FriendContactsAdapter extends BaseRecyclerAdapter<ContactsModel> {

        private String searchKey;

        public FriendContactsAdapter(Context context, List<ContactsModel> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_friend_contacts;
        }


        @Override
        protected void bindData(BaseViewHolder holder, int position, ContactsModel item) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox) holder.getView(R.id.cb_view);
            TextView tv_nickname = (TextView) holder.getView(R.id.tv_nickname);
            TextView tv_wechat = (TextView) holder.getView(R.id.tv_wechat);
            TextView tv_machine = (TextView) holder.getView(R.id.tv_machine);
            TextView tv_wechat_id = (TextView) holder.getView(R.id.tv_wechat_id);

            tv_nickname.setText(StringUtils.getHighlightText(mContext, item.adFriendName, searchKey));
            tv_nickname.setText(StringUtils.getHighlightText(mContext, item.adFriendName, searchKey));
            tv_wechat.setText(item.adWechatNober);
            tv_machine.setText(StringUtils.getHighlightText(mContext, item.adWechatNick, searchKey));
            checkBox.setChecked(item.isSelected);
            // When the logged-in user's permissions contain "37", the id is shown masked.
            if (LoginSupport.INSTANCE.mineBean != null && LoginSupport.INSTANCE.mineBean.permissions.contains("37")) {
                tv_wechat_id.setText("********");
            } else {
                // Shows adFriendUwenober, or adFriendWenober when the former is empty.
                tv_wechat_id.setText(TextUtils.isEmpty(item.adFriendUwenober) ? item.adFriendWenober : item.adFriendUwenober);
            }
        }

        /**
         * Stores the key used for highlighting in bindData. The one-argument refresh inherited
         * from the base adapter keeps whatever key was stored last.
         */
        public void refresh(List<ContactsModel> list, String searchKey) {
            super.refresh(list);
            this.searchKey = searchKey;
        }
    }

    static class SearchHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
        }
    }

    static class SearchTask implements Runnable {
        /**
         * A weak reference, so a post still pending on the handler does not keep this fragment
         * reachable.
         */
        public WeakReference<MassFriendContactsFragment> fragmentWeakReference;

        public SearchTask(MassFriendContactsFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
        }
    }

    /**
     * Implemented by the host activity. onAttach picks it up only when the context implements it;
     * otherwise callback stays null and these calls are skipped.
     */
    public interface ContactsFragmentCallback {
        void loadDataStart();

        void loadDataComplete();
    }
}
