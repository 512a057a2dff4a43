/*
 * Callback for reporting how many bytes of a request have been sent.
 */
package com.dordevo.wechatc.utils.http.request;

public interface ProgressRequestListener {
    //回调方法：（已经传递多少字节的数据，总共有多少字节的数据，是否已经传递完毕）
    void onRequestProgress (long currentBytes, long cotentLength, boolean done);
}
