package com.dordevo.wechatc.utils.http.model;

/**
 * One progress update of a request or response body, handed to the main thread.
 */
public class ProgressModel {
    /**
     * Bytes transferred so far.
     */
    public long currentBytes;
    /**
     * Total length in bytes, or -1 when unknown.
     */
    public long cotentLength;
    public boolean done;
}
