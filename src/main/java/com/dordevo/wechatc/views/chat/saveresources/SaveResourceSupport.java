/*
 * Shows a dialog listing customer resource categories and passes the user's pick to an
 * OnItemClickListener. Categories come from ApiManager.getCustomerResourceCategories and are kept
 * in a static list shared by every instance. The adapter displays that same list object, so a
 * refresh refills it in place and notifies the adapter on the main thread. A static timestamp of
 * the last request sets a five-minute window during which the cached list is delivered straight
 * away. A pre-draw listener limits the dialog's height.
 */
package com.dordevo.wechatc.views.chat.saveresources;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.views.chat.saveresources.model.CustomerInfoCategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存客户资源的帮助类
 */
public class SaveResourceSupport {
    /**
     * The adapter holds this exact list, so it must be changed in place with clear and addAll and
     * never reassigned.
     */
    private static List<CustomerInfoCategoryModel> mDatas = new ArrayList<>();
    /**
     * Posts the adapter refresh to the main thread, whichever thread the request callback arrives
     * on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private CustomInfoCategoryAdapter adapter;
    private AlertDialog mBottomSheetDialog;
    private RecyclerView mRvContent;

    //点击事件
    public interface OnItemClickListener {
        void itemClick(CustomerInfoCategoryModel customerInfoCategoryModel);
    }

    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    //最大分类框高度
    private int maxDialogCotnentHeight = 500;
    //上次请求时间
    private static long lastRequestTime;

    public SaveResourceSupport(Context context) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_dialog_list, null);

        mBottomSheetDialog = new AlertDialog.Builder(context).setView(contentView).create();
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // This runs before every draw: a measured height of 720 becomes 500, while 400 is
                // left as is. Returning true lets the draw go ahead.
                if (contentView.getHeight() > maxDialogCotnentHeight) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                    layoutParams.height = maxDialogCotnentHeight;
                    contentView.setLayoutParams(layoutParams);
                }
                return true;
            }
        });

        mRvContent = (RecyclerView) contentView.findViewById(R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new CustomInfoCategoryAdapter(context, mDatas);
        mRvContent.setAdapter(adapter);
        adapter.setOnItemClickListener(new com.dordevo.lrecyclerview.interfaces.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores a position that no longer exists in the shared list.
                if (mDatas == null || position >= mDatas.size()) {
                    return;
                }

                CustomerInfoCategoryModel model = mDatas.get(position);
                if (itemClickListener != null) {
                    // The listener is notified before the dialog closes; in
                    // SaveCustomerMediaResourceSupport this starts the save.
                    itemClickListener.itemClick(model);
                }

                mBottomSheetDialog.dismiss();
            }
        });
    }

    public interface OnReqeustCallback<T> {
        /**
         * 请求成功
         *
         * @param data 数据
         */
        void onSuccess(T data);

        /**
         * 请求失败
         *
         * @param errorMsg 错误信息
         */
        void onFailure(String errorMsg);
    }

    /**
     * 获取客户资源分类列表
     *
     * @param forceRequest 是否强制请求
     */
    public void getCustomerResourceCategories(boolean forceRequest, final OnReqeustCallback<List<CustomerInfoCategoryModel>> response) {
        long currentTimeMillis = System.currentTimeMillis();
        long differTime = currentTimeMillis - lastRequestTime;
        // The cached list is delivered only if the request is not forced, fewer than 300000 ms
        // have passed, the list is non-empty and a callback was given. For example, a request made
        // 120000 ms earlier qualifies. The method does not return here, so the request below is
        // still sent and may call onSuccess again.
        if (!forceRequest && (differTime < 5 * 60 * 1000) && !mDatas.isEmpty() && response != null) {
            response.onSuccess(mDatas);
        }
        // The timestamp is updated before the result is known, so a failed request also restarts
        // the five-minute window.
        lastRequestTime = currentTimeMillis;
        ApiManager.getCustomerResourceCategories(new ApiManager.RequestCallBack() {
            @Override
            public void onGetCustomerResourceTypesResult(boolean isSuccess, List<CustomerInfoCategoryModel> models, String errorMsg) {
                if (isSuccess) {
                    // The list is refilled in place so the adapter sees the new data after
                    // notifyDataSetChanged.
                    mDatas.clear();
                    mDatas.addAll(models);
                    response.onSuccess(models);
                } else {
                    response.onFailure(errorMsg);
                }
            }
        });
    }

    /**
     * 展示选择框
     */
    public void showSaveResourceList() {
        // The dialog opens at once showing the current shared list, and it is refreshed when the
        // callback delivers data; a failure leaves the existing entries shown.
        mBottomSheetDialog.show();
        getCustomerResourceCategories(false, new OnReqeustCallback<List<CustomerInfoCategoryModel>>() {
            @Override
            public void onSuccess(List<CustomerInfoCategoryModel> data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    private class CustomInfoCategoryAdapter extends BaseRecyclerAdapter<CustomerInfoCategoryModel> {

        public CustomInfoCategoryAdapter(Context context, List<CustomerInfoCategoryModel> datas) {
            super(context, datas);
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, CustomerInfoCategoryModel item) {
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            // A null or empty name is shown as an empty string.
            tvName.setText(TextUtils.isEmpty(item.name) ? "" : item.name);
        }

        @Override
        protected int getLayoutId(int position) {
            // Every row uses the same single-line layout.
            return R.layout.item_layout_bottom_sheet_list;
        }
    }
}
