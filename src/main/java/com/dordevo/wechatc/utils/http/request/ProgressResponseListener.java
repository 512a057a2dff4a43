/*
 * Callback for reporting how many bytes of a response have been received.
 */
package com.dordevo.wechatc.utils.http.request;

public interface ProgressResponseListener {
    //回调方法：（已经获取了多少字节的数据，总共有多少字节的数据，是否已经获取完毕）
    void onResponseProgress(long currentBytes, long cotentLength, boolean done);
}
