/*
 * Shows one friend request, received as a Parcelable extra, and offers to accept or ignore it
 * depending on its status. initData fills the views and chooses which buttons appear. onNewIntent
 * swaps in a new request and runs initData again, while the click listeners from initConfig stay
 * in place. Accepting starts FriendRequestVerifyActivity with a one-element JSON array; when that
 * returns result code 1, this activity passes 1 back and closes. Ignoring posts status 1001 for
 * the request, updates DatasSupport and finishes with result code 2.
 */
package com.dordevo.wechatc.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.FriendRequestBean;
import com.dordevo.wechatc.bean.FriendRequestStatusBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;

import java.util.ArrayList;

import okhttp3.Call;

public class FriendRequestDetailsActivity extends BaseBaseActivity implements View.OnClickListener {

    private FriendRequestBean friendRequestBean;
    private ImageView iv_details_icon;
    private TextView tv_details_name;
    private ImageView iv_details_back;
    private ImageView iv_details_sex;
    private TextView tv_details_scene;
    private TextView tv_details_time;
    private TextView tv_details_say_hi;
    private TextView bt_pass;
    private TextView bt_ignore;
    /**
     * Non-null while an ignore request is in flight; onClick checks it so repeated taps do not
     * post twice, and both callbacks reset it.
     */
    private Call call;
    private TextView tv_details_device_id;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_friend_request_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        friendRequestBean = getIntent().getParcelableExtra("friendRequestBean");
        init();
        initData();
        initConfig();
    }

    private void init() {
        tv_details_name = (TextView) findViewById(R.id.tv_details_name);
        tv_details_device_id = (TextView) findViewById(R.id.tv_details_device_id);
        iv_details_icon = (ImageView) findViewById(R.id.iv_details_icon);
        iv_details_back = (ImageView) findViewById(R.id.iv_details_back);
        iv_details_sex = (ImageView) findViewById(R.id.iv_details_sex);
        tv_details_scene = (TextView) findViewById(R.id.tv_details_scene);
        tv_details_time = (TextView) findViewById(R.id.tv_details_time);
        tv_details_say_hi = (TextView) findViewById(R.id.tv_details_say_hi);
        bt_pass = (TextView) findViewById(R.id.bt_pass);
        bt_ignore = (TextView) findViewById(R.id.bt_ignore);
    }

    /**
     * Can run again from onNewIntent, so the 0/1000 and 1001 branches each set the ignore button's
     * text, background and listener anew rather than keeping the earlier state.
     */
    private void initData() {
        iv_details_icon.setTag(0);
        ImageLoaderUtils.INSTANCE.loadRoudHeadImage(mContext, friendRequestBean.smallheadimgurl, iv_details_icon);
        tv_details_name.setText(friendRequestBean.nickname);
        tv_details_device_id.setText(friendRequestBean.deviceId);

        tv_details_time.setText(Utils.timeParse(friendRequestBean.requestTime, true));
        tv_details_scene.setText(sceneType(friendRequestBean.scene));
        if (TextUtils.isEmpty(friendRequestBean.sayHi)){
            // An empty or null greeting falls back to a default line.
            tv_details_say_hi.setText("对方请求添加你为好友");
        }else{
            tv_details_say_hi.setText(friendRequestBean.sayHi);
        }
        // 1 and 2 pick the two sex icons; any other value hides the icon.
        if (friendRequestBean.sex==1){
            iv_details_sex.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.man_sign));
        }else if (friendRequestBean.sex==2){
            iv_details_sex.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.women_sign));
        }else{
            iv_details_sex.setVisibility(View.GONE);
        }
        //展示按钮 0：接受，1：已添加，1000：已发送，1001：已忽略
        if (friendRequestBean.status==1){
            // Status 1 hides both buttons; 0 and 1000 show both with the ignore button active; any
            // code not handled below also hides both.
            bt_pass.setVisibility(View.GONE);
            bt_ignore.setVisibility(View.GONE);
        }else if (friendRequestBean.status==0||friendRequestBean.status==1000){
            bt_pass.setText("通过验证");
            bt_ignore.setText("忽略此申请");
            bt_ignore.setOnClickListener(this);
            bt_ignore.setBackgroundResource(R.drawable.selector_button_ignore);
            bt_pass.setVisibility(View.VISIBLE);
            bt_ignore.setVisibility(View.VISIBLE);
        }else if (friendRequestBean.status==1001){//已忽略
            bt_ignore.setText("已忽略");
            // The listener is removed so an already ignored request cannot be ignored again, while
            // the pass button stays available.
            bt_ignore.setOnClickListener(null);
            bt_ignore.setBackgroundResource(R.drawable.shape_button_ignore_pressed);
            bt_pass.setVisibility(View.VISIBLE);
            bt_ignore.setVisibility(View.VISIBLE);
        }else{
            bt_pass.setVisibility(View.GONE);
            bt_ignore.setVisibility(View.GONE);
        }
    }

    private void initConfig() {
        iv_details_back.setOnClickListener(this);
        iv_details_icon.setOnClickListener(this);
        bt_pass.setOnClickListener(this);
        // Clears the unread friend request count, as FriendRequestActivity does when it opens.
        DatasSupport.getInstance().clearUnreadFriendRequestNum();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the shown request; only initData reruns, since the views and listeners from
        // init and initConfig are already in place.
        friendRequestBean = intent.getParcelableExtra("friendRequestBean");
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_details_back:
                finish();
                break;
            case R.id.iv_details_icon:
                IconActivity.launch(this,iv_details_icon,friendRequestBean.smallheadimgurl);
                break;
            case R.id.bt_pass:
                // Status 1 does nothing, and its button is hidden anyway; 0, 1000 and 1001 start
                // verification with the request wrapped in a one-element JSON array, the same
                // shape the list screen sends.
                if (friendRequestBean.status==1){

                }else if (friendRequestBean.status==0||friendRequestBean.status==1000||friendRequestBean.status==1001){
                    Intent intent = new Intent(this, FriendRequestVerifyActivity.class);
                    ArrayList<FriendRequestBean> friendRequestBeans = new ArrayList<>();
                    friendRequestBeans.add(friendRequestBean);
                    intent.putExtra("friendRequestBean", GsonUtils.gson.toJson(friendRequestBeans));
                    startActivityForResult(intent,0);
                }
                break;
            case R.id.bt_ignore:
                if (call==null){
                    ignore();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 忽略
     */
    private void ignore(){
        // Builds a one-element list carrying this request's id and the ignored status 1001.
        ArrayList<FriendRequestStatusBean> friendRequestStatusBeans = new ArrayList<>();

        //忽略
        FriendRequestStatusBean friendRequestStatusBean = new FriendRequestStatusBean();
        friendRequestStatusBean.notification_id = friendRequestBean.id;
        friendRequestStatusBean.notification_stte = 1001;
        friendRequestStatusBeans.add(friendRequestStatusBean);

        NetWorkRequestUtils.commonPOST("notification", GsonUtils.gson.toJson(friendRequestStatusBeans), "更新状态失败", new NetWorkRequestUtils.RequestCommonBeanCallBack() {
            @Override
            public void setData(CommonBean data) {
                // Clearing call in both success and failure lets a later tap retry.
                call = null;
                if (data.succeed) {
                    // On success the shared DatasSupport copy is given the ignored status so it
                    // matches what was posted.
                    if (DatasSupport.getInstance()!=null){
                        DatasSupport.getInstance().setFriendRequestStatus(friendRequestBean.id, 1001);
                    }
                    //结果码2：已忽略
                    setResult(2);
                    finish();
                } else {
                    // A response with succeed false shows its values text and keeps this screen
                    // open.
                    ToastUtils.showShort(mContext, data.values);
                }
            }

            @Override
            public void failure(int code) {
                call = null;
                ToastUtils.showShort(mContext, "更新状态失败");
            }

            @Override
            public void setCall(Call call) {
                // Keeps the in-flight call so onClick can tell a request is pending.
                FriendRequestDetailsActivity.this.call = call;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //结果码为1时将结果传回上一页并关闭
        if (resultCode==1){
            // requestCode is not checked; any other result code leaves this screen open.
            setResult(1);
            finish();
        }
    }

    /**
     * 根据相应代码返回相应的文本信息
     * @param sceneId
     * @return
     */
    private String sceneType(int sceneId){
        // Maps scene codes to a description, e.g. 14 gives the group chat text; unlisted codes
        // such as 2 give the unknown text.
        switch (sceneId){
            case 1:
                return "对方通过搜索QQ号添加";
            case 3:
                return "对方通过搜索微信号添加";
            case 6:
                return "对方被删除后再次添加";
            case 14:
                return "对方通过群聊添加";
            case 15:
                return "对方通过搜索手机号添加";
            case 17:
                return "对方通过名片分享添加";
            case 30:
                return "对方通过扫一扫添加";
            default:
                return "未知";
        }
    }
}
