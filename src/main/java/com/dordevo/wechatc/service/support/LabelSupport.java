package com.dordevo.wechatc.service.support;

import android.text.TextUtils;

import com.dordevo.wechatc.bean.LabelListBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The merchant's labels: the categories (GetWeiChart/label_categories) and the labels
 * (GetWeiChart/ad_label_info/), a label belonging to the category with the same ad_label_id and
 * ad_label_name. Results go to DatasSupport.setLabel (refresh true for the cached lists, false for
 * a new load, false with nulls for a failure) and to the open chat's setLabel.
 */
public class LabelSupport {

    /**
     * Loaded lists are served from memory for this long.
     */
    private static final long CACHE_TIME = 1000 * 60 * 5;

    private ArrayList<LabelListBean.LabelBean> label = new ArrayList<>();
    private ArrayList<LabelListBean.LabelBean> labelTypeNameList = new ArrayList<>();
    private HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap = new HashMap<>();
    private long loadTime;
    private boolean loading;

    /**
     * @return true when the lists were delivered from memory, false when they come later
     */
    public boolean getLabelList() {
        boolean cached;
        synchronized (this) {
            cached = loadTime > 0 && loadTime + CACHE_TIME > System.currentTimeMillis();
            if (!cached) {
                // The load under way reports to the listeners.
                if (loading) {
                    return false;
                }
                loading = true;
            }
        }
        if (cached) {
            deliver(true);
            return true;
        }
        final String url = Urls.LOCAL_URL + Urls.labelCategories + "?access_token=" + SPUtils.getString("access_token", "");
        Request request = new Request.Builder().url(url).get().build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                HttpUtils.writeRequestLog("获取标签分类", url, "GET", "", "服务器异常!", e.getMessage());
                loadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                LabelListBean categories = parse("获取标签分类", url, response);
                if (categories == null) {
                    loadFailed();
                    return;
                }
                loadLabels(categories.values);
            }
        });
        return false;
    }

    private void loadLabels(final ArrayList<LabelListBean.LabelBean> categories) {
        final String url = Urls.LOCAL_URL + Urls.allLabelInfo + "?access_token=" + SPUtils.getString("access_token", "");
        Request request = new Request.Builder().url(url).get().build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                HttpUtils.writeRequestLog("获取标签", url, "GET", "", "服务器异常!", e.getMessage());
                loadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                LabelListBean labels = parse("获取标签", url, response);
                if (labels == null) {
                    loadFailed();
                    return;
                }
                ArrayList<LabelListBean.LabelBean> nameList = new ArrayList<>();
                HashMap<String, ArrayList<LabelListBean.LabelBean>> typeMap = new HashMap<>();
                ArrayList<LabelListBean.LabelBean> all = new ArrayList<>();
                if (categories != null) {
                    for (LabelListBean.LabelBean category : categories) {
                        if (category == null || category.ad_label_id == null) {
                            continue;
                        }
                        nameList.add(category);
                        ArrayList<LabelListBean.LabelBean> children = new ArrayList<>();
                        if (labels.values != null) {
                            for (LabelListBean.LabelBean bean : labels.values) {
                                if (bean != null && TextUtils.equals(bean.ad_label_id, category.ad_label_id)
                                        && TextUtils.equals(bean.ad_label_name, category.ad_label_name)) {
                                    children.add(bean);
                                }
                            }
                        }
                        typeMap.put(category.ad_label_id, children);
                    }
                }
                if (labels.values != null) {
                    for (LabelListBean.LabelBean bean : labels.values) {
                        if (bean != null) {
                            all.add(bean);
                        }
                    }
                }
                synchronized (LabelSupport.this) {
                    // New objects rather than refilled ones, so screens iterating the old lists are
                    // not disturbed.
                    label = all;
                    labelTypeNameList = nameList;
                    labelTypeMap = typeMap;
                    loadTime = System.currentTimeMillis();
                    loading = false;
                }
                deliver(false);
            }
        });
    }

    /**
     * The envelope of a 200 answer with succeed true, or null (logged) for anything else.
     */
    private LabelListBean parse(String logTag, String url, Response response) throws IOException {
        if (response.code() != 200) {
            HttpUtils.writeRequestLog(logTag, url, "GET", "", "请求失败!响应状态码异常!", String.valueOf(response.code()));
            response.close();
            return null;
        }
        String json;
        try {
            json = response.body().string();
        } catch (IOException e) {
            HttpUtils.writeRequestLog(logTag, url, "GET", "", "服务器异常!", e.getMessage());
            return null;
        }
        LabelListBean bean;
        try {
            bean = GsonUtils.gson.fromJson(json, LabelListBean.class);
        } catch (Exception e) {
            HttpUtils.writeRequestLog(logTag, url, "GET", "", "json数据解析异常!" + e.getMessage(), json);
            return null;
        }
        if (bean == null || !bean.succeed) {
            HttpUtils.writeRequestLog(logTag, url, "GET", "", "请求失败!", json);
            return null;
        }
        HttpUtils.writeRequestLog(logTag, url, "GET", "", "请求成功!", json);
        return bean;
    }

    private void loadFailed() {
        synchronized (this) {
            loading = false;
        }
        DatasSupport.getInstance().setLabel(false, null, null);
    }

    private void deliver(boolean refresh) {
        DatasSupport datasSupport = DatasSupport.getInstance();
        datasSupport.setLabel(refresh, labelTypeNameList, labelTypeMap);
        if (datasSupport.chatListener != null) {
            datasSupport.chatListener.setLabel(label);
        }
    }

    public ArrayList<LabelListBean.LabelBean> getLabel() {
        return label;
    }

    public HashMap<String, ArrayList<LabelListBean.LabelBean>> getLabelTypeMap() {
        return labelTypeMap;
    }

    public ArrayList<LabelListBean.LabelBean> getLabelTypeNameList() {
        return labelTypeNameList;
    }
}
