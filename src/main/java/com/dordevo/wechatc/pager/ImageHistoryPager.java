/*
 * Shows the images the user has sent, fetched from the GetSendImg endpoint with type 0, and opens
 * a tapped image full size. loadData issues the request and moves LoadingLayout through start and
 * then completed or failed. MOnLoadStatusListener binds the list on completion and calls loadData
 * again on retry. The last clicked position is kept so the hosting activity can ask which image
 * was opened.
 */
package com.dordevo.wechatc.pager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.ImageHistoryActivity;
import com.dordevo.wechatc.activity.PictureLargeActivity;
import com.dordevo.wechatc.adapter.ImageHistoryBaseAdapter;
import com.dordevo.wechatc.bean.ImageHistoryListBean;
import com.dordevo.wechatc.bean.ImageHistoryListBean.ImageHistoryBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wechatc.widget.MFooterListView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ImageHistoryPager extends KnowladgeBasePager {

    private final TextView tv_picture;
    /**
     * Null until a successful fetch; the guard in loadData relies on that to fetch at most once.
     */
    private ArrayList<ImageHistoryBean> imageHistoryBeen;
    private MFooterListView lv_picture;
    private ImageHistoryActivity activity;
    private final LoadingLayout loading_layout;
    private ImageHistoryBaseAdapter imageHistoryBaseAdapter;
    private int lastClickPosition;
    /**
     * Stores the id passed to loadData for loadAgain; the request URL itself does not include it.
     */
    private int groupId;

    public ImageHistoryPager(ImageHistoryActivity activity) {
        this.activity = activity;
        view = View.inflate(activity, R.layout.activity_picture_pager, null);
        loading_layout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        tv_picture = (TextView) view.findViewById(R.id.tv_picture);
        loading_layout.setOnLoadStatusListener(new MOnLoadStatusListener());
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void loadData(int id) {
        // With no retry flag, this fetches only while the list is null and the status is not 0.
        if (imageHistoryBeen == null && loading_layout.getLoadStatus() != 0) {
            groupId = id;
            loading_layout.loadStart();
            Request build = new Request.Builder()
                    .url(Urls.LOCAL_URL + "GetWeiChart/GetSendImg" +
                            "?access_token=" + SPUtils.getString("access_token", "") +
                            "&type=" + 0)
                    .get().build();
            NetUtils.client.newCall(build).enqueue(new MCallBack() {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    loading_layout.loadFailed();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (response.code() == NetUtils.CODE_OK) {
                        String result = response.body().string();
                        ImageHistoryListBean imageHistoryListBean = GsonUtils.gson.fromJson(result, ImageHistoryListBean.class);
                        // getValues supplies the list that the adapter, the click handler and
                        // getLastClickBean all index into.
                        imageHistoryBeen = imageHistoryListBean.getValues();
                        loading_layout.loadCompleted();
                    } else {
                        loading_layout.loadFailed();
                    }
                }
            });

        }
    }

    public int getLastClickPosition() {
        return lastClickPosition;
    }

    public ImageHistoryBean getLastClickBean() {
        // Indexes the loaded list by the last clicked position, which is 0 before any click.
        return imageHistoryBeen.get(lastClickPosition);
    }

    private class MOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row's tag must be an ImageHistoryBaseAdapter.ViewHolder. Its image view
            // is handed to PictureLargeActivity along with the full URL.
            ImageHistoryBaseAdapter.ViewHolder viewHolder = (ImageHistoryBaseAdapter.ViewHolder) view.getTag();
            // The URL is ImageLoaderUtils' domain prefix plus the stored file name, so a name
            // a.jpg gives prefix + a.jpg.
            PictureLargeActivity.launch(activity,viewHolder.iv_picture_item,ImageLoaderUtils.INSTANCE.URL_QINIU_DOMAIN+imageHistoryBeen.get(position).getAddsendimg_name());

            lastClickPosition = position;
        }
    }

    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {
        @Override
        public void loadStart() {
        }

        @Override
        public void loadCompleted() {
            // The empty hint is hidden only when at least one image came back.
            if (imageHistoryBeen.size() > 0) {
                tv_picture.setVisibility(View.GONE);
            }
            lv_picture = (MFooterListView) view.findViewById(R.id.lv_picture);
            imageHistoryBaseAdapter = new ImageHistoryBaseAdapter(activity, imageHistoryBeen);
            lv_picture.setAdapter(imageHistoryBaseAdapter);
            lv_picture.setOnItemClickListener(new MOnItemClickListener());

        }

        @Override
        public void loadFailed() {
        }

        @Override
        public void loadAgain() {
            loadData(groupId);
        }
    }
}
