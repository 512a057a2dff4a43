/*
 * Loads a server-supplied web page into a WebView and lets the user pick the calling mode for the
 * phone side. On create, the loading layout's start callback sets up the WebView and posts the
 * launching intent's extras as JSON to the getinfo endpoint; the reply's value is loaded as the
 * page URL, and the page-finished callback ends the loading state. Links matching a marker pattern
 * are intercepted, and their Tel parameter is posted to a dialing endpoint. The mode button opens
 * a two-item dialog: choiceWhich holds the pick until OK posts it, and a successful save updates
 * MineInfoSupport and the button label.
 */
package com.dordevo.wechatc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.service.support.MineInfoSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Y3SystemActivity extends BaseBaseActivity implements View.OnClickListener {
    /**
     * These values serve both as appMode codes and as indexes into the dialog's item array, so
     * SIP_MODE must stay 0 and PHONE_MODE must stay 1.
     */
    private final int SIP_MODE = 0;
    private final int PHONE_MODE = 1;

    private TextView tv_title;
    private TextView bt;
    private WebView web;
    private LoadingLayout loadingLayout, savingLayout;
    /**
     * Pending dialog selection. It is reset from appMode each time the dialog opens and is only
     * sent to the server when OK is pressed.
     */
    private int choiceWhich;
    /**
     * Holds the latest dialing request, received through setCall, so onDestroy can cancel it. The
     * save request started in postResult is not stored here.
     */
    private Call call;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_y3_system;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first, because initConfig uses the views it looks up.
        init();
        initConfig();
    }

    private void init() {
        loadingLayout = findViewById(R.id.loading_layout);
        savingLayout = findViewById(R.id.loadingLayout);
        tv_title = findViewById(R.id.tv_title);
        bt = findViewById(R.id.bt);
        web = findViewById(R.id.wv_y3);
    }

    private void initConfig() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        bt.setOnClickListener(this);
        tv_title.setText("客户管理系统");
        setDescription(bt, LoginSupport.INSTANCE.mineBean.appMode);
        // savingLayout serves only as the "saving" overlay for postResult, while loadingLayout
        // covers the page load.
        savingLayout.setLoadingBackgroundColor(Color.TRANSPARENT);
        loadingLayout.setOnLoadStatusListener(new MOnLoadStatusListener());
        // The listener is registered before the load starts, so MOnLoadStatusListener drives the
        // first page fetch.
        loadingLayout.loadStart();
    }

    /**
     * Any appMode other than SIP_MODE gets the phone label, including values other than 0 and 1.
     */
    private void setDescription(TextView mBt, int appMode) {
        if (appMode == SIP_MODE) {
            mBt.setText("SIP分机");
        } else {
            mBt.setText("手机");
        }
    }

    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        MDialogOnClickListener listener = new MDialogOnClickListener();
        String[] str = {"SIP分机", "手机"};
        builder.setPositiveButton("确定", listener);
        // Seeding choiceWhich with the current mode means pressing OK without tapping an item
        // re-posts the current mode. The same value marks the preselected item, so only 0 or 1
        // shows a checked entry.
        choiceWhich = LoginSupport.INSTANCE.mineBean.appMode;
        builder.setSingleChoiceItems(str, LoginSupport.INSTANCE.mineBean.appMode, listener);
        builder.setTitle("手机端");
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Cancelling a pending dialing request stops its callback from showing a toast after the
        // activity is gone.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's own history first and only leaves the activity when
        // there is no earlier page.
        if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {
        @Override
        public void loadStart() {
            initWebView();
            getY3Url();
        }

        @Override
        public void loadCompleted() {
            web.setVisibility(View.VISIBLE);
        }

        @Override
        public void loadFailed() {
        }

        /**
         * A retry only refetches the URL, because the WebView was already configured in loadStart.
         */
        @Override
        public void loadAgain() {
            getY3Url();
        }
    }

    private class MDialogOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // BUTTON_POSITIVE is the OK button. List taps arrive here as the item index, so
                // cases 0 and 1 rely on the modes matching the order of the dialog items.
                case DialogInterface.BUTTON_POSITIVE:
                    postResult();
                    break;
                case SIP_MODE:
                    choiceWhich = SIP_MODE;
                    break;
                case PHONE_MODE:
                    choiceWhich = PHONE_MODE;
                    break;
            }
        }

    }

    /**
     * Sends the unchanged pcMode together with the chosen mobile mode, with an empty body. For
     * example, pcMode 1 and choiceWhich 0 give "GetWeiChart/updateexttype?pctype=1&mobiletype=0".
     * The saving overlay is closed on success, on a server refusal and on a network failure.
     */
    private void postResult() {
        savingLayout.loadStart("正在保存");
        NetWorkRequestUtils.commonPOST("GetWeiChart/updateexttype?pctype=" + LoginSupport.INSTANCE.mineBean.pcMode + "&mobiletype=" + choiceWhich,
                "", "保存失败", new NetWorkRequestUtils.RequestCommonBeanCallBack() {
                    @Override
                    public void setCall(Call c) {

                    }

                    @Override
                    public void setData(CommonBean bean) {
                        if (bean.succeed) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The stored mode and the label are both taken from
                                    // choiceWhich, the value the server just accepted.
                                    MineInfoSupport.setCallMode(LoginSupport.INSTANCE.mineBean.pcMode, choiceWhich);
                                    setDescription(bt, choiceWhich);
                                }
                            });
                        } else {
                            ToastUtils.showShort(mContext, bean.values);
                        }
                        savingLayout.loadCompleted();
                    }

                    @Override
                    public void failure(int Code) {
                        savingLayout.loadCompleted();
                        ToastUtils.showShort(mContext, "保存失败");
                    }
                });
    }

    private void initWebView() {
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        // Without a WebChromeClient, the WebView ignores JavaScript dialogs such as alert.
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This fires for every finished navigation, so later page loads call loadCompleted
                // again.
                loadingLayout.loadCompleted();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Phone links from the page are dialed through the server instead of being loaded
                if (url.contains("ZZZZZZZZZZ.aspx?")) {
                    // The +4 skips the characters of "Tel=", so everything after it becomes the
                    // number, including any later parameters: "...?Tel=12345" gives "12345". If
                    // "Tel=" is absent, indexOf returns -1 and the substring starts at index 3.
                    // Returning true keeps the WebView from navigating to the link.
                    dialing(url.substring(url.indexOf("Tel=") + 4));
                    return true;
                }
                // All other URLs get default handling, which lets the WebView load them itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * The number is posted as a one-key JSON object, {"tel": number}, and the current appMode is
     * sent as exttype in the query string.
     */
    private void dialing(String tel) {
        NetWorkRequestUtils.commonPOST("GetWeiChart/callphone?exttype=" + LoginSupport.INSTANCE.mineBean.appMode,
                GsonUtils.gson.toJson(Collections.singletonMap("tel", tel)), "拨号失败", new NetWorkRequestUtils.RequestCommonBeanCallBack() {
                    @Override
                    public void setCall(Call c) {
                        call = c;
                    }

                    @Override
                    public void setData(CommonBean bean) {
                        if (!bean.succeed) {
                            ToastUtils.showShort(mContext, bean.values);
                        } else {
                            ToastUtils.showShort(mContext, "拨号成功");
                        }
                    }

                    @Override
                    public void failure(int Code) {
                        ToastUtils.showShort(mContext, "网络连接错误" + Code + "，拨号失败");
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt:
                dialog();
                break;
        }
    }

    /**
     * Gson serializes these fields under their exact names, so renaming a field changes the JSON
     * keys sent to getinfo.
     */
    private class Y3Bean {
        private String ad_friend_wenober;
        private String tel;
        private String Number;
        private String wechat_id;
    }

    /**
     * Copies four intent extras into the request and authenticates with the stored access_token,
     * falling back to "" when none is saved. On success, commonBean.values is the page URL; on
     * failure, the same field carries the error message that is shown.
     */
    private void getY3Url() {
        Intent intent = getIntent();
        Y3Bean y3Bean = new Y3Bean();
        y3Bean.ad_friend_wenober = intent.getStringExtra("weChatId");
        y3Bean.tel = intent.getStringExtra("phoneNum");
        y3Bean.Number = intent.getStringExtra("Number");
        y3Bean.wechat_id = intent.getStringExtra("wechat_id");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.gson.toJson(y3Bean));
        Request request = new Request.Builder().url(Urls.LOCAL_URL + "GetWeiChart/getinfo?access_token=" + SPUtils.getString("access_token", "")).post(body).build();
        // OkHttp runs enqueue callbacks on a background thread, which is why loadUrl is posted
        // through runOnUiThread.
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                loadingLayout.loadFailed();
                ToastUtils.showShort(mContext, "查看失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On the OK path, string() reads and closes the body. The other path has no
                // reader, so it closes the response explicitly.
                if (response.code() == NetUtils.CODE_OK) {
                    CommonBean commonBean = NetUtils.getFailedReason(response.body().string(), "查看失败");
                    if (commonBean.succeed) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                web.loadUrl(commonBean.values);
                            }
                        });
                    } else {
                        loadingLayout.loadFailed();
                        ToastUtils.showShort(mContext, commonBean.values);
                    }
                } else {
                    response.close();
                    loadingLayout.loadFailed();
                    ToastUtils.showShort(mContext, "查看失败");
                }
            }
        });
    }
}
