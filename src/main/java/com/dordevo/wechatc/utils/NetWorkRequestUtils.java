/*
 * Static request helpers that send to paths under Urls.LOCAL_URL through NetUtils.client and hand
 * results back through small callback interfaces. The static access_token must be set before any
 * server call, since each one adds it as a query parameter or header. The JSON helpers report 0
 * for a transport failure and 1 for any status other than 200. They deliver a 200 body either raw
 * or, for commonPOST, parsed by NetUtils.getFailedReason. downloadFile streams any URL into a file
 * and reports whole-number progress; every callback runs on an OkHttp thread.
 */
package com.dordevo.wechatc.utils;

import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetWorkRequestUtils {
    /*所有请求共用access_token*/
    public static String access_token;

    /**
     * Callback for helpers returning the raw body; setData receives the string of a 200 response,
     * and parsing is left to the caller.
     */
    public interface RequestCallBack {
        void setData(String response);

        /**
         * Receives the Call before it is enqueued so the caller can keep and cancel it; among
         * these helpers only postCheckedContacts and commonGET call it.
         */
        void setCall(Call call);

        void failure(int errorCode);//0请求失败，1服务器异常
    }

    /**
     * GET获取已勾选联系人
     */
    public static void getCheckedContacts(int ad_coshow_id, final RequestCallBack callBack) {
        // Here and in getKnowledgeChannel the token goes in the query string; the other server
        // helpers send it as an access_token header.
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "Friends/getstaffclient/?ad_coshow_id=" + ad_coshow_id + "&access_token=" + access_token)
                .get()
                .build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                callBack.failure(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == NetUtils.CODE_OK) {
                    callBack.setData(response.body().string());

                } else {
                    // Non-200 responses are closed without reading the body and reported as 1.
                    response.close();
                    callBack.failure(1);
                }
            }
        });
    }


    /**
     * 上传已选择联系人
     */
    public static void postCheckedContacts(int coshow_id, String clientIds, final RequestCallBack callBack) {
        // clientIds is sent verbatim as the body, so it must already be JSON text.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), clientIds);

        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "Friends/?ad_coshow_id=" + coshow_id)
                .addHeader("access_token", access_token)
                .post(requestBody)
                .build();
        Call call = NetUtils.client.newCall(request);
        // Handed to the caller before enqueue so it can be cancelled while in flight.
        callBack.setCall(call);
        call.enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                callBack.failure(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == NetUtils.CODE_OK) {
                    callBack.setData(response.body().string());
                } else {
                    response.close();
                    callBack.failure(1);
                }
            }
        });
    }

    /**
     * 获取知识频道
     */
    public static void getKnowledgeChannel(int id, final RequestCallBack callBack) {
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "GetWeiChart/getcategorieList?ad_categories_id=" + id + "&access_token=" + access_token)
                .get()
                .build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                callBack.failure(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == NetUtils.CODE_OK) {
                    callBack.setData(response.body().string());
                } else {
                    response.close();
                    callBack.failure(1);
                }
            }
        });
    }

    /**
     * Callback for commonPOST, whose setData gets a parsed CommonBean instead of raw text.
     */
    public interface RequestCommonBeanCallBack {
        void failure(int code);

        void setData(CommonBean bean);

        void setCall(Call call);
    }

    /**
     * url is a path appended to Urls.LOCAL_URL, and requestBodyString is sent as the JSON body.
     */
    public static void commonPOST(String url, String requestBodyString, final String defualtFailReason, final RequestCommonBeanCallBack callBack) {
        Utils.LogE("commonPost", requestBodyString);
        Utils.LogE("commonPost", Urls.LOCAL_URL + url);
        RequestBody requestBody = RequestBody.create(Utils.MEDIE_TYPE_JSON, requestBodyString);
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + url)
                .addHeader("access_token", access_token)
                .post(requestBody)
                .build();
        Call call = NetUtils.client.newCall(request);
        callBack.setCall(call);
        call.enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                callBack.failure(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == NetUtils.CODE_OK) {
                    // A 200 body is reduced to a CommonBean, so callers must still check succeed;
                    // unparsable bodies carry defualtFailReason in values.
                    callBack.setData(NetUtils.getFailedReason(response.body().string(), defualtFailReason));
                } else {
                    response.close();
                    callBack.failure(1);
                }
            }
        });
    }

    /**
     * Same flow as commonPOST without a body, but the raw 200 body is passed on unparsed.
     */
    public static void commonGET(String url, final RequestCallBack callBack) {
        Utils.LogE("testsss", Urls.LOCAL_URL + url);
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + url)
                .addHeader("access_token", access_token)
                .get()
                .build();
        Call call = NetUtils.client.newCall(request);
        callBack.setCall(call);
        call.enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                callBack.failure(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == NetUtils.CODE_OK) {
                    callBack.setData(response.body().string());
                } else {
                    response.close();
                    callBack.failure(1);
                }
            }
        });
    }

    /**
     * Callback for downloadFile; progress receives whole percentages and successful the finished
     * file.
     */
    public interface DownloadCallback {
        public void progress(int progress);

        public void failure(int errorCode);//0:请求失败   1:服务器错误 2:写文件异常

        public void successful(File file);
    }

    /**
     * 下载文件
     *
     * @param filePath 下载地址
     */
    public static void downloadFile(String filePath, final File file, final DownloadCallback callback) {
        // filePath is a complete URL, not a path under Urls.LOCAL_URL, and no token is added.
        Request request = new Request
                .Builder()
                .url(filePath)
                .get()
                .build();
        // Uses a plain Callback rather than the MCallBack the other helpers use.
        NetUtils.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.failure(0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == NetUtils.CODE_OK) {
                    // contentLength is -1 when the length is unknown; then every computed
                    // percentage is 0 and progress is never called, because dProgress also starts
                    // at 0.
                    long allLength = response.body().contentLength();
                    InputStream is = response.body().byteStream();
                    FileOutputStream fos = null;
                    int len;
                    double progress = 0;
                    byte[] buf = new byte[1024 * 10];
                    int dProgress = 0;
                    try {
                        fos = new FileOutputStream(file);
                        while ((len = is.read(buf)) != -1) {
                            progress += len;
                            fos.write(buf, 0, len);
                            // progress is a double so the division is not integer division.
                            // Example: 10240 of 51200 bytes gives 20.0, reported as 20; later
                            // chunks that still round to 20 are not reported again.
                            int _dProgress = allLength > 0 ? (int) ((progress / allLength) * 100) : 0;
                            if (dProgress != _dProgress) {
                                dProgress = _dProgress;
                                callback.progress(dProgress);
                            }
                        }
                        fos.flush();
                        // Closed before successful so the file is complete when the caller gets
                        // it; the close in finally then runs again on an already closed stream,
                        // which does nothing.
                        fos.close();
                        callback.successful(file);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // Read or write errors report 2; bytes already written remain in the file.
                        callback.failure(2);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                } else {
                    // Non-200 reports 1 without opening or touching the file.
                    callback.failure(1);
                }
                // Closed on every path once reading is done, returning the connection to the
                // shared pool.
                response.close();
            }
        });
    }
}
