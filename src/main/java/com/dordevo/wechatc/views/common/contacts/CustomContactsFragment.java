/*
 * Shows the friend list with a search header, a letter side bar and a loading indicator.
 * onCreateView runs initView, initListener and loadData in that order: the listener step needs the
 * header views that initView inflates, and loadData needs the loading layout. loadData registers a
 * listener on the DatasSupport singleton and requests friends. The reply is posted to the main
 * thread, copied into mDatas, sorted together with spellMap and handed to MFriendAdapter. Touching
 * a side bar letter looks it up in spellMap and scrolls the list to the stored position.
 */
package com.dordevo.wechatc.views.common.contacts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.common.base.BaseListAdapter;
import com.dordevo.wechatc.common.base.BaseListViewHolder;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wechatc.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CustomContactsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = CustomContactsFragment.class.getSimpleName();

    private View contentView;
    private Context mContext;
    private ContactsCallback callback;
    private RelativeLayout mRlSearch;
    private EditText mEtSearch;
    private ListView mLvContent;
    private LoadingLayout mLoadingLayout;
    private MFriendAdapter adapter;
    private SideBar mSbIndex;
    private TextView mTvSelectChoose;
    /**
     * Bound to the main looper so friend data callbacks, which may arrive on another thread,
     * change the list and views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Kept in a field so the fragment holds a reference to the listener it registered on
     * DatasSupport.
     */
    private MOnFriendChangeListener friendChangeListener;
    //好友数据集合
    private List<FriendBean> mDatas = new ArrayList<>();
    //存储有相同拼音的好友汉字的第一个拼音  对应位置
    private Map<String, Integer> spellMap = new HashMap<>();

    private View searchViewHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view left from an earlier onCreateView is detached by clearing its old parent; a fresh
        // view is inflated below in every case.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        contentView = inflater.inflate(R.layout.fragment_custom_contacts, container, false);
        initView();
        initListener();
        loadData();
        return contentView;
    }

    private void initView() {
        mLvContent = contentView.findViewById(R.id.lv_content);
        // The search box is a list header rather than part of the fragment layout, so it scrolls
        // away with the rows.
        searchViewHeader = View.inflate(mContext, R.layout.view_search_layout, null);
        initHeaderView();
        adapter = new MFriendAdapter(mContext, mDatas, R.layout.item_layout_contacts);
        mLvContent.setAdapter(adapter);
        // ListView counts this header as its first position, so a list position is one more than
        // the matching index in mDatas.
        mLvContent.addHeaderView(searchViewHeader);

        //侧边栏
        mSbIndex = contentView.findViewById(R.id.sb_index);
        //中央显示的字母
        mTvSelectChoose = contentView.findViewById(R.id.tv_select_choose);
        //进度显示
        mLoadingLayout = contentView.findViewById(R.id.loading_layout);
        // 设置tv
        mSbIndex.setTextView(mTvSelectChoose);
        mSbIndex.setOnTouchingLetterChangedListener(new MOnTouchingLetterChangedListener());
    }

    private void initHeaderView() {
        mRlSearch = searchViewHeader.findViewById(R.id.rl_search);
        mEtSearch = searchViewHeader.findViewById(R.id.et_search);
    }

    private void initListener() {
        mRlSearch.setOnClickListener(this);
        mEtSearch.setOnClickListener(this);
    }

    /**
     * The loading state shown here is cleared only by failToLoad or by a setFriend call with code
     * 0.
     */
    private void loadData() {
        mLoadingLayout.loadStart();
        DatasSupport.getInstance().setOnFriendChangeListener(friendChangeListener = new MOnFriendChangeListener());
        DatasSupport.getInstance().getFriendData(false, 0, "");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read after super.onAttach so it refers to the host just attached; initView uses it to
        // inflate the header and build the adapter.
        mContext = getContext();
        // The host becomes the callback only if it implements ContactsCallback; otherwise callback
        // stays null.
        if (context instanceof ContactsCallback) {
            callback = (ContactsCallback) context;
        }
    }

    @Override
    public void onDetach() {
        // Dropped on detach so the fragment keeps no reference to a host it has left.
        callback = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public interface ContactsCallback {
    }

    /**
     * Binds one FriendBean per row: checkbox state, name and remark text, round avatar, and either
     * a letter header or a divider depending on the previous row's spell.
     */
    class MFriendAdapter extends BaseListAdapter<FriendBean> {

        public MFriendAdapter(Context context, List<FriendBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(BaseListViewHolder holder, FriendBean friendBean, int position) {
            TextView tvIndicator = (TextView) holder.getView(R.id.tv_indicator);
            ImageView ivHeader = (ImageView) holder.getView(R.id.iv_header);
            AppCompatCheckBox cbSelect = (AppCompatCheckBox) holder.getView(R.id.cb_select);
            View vDivider = holder.getView(R.id.v_divider);
            // A null item leaves the recycled row showing whatever it last held.
            if (friendBean != null) {
                if (friendBean.isChoose) {
                    cbSelect.setChecked(true);
                } else {
                    cbSelect.setChecked(false);
                }

                ivHeader.setTag(position);
                setMatchString(holder, friendBean);

                ImageLoaderUtils.INSTANCE.loadRoudHeadImage(mContext, friendBean.avatar, ivHeader);
                // 判断是显示字母还是分割线
                if (position != 0) {
                    // Grouping uses the first char of spell, so spell must be non-empty. For
                    // spells "ann", "amy", "bob": row 1 matches row 0 on 'a' and hides its
                    // indicator, row 2 differs and shows "b".
                    FriendBean previousFriendBean = datas.get(position - 1);
                    char previousChar = previousFriendBean.spell.charAt(0);
                    char currentChar = friendBean.spell.charAt(0);
                    if (Objects.equals(currentChar, previousChar)) {
                        // The indicator is hidden and the divider shown only when the indicator is
                        // still visible; a row whose indicator is already gone keeps its divider
                        // as it was.
                        if (tvIndicator.getVisibility() == View.VISIBLE) {
                            tvIndicator.setVisibility(View.GONE);
                            vDivider.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tvIndicator.setText("" + currentChar);
                        tvIndicator.setVisibility(View.VISIBLE);
                        vDivider.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // The first row always starts a group, so it shows its letter and no divider.
                    tvIndicator.setText("" + friendBean.spell.charAt(0));
                    tvIndicator.setVisibility(View.VISIBLE);
                    vDivider.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * whichMatch selects which texts get highlighting: 1 the name, 2 the remark, 3 both; 0 or
         * any other value leaves both plain.
         */
        private void setMatchString(BaseListViewHolder holder, FriendBean friendBean) {
            SpannableStringBuilder nameMatch = null, remarkMatch = null;
            switch (friendBean.whichMatch) {
                case 0:
                    break;
                case 1:
                    nameMatch = matchColor(friendBean.username);
                    break;
                case 2:
                    remarkMatch = matchColor(friendBean.ad_relation_remark);
                    break;
                case 3:
                    nameMatch = matchColor(friendBean.username);
                    remarkMatch = matchColor(friendBean.ad_relation_remark);
                    break;
            }
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            if (nameMatch == null) {
                tvName.setText(friendBean.username);
            } else {
                tvName.setText(nameMatch);
            }
            TextView tvRemark = (TextView) holder.getView(R.id.tv_remark);
            // An empty or null remark clears the text view, so a recycled row does not keep the
            // previous friend's remark.
            if (!TextUtils.isEmpty(friendBean.ad_relation_remark)) {
                if (remarkMatch == null) {
                    tvRemark.setText(friendBean.ad_relation_remark);
                } else {
                    tvRemark.setText(remarkMatch);
                }
            } else {
                tvRemark.setText("");
            }
        }

        private SpannableStringBuilder matchColor(String msg) {
            SpannableStringBuilder style = new SpannableStringBuilder(msg);
            String search = "";
            if (!TextUtils.isEmpty(search)) {
                int indexOf = msg.toLowerCase().indexOf(search.toLowerCase());
                if (indexOf != -1) {
                    style.setSpan(search, indexOf, indexOf + search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return style;
        }
    }

    private class MOnFriendChangeListener implements DatasSupport.OnFriendChangeListener {
        @Override
        public void setFriend(final int code) {
            // Every change to the list and views below happens in this runnable on the main
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only code 0 refreshes the list; other codes change nothing and leave the
                    // loading indicator showing.
                    if (code == 0) {
                        List<FriendBean> friend = DatasSupport.getInstance().getFriend(0);
                        // The shown list is rebuilt from DatasSupport's list and each entry's
                        // isChoose is reset, so checkboxes start cleared after every load.
                        mDatas.clear();
                        for (FriendBean friendBean : friend) {
                            mDatas.add(friendBean);
                            friendBean.isChoose = false;
                        }

                        // The casts hold only because mDatas and spellMap are initialised as
                        // ArrayList and HashMap; this is the only place in this file that hands
                        // spellMap out.
                        DatasSupport.getInstance().sortFriend((ArrayList<FriendBean>) mDatas, (HashMap<String, Integer>) spellMap);
                        adapter.notifyDatasChanged(mDatas);
                        mLoadingLayout.loadCompleted();
                    }
                }
            });
        }

        @Override
        public void failToLoad() {
            // Failure only ends the loading state, and mDatas keeps what it held; this runs on the
            // caller's thread, not through the handler.
            mLoadingLayout.loadCompleted();
        }
    }

    class MOnTouchingLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            if (spellMap != null) {
                // Letters with no entry in spellMap are ignored, so the list does not move.
                Integer integer = spellMap.get(s);
                if (integer != null) {
                    mLvContent.setSelection(integer);
                }
            }
        }
    }
}
