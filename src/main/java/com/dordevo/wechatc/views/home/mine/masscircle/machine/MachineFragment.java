/*
 * Lets the user pick machine accounts from a list fetched through ApiManager, with a text filter
 * and a select-all checkbox. loadData tells the host through MachineFragmentCallback when loading
 * starts and ends. It appends the reply to the unfiltered source list and copies that into the
 * displayed list. Typing filters the source list into the displayed list by account or nickname
 * and drops the current selection. Row clicks and the select-all row flip each model's isSelected
 * flag and keep mSelectedDatas in step, and the host reads the choice through getSelectedDatas.
 */
package com.dordevo.wechatc.views.home.mine.masscircle.machine;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dordevo.lrecyclerview.interfaces.OnItemClickListener;
import com.dordevo.lrecyclerview.recyclerview.LRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LRecyclerViewAdapter;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.base.BaseFragment;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SoftInputUtils;
import com.dordevo.wechatc.views.chat.massfriend.model.MachineModel;
import com.dordevo.wechatc.views.home.mine.masscircle.model.MassCircleSubmitModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 运营号-机号
 */
public class MachineFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEtSearch;
    private View mHintLayout;
    private ImageView mIvClear;
    private AppCompatCheckBox mCbView;
    private LRecyclerView mLrvContent;

    /**
     * The inner adapter is built over mDatas in initData, so each refresh and each row-click index
     * refers to that same list.
     */
    private MachineAdapter adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * 保存查询的源数据
     */
    private List<MachineModel> mSourceDatas = new ArrayList<>();
    /**
     * 列表数据
     */
    private List<MachineModel> mDatas = new ArrayList<>();
    /**
     * 保存已选择的的源数据
     */
    private List<MachineModel> mSelectedDatas = new ArrayList<>();

    private MassCircleSubmitModel submitModel;
    private int submitType;

    public MachineFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the submit model and type into the arguments bundle, where onCreate reads them back, so
     * they survive the framework recreating the fragment through the empty constructor.
     */
    public static MachineFragment newInstance(MassCircleSubmitModel submitModel, int submitType) {
        Bundle args = new Bundle();
        args.putInt("submitType", submitType);
        args.putParcelable("submitModel", submitModel);
        MachineFragment fragment = new MachineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int contentRes() {
        return R.layout.fragment_layout_machine;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host becomes the callback only if it implements the interface; otherwise load events
        // go unreported.
        if (context instanceof MachineFragmentCallback) {
            callback = (MachineFragmentCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            submitModel = getArguments().getParcelable("submitModel");
            submitType = getArguments().getInt("submitType");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach a late reply finds callback null and skips notifying the host.
        callback = null;
        requestCallBack = null;
    }

    @Override
    protected void initView() {
        mIvClear = (ImageView) contentView.findViewById(R.id.iv_clear);
        mEtSearch = (EditText) contentView.findViewById(R.id.et_search);
        mEtSearch.setHint("请输入运营号、机号搜索");
        mEtSearch.setFocusable(true);
        mEtSearch.setFocusableInTouchMode(true);
        mEtSearch.requestFocus();
        mHintLayout = contentView.findViewById(R.id.hint_layout);
        mCbView = (AppCompatCheckBox) contentView.findViewById(R.id.cb_view);
        mLrvContent = (LRecyclerView) contentView.findViewById(R.id.lrv_content);
        mLrvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initData() {
        // Load-more is enabled, but every data path calls setNoMore(true) because the whole list
        // arrives in one request.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter = new MachineAdapter(mContext, mDatas));
        mLrvContent.setAdapter(lRecyclerViewAdapter);
        mLrvContent.setLoadMoreEnabled(true);
        mLrvContent.setPullRefreshEnabled(false);
    }

    @Override
    protected void initListener() {
        mIvClear.setOnClickListener(this);
        mEtSearch.setOnClickListener(this);
        mHintLayout.setOnClickListener(this);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                LogUtils.et(TAG, "position=" + position);
                // Flips the row's flag and mirrors it in mSelectedDatas; the contains check keeps
                // a model from being added twice.
                MachineModel bean = mDatas.get(position);
                bean.isSelected = !bean.isSelected;
                if (bean.isSelected && !mSelectedDatas.contains(bean)) {
                    mSelectedDatas.add(bean);
                } else if (!bean.isSelected) {
                    mSelectedDatas.remove(bean);
                }
                adapter.notifyItemChanged(position);

                // Recomputes the select-all box from the displayed rows only. For example, with
                // three rows shown and two already selected, clicking the third lets isAll survive
                // the loop, and the box gets checked.
                boolean isAll = true;
                for (MachineModel model : mDatas) {
                    if (!model.isSelected) {
                        isAll = false;
                        break;
                    }
                }
                mCbView.setChecked(isAll);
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
                // The query is lowercased here because search compares it with lowercased fields,
                // so typing "AB" finds an account "xAbc".
                search(s == null ? "" : s.toString().toLowerCase());
            }
        });

        mLrvContent.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
                LogUtils.et(TAG, "onScrollUp");
            }

            @Override
            public void onScrollDown() {
                LogUtils.et(TAG, "onScrollDown");
            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {
                LogUtils.et(TAG, "onScrolled");
            }

            @Override
            public void onScrollStateChanged(int state) {
                LogUtils.et(TAG, "onScrollStateChanged");
                // Any scroll state change hides the keyboard that initView opened by focusing the
                // search box.
                SoftInputUtils.closedSoftInput(getActivity());
            }
        });
    }

    /**
     * 查询数据
     */
    private void search(String s) {
        // Each query change starts a fresh selection. Flags are reset on the previously selected
        // models, which may fall outside the new result.
        for (MachineModel model : mSelectedDatas) {
            model.isSelected = false;
        }
        mCbView.setChecked(false);
        mSelectedDatas.clear();
        // A non-empty query keeps each source model whose account or nickname contains it; an
        // empty query restores the full source list.
        if (!TextUtils.isEmpty(s)) {
            mDatas.clear();
            for (MachineModel bean : mSourceDatas) {
                if (bean.adWechatNober.toLowerCase().contains(s)
                        || bean.adWechatNick.toLowerCase().contains(s)) {
                    bean.isSelected = false;
                    mDatas.add(bean);
                }
            }
        } else {
            mDatas.clear();
            mDatas.addAll(mSourceDatas);
        }
        adapter.refresh(mDatas, s);
        mLrvContent.setNoMore(true);
    }

    @Override
    public void loadData(boolean isRefresh) {
        // Notifies the host before the request so it can show progress. The success handler below
        // reports completion with true.
        if (callback != null) {
            callback.onLoadMachineDataStart();
        }
        ApiManager.getMachineList(null, null, requestCallBack = new ApiManager.RequestCallBack() {
            @Override
            public void onGetMachineList(List<MachineModel> resultMod, String msg) {
                LogUtils.et(TAG, GsonUtils.gson.toJson(resultMod));
                if (resultMod != null) {
                    // Results are appended, so a second loadData adds the new reply after the
                    // earlier ones instead of replacing them.
                    mSourceDatas.addAll(resultMod);
                }
                mDatas.clear();
                // The displayed list is rebuilt from the whole source list, whatever text is in
                // the search box.
                mDatas.addAll(mSourceDatas);
                adapter.refresh(mDatas);
                mLrvContent.setNoMore(true);
                if (callback != null) {
                    callback.onLoadMachineDataComplete(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Clearing the text fires the text listener, which hides this icon and runs an
                // empty search that restores the full list.
                mEtSearch.setText("");
                break;
            case R.id.hint_layout:
                // Toggles the header box first, then sets every displayed model to its new state
                // and adds it to or removes it from mSelectedDatas.
                mCbView.setChecked(!mCbView.isChecked());
                for (MachineModel model : mDatas) {
                    model.isSelected = mCbView.isChecked();
                    if (model.isSelected && !mSelectedDatas.contains(model)) {
                        mSelectedDatas.add(model);
                    } else if (!model.isSelected) {
                        mSelectedDatas.remove(model);
                    }
                }
                adapter.refresh(mDatas);
                mLrvContent.setNoMore(true);
                break;
        }
    }

    /**
     * Returns the fragment's own list rather than a copy, so later clicks or searches change what
     * the caller holds.
     */
    public List<MachineModel> getSelectedDatas() {
        return mSelectedDatas;
    }

    /**
     * Set in onAttach and cleared in onDetach; each use checks for null.
     */
    private MachineFragmentCallback callback;
    private ApiManager.RequestCallBack requestCallBack;

    public interface MachineFragmentCallback {
        void onLoadMachineDataStart();
        void onLoadMachineDataComplete(boolean isSuccess);
    }

}
