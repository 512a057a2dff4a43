/*
 * Shows one contact's saved resources grouped by category in a sticky-header expandable list. Each
 * item opens in an image viewer, a fullscreen video player, a save popup or a file download
 * screen. The contact's identity arrives in the launch intent, and loadData asks DatasSupport for
 * the user info, whose JSON data field holds the resource list. The result comes back in
 * getUserInfoResult, which fetches the category list, sorts the resources under the categories
 * whose ids they carry and refills mDatas. Every outcome, success or failure, ends in
 * refreshComplete, which stops the loading view and the refresh spinners; pull-to-refresh runs the
 * same path through onRefresh.
 */
package com.dordevo.wechatc.views.chat.saveresources;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.dordevo.lrecyclerview.ItemDecoration.sticky.LuStickyItemDecoration;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerViewAdapter;
import com.dordevo.lrecyclerview.recyclerview.expand.GroupModel;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.DownloadFile2Activity;
import com.dordevo.wechatc.activity.ImageActivity2;
import com.dordevo.wechatc.bean.ShareSomethingBean;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.views.chat.saveresources.model.CustomerInfoCategoryModel;
import com.dordevo.wechatc.views.chat.saveresources.model.CustomerInfoModel;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.UserInfoModel;
import com.dordevo.wechatc.views.home.mine.viewfriendcircle.BottomSheetPopupWindow;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomerSaveResourceDetailActivity extends BaseActivity1 implements DatasSupport.OnGetUserInfoListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * These two fields identify the contact; an empty fWechat or a friendType of -1 makes loadData
     * end at once without sending a request.
     */
    private String fWechat;
    private int friendType;

    /**
     * Handed to the adapter in initData and only ever refilled in place with clear and addAll,
     * never reassigned. The callbacks below index into it with the group and child indices the
     * adapter reports.
     */
    private List<GroupModel<CustomerInfoCategoryModel, CustomerInfoModel>> mDatas = new ArrayList<>();

    /**
     * The extra keys used here must match the ones read in initParams.
     */
    public static void launch(Context context, String fWechat, int friendType){
        Intent intent = new Intent(context, CustomerSaveResourceDetailActivity.class);
        intent.putExtra("fWechat", fWechat);
        intent.putExtra("friendType", friendType);
        context.startActivity(intent);
    }

    private ImageView mIvBack;
    private LoadingLayout mLoadingView;
    private SwipeRefreshLayout mSwipteRefreshLayout;
    private LuRecyclerView mRvContent;
    private CustomerResourceAdapter adapter;
    private LuRecyclerViewAdapter luRecyclerViewAdapter;

    //底部菜单点击弹窗
    private BottomSheetPopupWindow bottomSheetPopupWindow;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_customer_save_resource_detail;
    }

    @Override
    protected void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mLoadingView = findViewById(R.id.loading_view);
        mSwipteRefreshLayout = findViewById(R.id.swipe_refersh_layout);
        mRvContent = findViewById(R.id.rv_content);

        //底部弹窗只显示保存选项
        bottomSheetPopupWindow = new BottomSheetPopupWindow(mContext);
        bottomSheetPopupWindow.setOnlySave(true);
    }

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        if(null != intent){
            fWechat = intent.getStringExtra("fWechat");
            // -1 is the default when the extra is absent, and loadData treats it as missing input.
            friendType = intent.getIntExtra("friendType",-1);
        }
    }

    @Override
    protected void initData() {
        ObjectsUtils.initSwipeRefreshLayout(mSwipteRefreshLayout, getResources(), this);

        // The recycler is built over a LuRecyclerViewAdapter that wraps the grouping adapter, and
        // the sticky header decoration takes that wrapper.
        adapter = new CustomerResourceAdapter(mContext,mDatas);
        luRecyclerViewAdapter = new LuRecyclerViewAdapter(adapter);
        mRvContent.setLayoutManager(new LinearLayoutManager(mContext));
        mRvContent.setAdapter(luRecyclerViewAdapter);
        mRvContent.addItemDecoration(new LuStickyItemDecoration(luRecyclerViewAdapter));
        // The loading view stays in its started state until refreshComplete calls loadCompleted.
        mLoadingView.loadStart();
    }

    @Override
    protected void initListener() {
        // Registers this activity to receive getUserInfoResult for the request made in loadData.
        DatasSupport.getInstance().setUserInfoListener(this);

        mIvBack.setOnClickListener(this);

        // adapter is created in initData, so initData must have run before this or setCallback
        // would hit a null adapter.
        adapter.setCallback(new CustomerResourceAdapter.OnOperationCallback() {
            @Override
            public void imageClickListener(int itemPosition, int subItemPosition, View view) {
                // The indices were captured when the row was bound; these checks drop a tap whose
                // group or child no longer exists after mDatas was refilled. The other three
                // callbacks repeat the same checks.
                if(itemPosition < mDatas.size()){
                    GroupModel<CustomerInfoCategoryModel, CustomerInfoModel> groupModel = mDatas.get(itemPosition);
                    if(groupModel.childs != null && subItemPosition < groupModel.childs.size()){
                        CustomerInfoModel model = groupModel.childs.get(subItemPosition);
                        //查看图片
                        ImageActivity2.launch(CustomerSaveResourceDetailActivity.this,view, model.resourceUrl);
                    }
                }
            }

            @Override
            public void videoClickListener(int itemPosition, int subItemPosition) {
                if(itemPosition < mDatas.size()){
                    GroupModel<CustomerInfoCategoryModel, CustomerInfoModel> groupModel = mDatas.get(itemPosition);
                    if(groupModel.childs != null && subItemPosition < groupModel.childs.size()){
                        // The item's title is handed to the player exactly as stored, so an empty
                        // title stays empty rather than becoming the placeholder the adapter
                        // shows.
                        CustomerInfoModel model = groupModel.childs.get(subItemPosition);
                        //查看视频
                        JZVideoPlayerStandard.startFullscreen(CustomerSaveResourceDetailActivity.this, JZVideoPlayerStandard.class, model.resourceUrl, model.title);
                    }
                }
            }

            @Override
            public void videoLongClickListener(int itemPosition, int subItemPosition) {
                if(itemPosition < mDatas.size()){
                    GroupModel<CustomerInfoCategoryModel, CustomerInfoModel> groupModel = mDatas.get(itemPosition);
                    if(groupModel.childs != null && subItemPosition < groupModel.childs.size()){
                        CustomerInfoModel model = groupModel.childs.get(subItemPosition);
                        //显示弹窗
                        bottomSheetPopupWindow.setModel("", model.resourceUrl, false);
                        // Reuses the single popup built in initView, which was limited to the save
                        // option.
                        bottomSheetPopupWindow.showPopup();
                    }
                }
            }

            @Override
            public void fileClickListener(int itemPosition, int subItemPosition) {
                if(itemPosition < mDatas.size()){
                    GroupModel<CustomerInfoCategoryModel, CustomerInfoModel> groupModel = mDatas.get(itemPosition);
                    if(groupModel.childs != null && subItemPosition < groupModel.childs.size()){
                        CustomerInfoModel model = groupModel.childs.get(subItemPosition);

                        //查看文件
                        Intent intent = new Intent(mContext, DownloadFile2Activity.class);
                        ShareSomethingBean bean = new ShareSomethingBean();
                        bean.url = model.resourceUrl;
                        // md5 gets the last path segment of the URL, so a URL ending in
                        // /files/abc.pdf gives abc.pdf. With no slash, lastIndexOf returns -1 and
                        // the whole URL is used.
                        bean.md5 = model.resourceUrl.substring(model.resourceUrl.lastIndexOf("/")+1);
                        bean.title = model.title;
                        // The bean is serialized to JSON under the fileInfo key for the download
                        // screen to read.
                        intent.putExtra("fileInfo", GsonUtils.gson.toJson(bean));
                        startActivity(intent);
                    }
                }
            }

        });
    }

    @Override
    protected void loadData(boolean isPullRefresh) {
        // Missing input skips the request and ends with the failure hint, code 2.
        if(TextUtils.isEmpty(fWechat)|| friendType == -1){
            refreshComplete(2);
        } else {
            DatasSupport.getInstance().getUserInfo(fWechat,friendType, isPullRefresh);
        }
    }

    @Override
    public void getUserInfoResult(boolean isSuccess, UserInfoModel model) {
        // Each outcome ends in exactly one refreshComplete call posted through handler. Code 2
        // covers a failed request, empty data, a list that parses to null and a failed category
        // request; code 1 means no categories came back, and code 0 follows grouping.
        if (isSuccess) {
            if (null != model && !TextUtils.isEmpty(model.data)) {
                String json = model.data;
                // The TypeToken keeps the List element type, so Gson builds CustomerInfoModel
                // objects rather than generic maps.
                Type listType = new TypeToken<List<CustomerInfoModel>>() {
                }.getType();
                final List<CustomerInfoModel> childrens = GsonUtils.gson.fromJson(json, listType);

                // A list that parses to null ends as a failure. Otherwise the categories come from
                // a second request, and the grouping runs inside its callback.
                if(childrens == null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshComplete(2);
                        }
                    });
                    return;
                }

                //获取分类
                ApiManager.getCustomerResourceCategories(new ApiManager.RequestCallBack() {
                    @Override
                    public void onGetCustomerResourceTypesResult(boolean isSuccess, List<CustomerInfoCategoryModel> models, String msg) {
                        if (isSuccess) {
                            // With no categories, mDatas is emptied and loading ends with the
                            // no-data hint.
                            if (models == null || models.isEmpty()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDatas.clear();
                                        refreshComplete(1);
                                    }
                                });
                            } else {
                                //存放分好类的数据
                                List<GroupModel<CustomerInfoCategoryModel, CustomerInfoModel>> list = new ArrayList<>();
                                //遍历分类数据，与需要展示的资料数据分层处理
                                for(CustomerInfoCategoryModel categoryModel : models){
                                    // Groups follow the order of the category list, and children
                                    // keep their order from the JSON.
                                    GroupModel<CustomerInfoCategoryModel, CustomerInfoModel> groupModel = new GroupModel<>();
                                    groupModel.parent = categoryModel;
                                    //遍历资料数据
                                    for(CustomerInfoModel infoModel : childrens){
                                        //分离文件类型，例如：一份pdf的资料，后缀名需要.分割切换为 pdf
                                        if(TextUtils.isEmpty(infoModel.fileSubfix)){
                                            // An empty suffix is taken from the last segment of
                                            // the URL, so .../docs/report.pdf gives pdf. A name
                                            // ending in a dot, or a URL with no slash, leaves the
                                            // suffix empty.
                                            infoModel.fileSubfix = "";
                                            if(!TextUtils.isEmpty(infoModel.resourceUrl)){
                                                final int position = infoModel.resourceUrl.lastIndexOf("/");
                                                if(position != -1) {
                                                    String str = infoModel.resourceUrl.substring(position + 1);
                                                    final int index = str.lastIndexOf(".");
                                                    if (index != -1 && index != str.length()-1) {
                                                        infoModel.fileSubfix = str.substring(index + 1);
                                                    }
                                                }
                                            }
                                        } else {
                                            // A suffix containing a dot keeps only the text after
                                            // the last dot, so .pdf gives pdf and a.tar.gz gives
                                            // gz, while pdf. is left as it is. Each result is
                                            // stable under these same rules, so the repeat pass
                                            // made for every later category changes nothing.
                                            if (infoModel.fileSubfix.contains(".")) {
                                                int index = infoModel.fileSubfix.lastIndexOf(".");
                                                if (index != -1 && index != infoModel.fileSubfix.length() - 1) {
                                                    infoModel.fileSubfix = infoModel.fileSubfix.substring(index + 1);
                                                }
                                            }
                                        }

                                        // A resource goes under every category whose id equals its
                                        // customerCategoryId; a resource that matches no category
                                        // is shown nowhere.
                                        if(categoryModel.id == infoModel.customerCategoryId){
                                            //当资料所属的分类id与遍历的所有分类的id相同，则分类下包含改资料
                                            if(groupModel.childs == null){
                                                groupModel.childs = new ArrayList<>();
                                            }
                                            groupModel.childs.add(infoModel);
                                        }
                                    }
                                    //分类下没有数据，则不展示该分类
                                    if(groupModel.childs == null || groupModel.childs.isEmpty()){
                                        continue;
                                    }
                                    list.add(groupModel);
                                }
                                // If every category ends up empty, the list is cleared and the
                                // load still completes with code 0.
                                mDatas.clear();
                                mDatas.addAll(list);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshComplete(0);
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshComplete(2);
                                }
                            });
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshComplete(2);
                    }
                });
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshComplete(2);
                }
            });
        }
    }

    /**
     * Code 1 shows the no-data hint, code 2 the retry hint, and any other value, including 0, the
     * all-loaded hint. The method then rebinds the list, sets that hint on the footer, ends the
     * loading view and ends the recycler's refresh state.
     */
    private void refreshComplete(int resultCode) {
        String hint;
        switch (resultCode) {
            case 1:
                hint = "暂无数据";
                break;
            case 2:
                hint = "加载失败,请稍后重试";
                break;
            default:
                hint = "已经全部加载完成";
        }
        adapter.notifyDataSetChanged();
        mRvContent.setNoMore(false);
        mRvContent.setFooterViewHint("", hint, "");
        mRvContent.setNoMore(true);
        mLoadingView.loadCompleted();
        mRvContent.refreshComplete(0);
        // The swipe spinner is stopped 300 ms later, and only when a pull refresh is showing it.
        if (mSwipteRefreshLayout.isRefreshing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipteRefreshLayout.setRefreshing(false);
                }
            }, 300);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back){
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // When JZVideoPlayer.backPress returns true, the player has handled the press and the
        // activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads with isPullRefresh set to true, which is passed through to
        // DatasSupport.getUserInfo.
        loadData(true);
    }
}
