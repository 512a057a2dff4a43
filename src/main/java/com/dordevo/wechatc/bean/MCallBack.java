/*
 * OkHttp callback base that logs network failures and ignores responses; subclasses override
 * onResponse to read the result.
 */
package com.dordevo.wechatc.bean;

import com.dordevo.wechatc.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 使用OKHTTP默认的回调接口，onFailure方法中记录一下失败的原因
 */
public class MCallBack implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        // Logs the IOException under the tag "fail"; nothing is retried here or passed back to the
        // caller.
        Utils.LogE("fail", e);
    }

    /**
     * Empty by default, so a bare instance drops every response it receives.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
    }
}
