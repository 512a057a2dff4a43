/*
 * Callback through which an upload task reports one item's result, tagged with its position.
 */
package com.dordevo.wechatc.views.common.upload;

public interface UploadTaskListener {

    void uploadSuccess(String url,int position);
    void uploadFailure(int position,String msg);
}
