/*
 * Owns the screen's views and turns gestures and load results into Presenter calls and view
 * updates. Pull-to-refresh reloads, reaching the list end loads the next page, a tap opens the
 * chat screen, a long press offers a popup to delete that row, and the header button confirms
 * clearing everything. A delete target is stored in willDeletePosition, the loading layout is
 * started, and MOnLoadStatusListener.loadStart then issues the matching Presenter delete. Result
 * callbacks post their view changes through runOnUiThread.
 */
package com.dordevo.wechatc.activity.qmsgBranch;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MassRecordBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wechatc.widget.PullUpRefreshListView;

import java.util.ArrayList;

public class UIHandler implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, PullUpRefreshListView.OnLoadMoreListener {

    private BaseBaseActivity activity;
    private TextView tv_title, tv_delete_all, tv_conn_no_data;
    private PullUpRefreshListView lv;
    private SwipeRefreshLayout swipe_conn_pager;
    private LoadingLayout loadingLayout;
    private Resources resources;
    private MBaseAdapter mBaseAdapter;
    private View popupView;
    private PopupWindow popup;
    private float density;
    /**
     * -1 means nothing is pending, -2 means clear all, and 0 or more is a list index after header
     * rows are subtracted.
     */
    private int willDeletePosition = -1;
    private Presenter presenter;
    private boolean chatRecordPhonePer, displayNamePhonePer;

    UIHandler(BaseBaseActivity activity, Presenter presenter) {
        this.presenter = presenter;
        this.activity = activity;
        init();
        initConfig();
    }

    private void init() {
        tv_title = activity.findViewById(R.id.tv_title);
        tv_delete_all = activity.findViewById(R.id.bt);

        tv_conn_no_data = activity.findViewById(R.id.tv_conn_no_data);
        lv = activity.findViewById(R.id.lv_conn_pager);
        loadingLayout = activity.findViewById(R.id.loading_layout);
        swipe_conn_pager = activity.findViewById(R.id.swipe_conn_pager);
        // The popup content is inflated once and reused for every long press.
        popupView = View.inflate(activity, R.layout.activity_qmsg_popup_view, null);
    }

    private void initConfig() {
        resources = activity.getResources();
        // density turns the dp sizes used for the popup into pixels.
        density = resources.getDisplayMetrics().density;

        tv_title.setText("群发记录");
        tv_delete_all.setText("清除");
        activity.findViewById(R.id.iv_back).setOnClickListener(this);
        tv_delete_all.setOnClickListener(this);
        popupView.findViewById(R.id.tv_popup_delete).setOnClickListener(this);

        ObjectsUtils.initSwipeRefreshLayout(swipe_conn_pager, resources, this);

        loadingLayout.setOnLoadStatusListener(new MOnLoadStatusListener());
        loadingLayout.setLoadingBackgroundColor(Color.TRANSPARENT);
    }

    public void setChatRecordPhonePer(boolean chatRecordPhonePer) {
        this.chatRecordPhonePer = chatRecordPhonePer;
    }

    public void setDisplayNamePhonePer(boolean displayNamePhonePer) {
        this.displayNamePhonePer = displayNamePhonePer;
    }

    public boolean isChatRecordPhonePer() {
        return chatRecordPhonePer;
    }

    public boolean isDisplayNamePhonePer() {
        return displayNamePhonePer;
    }

    /**
     * Until the first successful reload has run this, mBaseAdapter is null and the clear button
     * does nothing.
     */
    void initListView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBaseAdapter = new MBaseAdapter(UIHandler.this);
                lv.setAdapter(mBaseAdapter);
                lv.setOnLoadMoreListener(UIHandler.this);
                lv.setOnItemClickListener(new MOnItemClickListener());
                lv.setOnItemLongClickListener(new MOnItemLongClickListener());
            }
        });
    }

    @Override
    public void onRefresh() {
        presenter.reloadData();
    }

    @Override
    public void loadMore() {
        presenter.loadNextPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                activity.finish();
                break;
            case R.id.tv_popup_delete:
                popup.dismiss();
                // The delete itself is issued from MOnLoadStatusListener.loadStart, using the
                // position the long press stored.
                loadingLayout.loadStart("正在删除");
                break;
            case R.id.bt:
                if (mBaseAdapter != null) {
                    deleteAllDialog();
                }
                break;
        }
    }

    public void deleteItemSuccessful() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter reads the shared list, which DataHandler has already changed, so
                // notifying the adapter is enough to redraw.
                mBaseAdapter.notifyDataSetChanged();
            }
        });
        loadingLayout.loadCompleted();
    }

    public void deleteItemFailure(String message) {
        loadingLayout.loadFailed(message);
    }

    public void reloadDataStart() {
        swipe_conn_pager.setRefreshing(true);
    }

    public void reloadDataCompleted() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipe_conn_pager.setRefreshing(false);
                // The empty-data view is only shown here, and hidden here when data exists.
                // reloadDataFailure also hides it.
                if (presenter.getBeans().size() <= 0) {
                    tv_conn_no_data.setVisibility(View.VISIBLE);
                } else {
                    tv_conn_no_data.setVisibility(View.GONE);
                }
            }
        });
    }

    public void reloadDataFailure() {
        ToastUtils.showShort(activity, "加载失败");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipe_conn_pager.setRefreshing(false);
                // After a failed reload the empty view is hidden, even if no rows exist.
                tv_conn_no_data.setVisibility(View.GONE);
            }
        });
    }

    public void loadMoreDataCompleted(final boolean loadStatus, final int addedNum) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loadStatus and addedNum are handed on to the list view to end its load-more
                // state.
                lv.loadCompleted(loadStatus, addedNum);
            }
        });
    }

    public void loadMoreDataFailure() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lv.loadFailure();
            }
        });
    }

    private void deleteAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示")
                .setMessage("确定清除所有群发记录么?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // -2 makes loadStart call deleteAll instead of deleting one row.
                        willDeletePosition = -2;
                        loadingLayout.loadStart("正在删除");
                    }
                });
        builder.show();
    }

    public Resources getResource() {
        return resources;
    }

    public ArrayList<MassRecordBean> getBeans() {
        return presenter.getBeans();
    }

    public BaseBaseActivity getActivity() {
        return activity;
    }

    private class MOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            int headerViewsCount = lv.getHeaderViewsCount();
            // Presses on header rows are consumed without offering a delete.
            if (position < headerViewsCount) {
                return true;
            }
            // For example, with one header a press at position 3 targets list index 2.
            willDeletePosition = position - headerViewsCount;
            showPopup(view);
            return true;
        }

        private void showPopup(View view) {
            if (popup == null) {
                // The popup is 80 by 35 dp; with density 3 that is 240 by 105 pixels.
                popup = new PopupWindow(popupView, (int) (80 * density), (int) (35 * density));
                popup.setOutsideTouchable(true);
            }
            // A row whose top is below the list top gets the popup above it: x is width/2 − 50dp
            // and y is −height − 35dp. For a 1080-pixel row at density 3, x is 540 − 150 = 390. A
            // row at the very top gets the popup directly below it, with the inverted background.
            if (view.getTop() > 0) {
                popup.setBackgroundDrawable(resources.getDrawable(R.drawable.rc_public_service_menu_bg));
                popup.showAsDropDown(view, (int) ((view.getWidth() / 2) - (50 * density)), (int) (-view.getHeight() - (35 * density)));
            } else {
                popup.setBackgroundDrawable(resources.getDrawable(R.drawable.rc_public_service_menu_bg_invert));
                popup.showAsDropDown(view, (int) ((view.getWidth() / 2) - (50 * density)), 0);
            }

        }
    }

    private class MOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int headerViewsCount = lv.getHeaderViewsCount();
            if (position < headerViewsCount) {
                return;
            }
            // The header offset is taken away again so the index matches the data list.
            MassRecordBean bean = presenter.getBeans().get(position - headerViewsCount);
            Intent intent = new Intent(activity, ChatActivity.class);
            if (TextUtils.isEmpty(bean.getAd_relation_remark())) {
                intent.putExtra("name", bean.getAd_friend_name());
            } else {
                intent.putExtra("name", bean.getAd_relation_remark());
            }
            intent.putExtra("fullId", bean.getFullId());
            intent.putExtra("icon", bean.getFilePath());
            // The chat screen is opened with request code 0, using the remark as the name when
            // there is one and the friend name otherwise.
            activity.startActivityForResult(intent, 0);
        }
    }

    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {

        @Override
        public void loadStart() {
            // Any other negative value means nothing is pending, so no request is sent.
            if (willDeletePosition == -2) {
                presenter.deleteAll();
            } else if (willDeletePosition > -1) {
                presenter.deleteSomeone(willDeletePosition);
            }
        }

        @Override
        public void loadAgain() {

        }

        @Override
        public void loadCompleted() {
            // When a delete leaves the list empty, a reload runs to fetch any records the server
            // still has.
            if (presenter.getBeans().size() <= 0) {
                swipe_conn_pager.setRefreshing(true);
                presenter.reloadData();
            }
        }

        @Override
        public void loadFailed() {
            // The target is reset on failure so a later loadStart does not repeat the failed
            // delete; the layout is then closed through loadCompleted(1000).
            willDeletePosition = -1;
            loadingLayout.loadCompleted(1000);
        }
    }
}
