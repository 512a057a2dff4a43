/*
 * Builds the grouped knowledge list for one knowledge type. It requests the categories, puts a
 * personal-collection category at index 0, then requests each category's children and hands the
 * finished groups to Callback. Each group is added to the shared list before its child request is
 * sent, so group order follows category order whatever order the replies arrive in. A
 * CountDownLatch sized to the category count holds getKnowlegeList inside the category reply until
 * every child request has answered; then groups with no children are dropped.
 */
package com.dordevo.wechatc.views.knowledge;

import com.dordevo.lrecyclerview.recyclerview.expand.GroupModel;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeCategoryModel;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeChildModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public enum KnowledgeSupport {
    INSTANCE;

    public interface Callback {
        void onSuccess(List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas);

        void onFailure(String message);
    }

    /**
     * Reports one of three results: the filtered groups through onSuccess, the category request's
     * message through onFailure, or a fixed message through onFailure if the wait is interrupted.
     */
    public void getKnowlegeList(final KnowledgeType knowledgeType, final Callback callback) {
        ApiManager.getKnowledgeCategoryList(knowledgeType.type, new ApiManager.RequestCallBack() {
            @Override
            public void onGetKnowledgeCategoryListResult(boolean success, List<KnowledgeCategoryModel> datas, String message) {
                if (success) {
                    addPersonCollection(knowledgeType.type,datas);
                    // Sized after addPersonCollection, so the count includes the collection group.
                    // With 3 fetched categories the latch starts at 4, and await returns after 4
                    // countDown calls.
                    final CountDownLatch countDownLatch = new CountDownLatch(datas.size());
                    final List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas = new ArrayList<>();
                    for (final KnowledgeCategoryModel model : datas) {
                        if (model.isCollectionCategory) {
                            getKnowledgeCollectionChildList(countDownLatch, mDatas, model);
                        } else {
                            getKnowledgeChildList(countDownLatch, mDatas, model);
                        }
                    }
                    try {
                        countDownLatch.await();
                        deleteNullDatas(mDatas);
                        callback.onSuccess(mDatas);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        callback.onFailure("数据获取异常!");
                    }
                } else {
                    callback.onFailure(message);
                }
            }
        });
    }

    /**
     * Collects first and removes afterward, because removing from mDatas inside the for-each would
     * throw ConcurrentModificationException. Groups whose child request failed still have childs
     * null, so they are dropped here too.
     */
    private void deleteNullDatas(List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas) {
        List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> tempDatas = new ArrayList<>();
        for (GroupModel<KnowledgeCategoryModel, KnowledgeChildModel> mData : mDatas) {
            if (mData.childs == null || mData.childs.isEmpty()) {
                tempDatas.add(mData);
            }
        }
        mDatas.removeAll(tempDatas);
    }

    // 添加个人收藏
    private void addPersonCollection(int type, List<KnowledgeCategoryModel> datas) {
        KnowledgeCategoryModel mData = new KnowledgeCategoryModel();
        // The collection category carries the type code as its id, and
        // getKnowledgeCollectionChildList sends that id; for Applet it is 6.
        mData.id = type;
        mData.name = "个人收藏";
        mData.isCollectionCategory = true;
        datas.add(0, mData);
    }

    private void getKnowledgeChildList(final CountDownLatch countDownLatch, final List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas, KnowledgeCategoryModel parentData) {
        final GroupModel<KnowledgeCategoryModel, KnowledgeChildModel> groupModel = new GroupModel<>();
        groupModel.parent = parentData;
        mDatas.add(groupModel);
        ApiManager.getKnowledgeChildList(parentData.id, new ApiManager.RequestCallBack() {
            @Override
            public void onGetKnowledgeChildListResult(boolean success, List<KnowledgeChildModel> datas, String message) {
                if (success) {
                    groupModel.childs = datas;
                    // Counted down on success and on failure alike, so a failed category cannot
                    // keep getKnowlegeList's await open; its group simply stays without children.
                    countDownLatch.countDown();
                } else {
                    countDownLatch.countDown();
                }
            }
        });
    }

    private void getKnowledgeCollectionChildList(final CountDownLatch countDownLatch, final List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas, KnowledgeCategoryModel parentData) {
        final GroupModel<KnowledgeCategoryModel, KnowledgeChildModel> groupModel = new GroupModel<>();
        groupModel.parent = parentData;
        mDatas.add(groupModel);
        // Same steps as getKnowledgeChildList, except the children come from the collection
        // request.
        ApiManager.getCollectionKnowledgeChildList(parentData.id, new ApiManager.RequestCallBack() {
            @Override
            public void onGetKnowledgeChildListResult(boolean success, List<KnowledgeChildModel> datas, String message) {
                if (success) {
                    groupModel.childs = datas;
                    countDownLatch.countDown();
                } else {
                    countDownLatch.countDown();
                }
            }
        });
    }
}
