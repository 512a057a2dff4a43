/*
 * Empty default hooks for HTTP request outcomes, so subclasses override only the cases they
 * handle.
 */
package com.dordevo.wechatc.utils.http.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BaseCallback {

    public void sucess(String content){};

    public void sucess(Call call, Response response){};

    public void failure (String content){};

    public void error(Exception e){};


}
