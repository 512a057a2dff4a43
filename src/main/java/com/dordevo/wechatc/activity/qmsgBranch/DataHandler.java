/*
 * Pages mass-send records from the server and deletes them, keeping the combined list that the
 * adapter and UI read through getBeans. loadData asks for page 1 on RELOAD or the page after the
 * last loaded one on LOAD_MORE. Page and list change only after a response parses with succeed
 * set, and then the listener is told. Deletes POST a recipient id, and on success either drop the
 * matching row or clear the list. Every request stores its okhttp Call so the owner can cancel it,
 * and every callback checks that a listener is set.
 */
package com.dordevo.wechatc.activity.qmsgBranch;

import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.MassRecordBean;
import com.dordevo.wechatc.bean.MassRecordListBean;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;

import java.util.ArrayList;

import okhttp3.Call;

public class DataHandler {
    /**
     * Last page loaded successfully; it stays 0 until a load succeeds, so a LOAD_MORE before any
     * reload also requests page 1.
     */
    private int page;
    private int lastRecordSize;
    private Call call;
    /**
     * A RELOAD adopts the response's list object and LOAD_MORE appends to it, so a reference taken
     * from getBeans before a reload still points at the old list.
     */
    private ArrayList<MassRecordBean> massRecordBeans = new ArrayList<>();
    private OnLoadStateListener listener;

    public synchronized void loadData(final LoadType type) {
        // For example, after page 3 has loaded, LOAD_MORE requests page 4 while RELOAD requests
        // page 1; page itself is not touched until the response succeeds.
        final int tPage = type == LoadType.RELOAD ? 1 : page + 1;
        NetWorkRequestUtils.commonGET("RecordMess?page=" + tPage, new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setData(String result) {
                Utils.LogE("massRecord", result);
                MassRecordListBean recordListBean;
                try {
                    // A parse exception is reported as a failure for the same load type, and page
                    // and list stay unchanged.
                    recordListBean = GsonUtils.gson.fromJson(result, MassRecordListBean.class);
                } catch (Exception e) {
                    if (listener != null) {
                        listener.loadDataFailure(type);
                    }
                    return;
                }
                if (recordListBean.succeed) {
                    // A missing values array is treated as an empty page, so the listener is told
                    // that 0 rows were added.
                    if (recordListBean.values == null) {
                        recordListBean.values = new ArrayList<>();
                    }
                    for (MassRecordBean bean : recordListBean.values) {
                        // fullId joins the friend id and wechat id; it later finds the row to
                        // delete and is passed to the chat screen.
                        bean.setFullId(bean.getAd_friend_id() + "—" + bean.getAd_massrecord_wechatid());
                    }
                    if (type == LoadType.RELOAD) {
                        page = 1;
                        massRecordBeans = recordListBean.values;
                    } else {
                        // page advances only here, so a failed LOAD_MORE requests the same page
                        // again next time.
                        page++;
                        massRecordBeans.addAll(recordListBean.values);
                    }

                    if (listener != null) {
                        // size is the number of rows in this response, not the list total; the UI
                        // uses it to finish a load-more.
                        listener.loadDataSuccessful(type, recordListBean.values.size());
                    }
                    lastRecordSize = massRecordBeans.size();

                } else {
                    if (listener != null) {
                        listener.loadDataFailure(type);
                    }
                }
            }

            @Override
            public void failure(int errorCode) {
                if (listener != null) {
                    listener.loadDataFailure(type);
                }
            }

            @Override
            public void setCall(Call call) {
                // Only the latest Call is kept, so starting a new request replaces any earlier one
                // here.
                DataHandler.this.call = call;
            }
        });
    }

    public synchronized void deleteSomeone(int willDeletePosition) {
        // The position is turned into a fullId now; on success the row is then found by that id
        // rather than by the index.
        deleteSomeone(massRecordBeans.get(willDeletePosition).getFullId(), willDeletePosition);
    }

    public synchronized void deleteAll() {
        // position -1 makes the success branch clear the whole local list instead of searching for
        // one row.
        deleteSomeone("-1—all", -1);
    }

    private synchronized void deleteSomeone(final String fullId, final int position) {
        DeleteBean deleteBean = new DataHandler.DeleteBean();
        deleteBean.ad_massrecord_recipient = fullId;

        // The body is the JSON form of DeleteBean, whose single field holds the recipient id.
        NetWorkRequestUtils.commonPOST("RecordMess", GsonUtils.gson.toJson(deleteBean), "删除失败", new NetWorkRequestUtils.RequestCommonBeanCallBack() {
            @Override
            public void setData(CommonBean commonBean) {
                if (commonBean.succeed) {
                    if (position == -1) {
                        massRecordBeans.clear();
                    } else {
                        // Removes the row whose fullId was sent, wherever it now sits.
                        for (int i = 0; i < massRecordBeans.size(); i++) {
                            if (fullId.equals(massRecordBeans.get(i).getFullId())) {
                                massRecordBeans.remove(i);
                                break;
                            }
                        }
                    }
                    lastRecordSize = massRecordBeans.size();
                    if (listener != null) {
                        listener.deleteItemSuccessful();
                    }
                } else {
                    if (listener != null) {
                        // The server's values string is passed on as the failure message.
                        listener.deleteItemFailure(commonBean.values);
                    }
                }

            }

            @Override
            public void failure(int errorCode) {
                if (listener != null) {
                    listener.deleteItemFailure("删除失败");
                }
            }

            @Override
            public void setCall(Call call) {
                DataHandler.this.call = call;
            }
        });
    }

    public Call getCall() {
        return call;
    }

    public ArrayList<MassRecordBean> getBeans() {
        return massRecordBeans;
    }

    public void setOnLoadStateListener(OnLoadStateListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks run from the network callbacks, and UIHandler switches to the UI thread before it
     * touches any views.
     */
    public interface OnLoadStateListener {
        void loadDataSuccessful(LoadType type, int size);

        void loadDataFailure(LoadType type);

        void deleteItemSuccessful();

        void deleteItemFailure(String message);
    }

    /**
     * Gson serializes the private field under its own name, which becomes the request key.
     */
    private class DeleteBean {
        private String ad_massrecord_recipient;
    }
}
