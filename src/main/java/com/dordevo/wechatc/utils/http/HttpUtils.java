/*
 * Wraps one shared OkHttpClient behind a lazily created singleton and offers asynchronous GET,
 * JSON POST, form POST and download calls plus one blocking download. Each asynchronous method
 * builds a Request from a URL, optional parameters and headers, enqueues it, and reports back
 * through BaseCallback: sucess with the body text or raw Response, failure with a message, or
 * error with an exception. Most request methods also record the URL, method, parameters and
 * outcome through writeRequestLog into LogService. Requests built with a tag can later be stopped
 * with candelRequest, which searches the same client's dispatcher.
 */
package com.dordevo.wechatc.utils.http;

import android.net.Uri;
import android.text.TextUtils;

import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.StringUtils;
import com.dordevo.wechatc.utils.http.callback.BaseCallback;

import com.dordevo.wechatc.utils.log.LogEnum;
import com.dordevo.wechatc.utils.log.LogService;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    private OkHttpClient client;
    /**
     * volatile is what makes the double-checked locking in getInstance correct: without it another
     * thread could see a non-null reference to a not yet fully constructed object.
     */
    private static volatile HttpUtils INSTANCE;
    /**
     * Timeouts are given in milliseconds (see timeUnit), so 10 * 1000 is 10 seconds to connect and
     * 15 seconds each for writing and reading.
     */
    private static int CONNECT_TIME_OUT = 10 * 1000;
    private static int WRITE_TIME_OUT = 15 * 1000;
    private static int READ_TIME_OUT = 15 * 1000;
    private static TimeUnit timeUnit =  TimeUnit.MILLISECONDS;
    private MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * A single client means all requests share one connection pool and one dispatcher;
     * candelRequest depends on this, since it only finds calls made through this client.
     */
    private HttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIME_OUT, timeUnit)
                .writeTimeout(WRITE_TIME_OUT, timeUnit)
                .readTimeout(READ_TIME_OUT, timeUnit)
                .build();
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both passed the first check from each creating a client.
     */
    public static HttpUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (HttpUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpUtils();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Writes four separate LOG_REQUEST entries rather than one combined line, so each field
     * appears on its own.
     */
    public static void writeRequestLog(String url, String requestType, String params, String reponseData) {
        LogService.writeLog("url:" + url, LogEnum.LOG_REQUEST);
        LogService.writeLog("requestType:" + requestType, LogEnum.LOG_REQUEST);
        LogService.writeLog("params:" + params, LogEnum.LOG_REQUEST);
        LogService.writeLog("reponseData:" + reponseData, LogEnum.LOG_REQUEST);
    }


    /**
     * Same as the four-field variant but with two more entries: an operation label first and a
     * status flag before the response data.
     */
    public static void writeRequestLog(String logTag, String url, String requestType, String params, String flag, String reponseData) {
        LogService.writeLog("操作:" + logTag, LogEnum.LOG_REQUEST);
        LogService.writeLog("url:" + url, LogEnum.LOG_REQUEST);
        LogService.writeLog("requestType:" + requestType, LogEnum.LOG_REQUEST);
        LogService.writeLog("params:" + params, LogEnum.LOG_REQUEST);
        LogService.writeLog("操作状态:" + flag, LogEnum.LOG_REQUEST);
        LogService.writeLog("reponseData:" + reponseData, LogEnum.LOG_REQUEST);
    }

    public void get(String url, Map<String, Object> paramas,final BaseCallback callback) {
        final String paramsStr = generatePamras(paramas);
        LogUtils.i("http请求", "GET", "url:" + url, "params:" + paramsStr);
        final String finalUrl = url;
        // An empty parameter string, from a null map or one whose values are all null, leaves the
        // URL unchanged with no trailing "?".
        if (!StringUtils.isEmpty(paramsStr)) {
            url = String.format("%s?%s", url, paramsStr);
        }
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // enqueue returns at once; the callback methods run on an OkHttp worker thread, so callers
        // must switch threads before touching UI.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached for connection errors, timeouts and cancelled calls; the raw exception
                // message goes to failure.
                LogUtils.i("请求失败：" + e.getMessage());
                callback.failure(e.getMessage());
                writeRequestLog(finalUrl, "GET", paramsStr, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String logMsg = "";
                try {
                    // isSuccessful covers only 2xx codes; redirects already followed by OkHttp do
                    // not reach the else branch.
                    if (response.isSuccessful()) {
                        // string() reads the whole body into memory and closes it, so the body
                        // cannot be read again afterwards.
                        String result = response.body().string();
                        LogUtils.i("请求成功：", result);
                        callback.sucess(result);
                        logMsg += result;
                    } else {
                        callback.failure("请求失败！");
                        logMsg = "失败请求码:" + response.code();
                        // Closing releases the connection for non-2xx responses, whose bodies are
                        // never read.
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error(e);
                    logMsg = "服务器异常信息:" + e.getMessage();
                }
                // Runs after every response outcome, including the exception path, where logMsg
                // holds the exception message.
                writeRequestLog(finalUrl, "GET", paramsStr, logMsg);

            }
        });


    }

    /**
     * Like the plain GET but with extra headers and a different failure message; on an exception
     * logMsg stays empty, so the log line carries no response data.
     */
    public void get(String url, Map<String, Object> paramas, Map<String, String> headers, final  BaseCallback callback) {
        final String paramsStr = generatePamras(paramas);
        LogUtils.i("http请求", "GET", "url:" + url, "params:" + paramsStr);
        final String finalUrl = url;
        if (!StringUtils.isEmpty(paramsStr)) {
            url = String.format("%s?%s", url, paramsStr);
        }
        Request.Builder builder = new Request.Builder()
                .url(url)
                .get();

        // addHeader appends rather than replaces, and header values that StringUtils.isEmpty
        // rejects are left out instead of being sent blank.
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                String value = headers.get(key);
                if (StringUtils.isEmpty(value)) {
                    continue;
                }
                builder.addHeader(key, value);
            }
        }

        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.i("请求失败：" + e.getMessage());
                callback.failure(e.getMessage());
                writeRequestLog(finalUrl, "GET", paramsStr, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String logMsg = "";
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        LogUtils.i("请求成功：", result);
                        callback.sucess(result);
                        logMsg += result;
                    } else {
                        callback.failure("服务器异常！");
                        logMsg = "失败请求码:" + response.code();
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error(e);
                }
                writeRequestLog(finalUrl, "GET", paramsStr, logMsg);
            }
        });

    }

    /**
     * logTag becomes the request tag, which is what candelRequest matches on; it is not written
     * into the request log.
     */
    public void get(String url, Map<String, Object> paramas, Map<String, String> headers, final String logTag, final BaseCallback callback) {
        final String paramsStr = generatePamras(paramas);
        LogUtils.i("http请求", "GET", "url:" + url, "params:" + paramsStr);
        final String finalUrl = url;
        if (!StringUtils.isEmpty(paramsStr)) {
            url = String.format("%s?%s", url, paramsStr);
        }
        Request.Builder builder = new Request.Builder()
                .url(url)
                .tag(logTag)
                .get();
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                String value = headers.get(key);
                if (StringUtils.isEmpty(value)) {
                    continue;
                }
                builder.addHeader(key, value);
            }
        }
        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled through candelRequest also ends up here, reported with the same
                // fixed network message.
                callback.failure("网络异常!");
                writeRequestLog(finalUrl, "GET", paramsStr, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {

                try {
                    String logMsg = "";
                    if (response.isSuccessful()) {
                        // The raw Response goes to the callback, which must read what it needs
                        // before returning; it is closed afterwards. The status has already been
                        // checked as successful.
                        callback.sucess(call, response);
                        // The log receives the Response object serialized by GsonUtils, not the
                        // body text, which the callback may already have consumed.
                        logMsg = GsonUtils.gson.toJson(response);
                        response.close();
                    } else {
                        callback.failure("服务器异常！");
                        logMsg = "失败请求码:" + response.code();
                        response.close();
                    }
                    // Logging sits inside the try so the catch block writes its own entry with the
                    // exception message instead.
                    writeRequestLog(finalUrl, "GET", paramsStr, logMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error(e);
                    writeRequestLog(finalUrl, "GET", paramsStr, e.getMessage());
                }
            }
        });
    }

    /**
     * paramas must not be null because its keySet is read directly; null values are skipped, e.g.
     * {a: 1, b: null} sends {"a":1}.
     */
    public void postWithJson(String url, Map<String, Object> paramas, Map<String, String> headers,  final BaseCallback callback) {
        final JSONObject jsonParamas = new JSONObject();
        Set<String> keys = paramas.keySet();
        for (String key : keys) {
            Object value = paramas.get(key);
            if (value == null) {
                continue;
            }
            // A value JSONObject rejects is printed and dropped, and the request is still sent
            // with the remaining keys.
            try {
                jsonParamas.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final String finalUrl = url;
        LogUtils.i("http请求", "post", "url:" + url, "params:" + jsonParamas.toString());
        // The body is the serialized JSONObject sent as UTF-8 JSON; the same toString() result is
        // what appears in every log entry for this call.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonParamas.toString());
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(body);

        if (headers != null && !headers.isEmpty()) {
            Set<String> _keys = headers.keySet();
            for (String key : _keys) {
                String value = headers.get(key);
                if (StringUtils.isEmpty(value)) {
                    continue;
                }
                builder.addHeader(key, value);
            }
        }

        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.failure("网络异常!");
                writeRequestLog(finalUrl, "POST", jsonParamas.toString(), e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String logMsg = "";
                    if (response.isSuccessful()) {
                        String msg = response.body().string();
                        LogUtils.i("请求成功：", msg);
                        callback.sucess(msg);
                        logMsg = msg;
                    } else {
                        callback.failure("服务器异常！");
                        logMsg = "失败请求码:" + response.code();
                        response.close();
                    }
                    writeRequestLog(finalUrl, "POST", jsonParamas.toString(), logMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error(e);
                    writeRequestLog(finalUrl, "POST", jsonParamas.toString(), e.getMessage());
                }
            }
        });
    }

    /**
     * The JSON string is sent exactly as given, with no parsing or validation before it goes on
     * the wire.
     */
    public void postWithJson(String url, String paramasJson, Map<String, String> headers, final BaseCallback callback) {
        LogUtils.i("http请求", "post", "url:" + url, "params:" + paramasJson);
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, paramasJson);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(body);

        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                String value = headers.get(key);
                if (StringUtils.isEmpty(value)) {
                    continue;
                }
                builder.addHeader(key, value);
            }
        }

        Request request = builder.build();
        final String finalUrl = url;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.failure("网络异常!");
                writeRequestLog(finalUrl, "POST", paramasJson, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String logMsg = "";
                    if (response.isSuccessful()) {
                        String msg = response.body().string();
                        LogUtils.i("请求成功：", msg);
                        callback.sucess(msg);
                        logMsg = msg;
                    } else {
                        callback.failure("服务器异常！");
                        logMsg = "失败请求码:" + response.code();
                        response.close();
                    }
                    writeRequestLog(finalUrl, "POST", paramasJson, logMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error(e);
                    writeRequestLog(finalUrl, "POST", paramasJson, e.getMessage());
                }
            }
        });
    }

    /**
     * A null map is allowed here and yields an empty form body; null values are skipped in both
     * the form and the log string.
     */
    public void postWithForm(String url, Map<String, Object> paramas, Map<String, String> headers, final BaseCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        StringBuilder stringBuilder = new StringBuilder();
        if (paramas != null) {
            Set<String> keys = paramas.keySet();
            for (String key : keys) {
                Object value = paramas.get(key);
                if (value == null) {
                    continue;
                }
                formBuilder.add(key, value.toString());
                // Pairs are appended with no separator, so {a: 1, b: 2} is shown in the debug log
                // as "a=1b=2", in the map's iteration order.
                stringBuilder.append(String.format("%s=%s", key, value));
            }
        }
        LogUtils.i("http请求", "post", "url:" + url, "params:" + stringBuilder);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(formBuilder.build());
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                String value = headers.get(key);
                if (StringUtils.isEmpty(value)) {
                    continue;
                }
                builder.addHeader(key, value);
            }
        }
        Request request = builder.build();
        Call call = client.newCall(request);
        final String finalUrl = url;
        // The request log uses the map's own toString, or "null" when no map was given, not the
        // debug string built above.
        final String params = String.valueOf(paramas);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.failure("网络异常!");
                writeRequestLog(finalUrl, "POST", params, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String logMsg = "";
                    if (response.isSuccessful()) {
                        String msg = response.body().string();
                        LogUtils.i("请求成功：", msg);
                        callback.sucess(msg);
                        logMsg = msg;
                    } else {
                        callback.failure("服务器异常！");
                        logMsg = "失败请求码:" + response.code();
                        response.close();
                    }
                    writeRequestLog(finalUrl, "POST", params, logMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error(e);
                    writeRequestLog(finalUrl, "POST", params, e.getMessage());
                }
            }
        });
    }

    public void donwload(String url, final BaseCallback callback) {
        if (TextUtils.isEmpty(url) || (url.startsWith("http://") || url.startsWith("https://")) == false) {
            callback.failure("请求链接错误!");
            return;
        }
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("下载失败");
                if (callback != null) {
                    callback.error(e);
                }
            }

            // The raw Response is handed over whatever its status code; the receiver must check
            // the code and read or close the body. This path writes no request log.
            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.e("onResponse");
                if (callback != null) {
                    callback.sucess(call, response);
                }
            }
        });
    }

    /**
     * Blocks the calling thread until the response headers arrive, so it cannot run on Android's
     * main thread. It returns null on IOException; any non-null Response, including non-2xx ones,
     * belongs to the caller, who must close it.
     */
    public Response syncDownload(String url) {
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        try {
            return call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an ampersand-joined query string with Uri-encoded values; keys are inserted as given.
     * For example, {q: "a&b", n: 1} gives "q=a%26b&n=1", in map iteration order.
     */
    private String generatePamras(Map<String, Object> paramas) {
        if (paramas == null) {
            return "";
        }
        boolean isFirst = true;
        StringBuilder builder = new StringBuilder();
        Set<String> keys = paramas.keySet();
        for (String key : keys) {
            Object value = paramas.get(key);
            if (value == null) {
                continue;
            }
            // isFirst tracks whether a pair has been written yet, not the loop position, so
            // skipped null values leave no stray "&": {a: null, b: 2} gives "b=2".
            if (isFirst) {
                isFirst = false;
                builder.append(String.format("%s=%s", key, Uri.encode(value.toString())));
            } else {
                builder.append("&");
                builder.append(String.format("%s=%s", key, Uri.encode(value.toString())));
            }
        }
        return builder.toString();
    }

    /**
     * Cancels every queued or running call whose request tag equals the given object; a cancelled
     * call finishes through its callback's onFailure.
     */
    public void candelRequest(Object tag) {
        if (tag == null) {
            return;
        }
        List<Call> calls = client.dispatcher()
                .queuedCalls();
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        // Running calls are searched separately because queuedCalls holds only calls still waiting
        // for a dispatcher slot.
        calls = client.dispatcher().runningCalls();
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
