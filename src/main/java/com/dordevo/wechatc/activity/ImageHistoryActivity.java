/*
 * Lets the user pick up to five history images and send them to the chat partner passed as the
 * friendId extra. A single ImageHistoryPager fills the only indicator page. addCheckedBean,
 * removeCheckedBean and checkedBeanContains are the public way to change or test the selection,
 * and each change refreshes the send button label. Sending is confirmed in a dialog, after which
 * BitmapUtils.updateImageHistoryCount is called once per chosen image.
 * MOnUploadImageStateListener, registered in init and removed in onDestroy, counts the replies
 * with pendingCount and batchFailed, and returns the list as RESULT_OK when the batch ends without
 * failure.
 */
package com.dordevo.wechatc.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.ImageHistoryListBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.pager.ImageHistoryPager;
import com.dordevo.wechatc.utils.BitmapUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.widget.MIndicatorLayout;

import java.util.ArrayList;

public class ImageHistoryActivity extends BaseBaseActivity implements View.OnClickListener{

    private MIndicatorLayout mIndicatorLayout;
    /**
     * Holds at most 5 beans, capped by addCheckedBean.
     */
    private ArrayList<ImageHistoryListBean.ImageHistoryBean> checkedBeanList = new ArrayList<>();
    /**
     * Replies still outstanding for the current batch; set before the requests are sent and
     * counted down by both listener callbacks.
     */
    private int pendingCount;
    /**
     * Set by any failed reply and cleared when a new batch starts.
     */
    private boolean batchFailed;
    private TextView bt_image_history_send;
    private ImageHistoryPager[] imageHistoryPagers;
    private MOnUploadImageStateListener mOnUploadImageStateListener;
    private String friendId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_image_history;
    }

    private void init() {
        friendId = getIntent().getStringExtra("friendId");
        mIndicatorLayout = (MIndicatorLayout) findViewById(R.id.indicator_image_history);
        // Only one untitled page exists, so the indicator is hidden.
        mIndicatorLayout.setIndicatorVisibility(View.GONE);
        findViewById(R.id.iv_image_history_back).setOnClickListener(this);
        bt_image_history_send = (TextView) findViewById(R.id.bt_image_history_send);
        bt_image_history_send.setOnClickListener(this);
        mOnUploadImageStateListener = new MOnUploadImageStateListener();
        BitmapUtils.setOnUploadImageStateListener(mOnUploadImageStateListener);
        loadClass();
    }

    private void loadClass() {
        // A single pager, created eagerly here, so getPageView finds it already built.
        imageHistoryPagers = new ImageHistoryPager[1];
        for(int i = 0; i < imageHistoryPagers.length;i++){
            imageHistoryPagers[i] = new ImageHistoryPager(this);
        }
        mIndicatorLayout.initConfig(new String[]{""},new MOnPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_image_history_back:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.bt_image_history_send:
                sendImgDialog();
                break;
        }
    }

    public String getId(){
        return friendId;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 from a started activity sends just the pager's last clicked image.
        if(resultCode == 1){
            sendMsg();
        }
    }

    public void sendMsg() {
        // getCurrentItem indexes imageHistoryPagers, which has only slot 0.
        ImageHistoryListBean.ImageHistoryBean clickBean = imageHistoryPagers[mIndicatorLayout.getCurrentItem()].getLastClickBean();
        // Replaces the current selection with that one image, so the list returned on success
        // holds only it.
        checkedBeanList.clear();
        checkedBeanList.add(clickBean);
        pendingCount = 1;
        batchFailed = false;
        BitmapUtils.updateImageHistoryCount(SPUtils.getString("access_token", ""), friendId, clickBean.getAddsendimg_name());
    }

    private class MOnUploadImageStateListener implements BitmapUtils.OnUploadImageStateListener{
        @Override
        public void updateImageHistoryCountSuccess() {
            // Waits for every reply of the batch. If any update failed, the batch reports failure
            // instead of returning images.
            if (--pendingCount > 0) {
                return;
            }
            // With three images sent, pendingCount starts at 3. A success takes it to 2, a failure
            // takes it to 1 and sets batchFailed, and the last success reaches 0; because
            // batchFailed is true, the failure toast is shown.
            if (!batchFailed) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("checkedBeanList",checkedBeanList);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }else{
                ToastUtils.showShort(mContext,"发送失败");
            }
        }

        @Override
        public void updateImageHistoryCountFailed() {
            batchFailed = true;
            // Counts this reply toward the batch without finishing it; only
            // updateImageHistoryCountSuccess checks for the end of the batch.
            pendingCount--;
            ToastUtils.showShort(mContext,"发送失败");
        }

        @Override
        public void uploadSuccess(byte[] url, String access_token) {

        }

        @Override
        public void uploadFailed() {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so BitmapUtils stops calling back into a finished activity.
        BitmapUtils.removeOnUploadImageStateListener(mOnUploadImageStateListener);
    }

    public boolean addCheckedBean(ImageHistoryListBean.ImageHistoryBean bean){
        // Refuses a sixth image, returning false without changing the list or the label.
        if(checkedBeanList.size() >= 5){
            return false;
        }else{
            checkedBeanList.add(bean);
            refreshCheckedCount();
            return true;
        }
    }

    public void removeCheckedBean(ImageHistoryListBean.ImageHistoryBean bean){
        checkedBeanList.remove(bean);
        refreshCheckedCount();
    }

    public boolean checkedBeanContains(ImageHistoryListBean.ImageHistoryBean bean){
        return checkedBeanList.contains(bean);
    }

    public void sendImgDialog(){
        if(checkedBeanList.size() <= 0){
            ToastUtils.showShort(mContext,"未选中图片");
            return;
        }
        new AlertDialog.Builder(this).setTitle("发送图片").setMessage(checkedBeanList.size() + "张").setNegativeButton("取消",null).setPositiveButton("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The count and flag are reset before any request goes out, so every reply of this
                // batch is counted against its size.
                pendingCount = checkedBeanList.size();
                batchFailed = false;
                for(ImageHistoryListBean.ImageHistoryBean bean:checkedBeanList){
                    BitmapUtils.updateImageHistoryCount(SPUtils.getString("access_token", ""),friendId,bean.getAddsendimg_name());
                }
            }
        }).create().show();
    }

    private class MOnPageChangeListener  implements MIndicatorLayout.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            ImageHistoryPager imageHistoryPager = imageHistoryPagers[position];
            if (imageHistoryPager != null) {
                imageHistoryPager.loadData(0);
            }
            Utils.LogE("testSelected");
        }

        @Override
        public View getPageView(int i) {
            Utils.LogE("testPage", i);
            ImageHistoryPager imageHistoryPager = imageHistoryPagers[i];
            if (imageHistoryPager == null) {
                imageHistoryPager = new ImageHistoryPager(ImageHistoryActivity.this);
                imageHistoryPagers[i] = imageHistoryPager;
            }
            return imageHistoryPager.getView();
        }
    }

    public void refreshCheckedCount() {
        int s = checkedBeanList.size();
        if(s > 0){
            // With three images chosen the label reads 发送(3/5); with none it falls back to 发送.
            bt_image_history_send.setText("发送" + "(" + s + "/" + 5 + ")");
        }else{
            bt_image_history_send.setText("发送");
        }
    }

}
