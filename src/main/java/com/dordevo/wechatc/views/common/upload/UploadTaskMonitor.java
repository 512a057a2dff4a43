/*
 * Blocks on a shared upload latch for up to 20 minutes, then tells its listener whether every task
 * counted down.
 */
package com.dordevo.wechatc.views.common.upload;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UploadTaskMonitor {

    private CountDownLatch downLatch;
    private UploadTaskMonitorListner listener;

    public UploadTaskMonitor(CountDownLatch downLatch, UploadTaskMonitorListner listener) {
        this.downLatch = downLatch;
        this.listener = listener;
    }

    public void monitor(){

        try {
            downLatch.await(20, TimeUnit.MINUTES);
            // True means only that the count reached zero, not that each upload succeeded; a
            // timeout leaves the count above zero and gives false.
            listener.uploadResult(downLatch.getCount() <= 0);
        } catch (InterruptedException e) {

            // An interrupted wait is also reported as failure.
            listener.uploadResult(false);

        }
    }


    public interface UploadTaskMonitorListner{

        void uploadResult(boolean success);
    }
}
