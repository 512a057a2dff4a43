/*
 * Holds the single OkHttpClient that this class and NetWorkRequestUtils send through, plus three
 * jobs built on it. connection reports the online state to the server and answers through an
 * "action.CONN_INDICATOR" broadcast. downloadClearImg fills the local image cache laid out by
 * ObjectsUtils, trying a second host prefix when the first fails. getFailedReason turns a response
 * body into a CommonBean. The request callbacks run on OkHttp's threads, not the caller's.
 */
package com.dordevo.wechatc.utils;

import android.content.Context;
import android.content.Intent;

import com.dordevo.wechatc.bean.CommonBaseBean;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetUtils {
    public static OkHttpClient client;

    public static final int CODE_OK = 200;

    static {
        // Up to 10 idle connections, each kept for 10 seconds.
        ConnectionPool connectionPool = new ConnectionPool(10, 10, TimeUnit.SECONDS);//连接池
        client = new OkHttpClient.Builder()
                .connectionPool(connectionPool)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 设置服务，结果通过广播 conn_status 通知（0：成功，1：失败，2：权重为0）
     *
     * @param state 作为 sate 参数提交
     */
    public static void connection(final Context context, final int state) {
        Intent intent = new Intent("action.CONN_INDICATOR");
        int weight;
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
        // With "ad_connection" on (the default), the stored staff weight is sent, and a weight of
        // 0 ends here with status 2 and no request. With it off, the weight sent is 0.
        if (SPUtils.getBoolean("ad_connection", true)) {
            weight = SPUtils.getInt("ad_staff_weight", 0);
            if (weight == 0) {
                intent.putExtra("conn_status", 2);
                context.sendBroadcast(intent);
                return;
            }
        } else {
            weight = 0;
        }
        // The token comes from SPUtils here, not from NetWorkRequestUtils.access_token.
        Request request = new Request.Builder().url(Urls.LOCAL_URL + "GetWeiChart/Online?weight=" + weight + "&sate=" + state + "&access_token=" + SPUtils.getString("access_token", ""))
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                intent.putExtra("conn_status", 1);
                context.sendBroadcast(intent);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == CODE_OK) {
                    // A 200 alone is not success; the body's succeed flag must also be true,
                    // otherwise status 1 is broadcast.
                    CommonBean bean = getFailedReason(response.body().string(), "设置失败");
                    if (bean.succeed) {
                        intent.putExtra("conn_status", 0);
                        context.sendBroadcast(intent);
                        return;
                    }
                }
                response.close();
                intent.putExtra("conn_status", 1);
                context.sendBroadcast(intent);
            }
        });
    }

    public static void getChannel(final String md5) {
    }

    /**
     * 下载图片，主域名失败时改用备用域名
     */
    public static void downloadClearImg(final Context context, final int type, final String fileName, final int whichDomain) {
        Utils.LogE("downloadClearImg", fileName);
        final String path = ObjectsUtils.composeLocalImgPath(fileName, true);
        File file = new File(path + "/" + fileName);
        // An already cached file means no request is made.
        if (file.exists()) return;


        // whichDomain 0 uses Utils.QINIU; any other value uses Utils.LOCAL_IMG.
        String urlPrefix = (whichDomain == 0) ? Utils.QINIU : Utils.LOCAL_IMG;

        Request request = new Request.Builder().url(urlPrefix + fileName).get().build();
        client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                if (whichDomain == 0) {
                    // Falls back only from 0 to 1, so one image costs at most two requests, and
                    // nothing tells the caller about a final failure.
                    downloadClearImg(context, type, fileName, 1);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == CODE_OK) {
                    byte[] data = response.body().bytes();
                    // A write error throws out of onResponse; writeFile has already removed the
                    // partial file, so a later call will try again.
                    FileUtils.writeFile(path, fileName, data);
                } else {
                    response.close();
                    if (whichDomain == 0) {
                        downloadClearImg(context, type, fileName, 1);
                    }
                }
            }
        });
    }

    /**
     * 解析失败值
     *
     * @param json 服务器返回json字符串
     * @param def  默认失败原因
     * @return 可以区分返回异常与正常异常
     */
    public static CommonBean getFailedReason(String json, String def) {
        // Preallocated so the fallback paths below have an object to fill.
        CommonBean bean = new CommonBean();
        try {

            bean = GsonUtils.gson.fromJson(json, CommonBean.class);

        } catch (Exception e) {
            try {
                // When the body does not parse as CommonBean, it is read as CommonBaseBean and
                // only its succeed flag is carried over. If that also fails, or succeed is false,
                // values holds def so callers can show it.
                CommonBaseBean baseBean = GsonUtils.gson.fromJson(json, CommonBaseBean.class);
                if (baseBean.succeed) {
                    bean.succeed = true;
                } else {
                    bean.values = def;
                }
            } catch (Exception e2) {
                bean.values = def;
            }
        }
        return bean;
    }
}
