package com.dordevo.wechatc.views.common.message;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.utils.app.LogUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SendMsgService extends Service {
    private static final String TAG = "SendMsgService";

    /**
     * Shared by every instance of the service. Five core threads; more threads, up to 20, start
     * only once the 1000-slot queue is full, and those extra threads stop after a minute idle.
     * Past that, submit throws RejectedExecutionException.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(5, 20,
            1L, TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>(1000),
            new NameThreadFactory("SendMsgService"));

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.et(TAG, "绑定消息发送服务");
        return new SendMsgBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.et(TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Hands callers the service object itself, so it only works for clients in the same process.
     */
    public class SendMsgBinder extends Binder {
        public SendMsgService getService() {
            return SendMsgService.this;
        }
    }


    /**
     * 发送多个图片消息
     */
    public void sendMultiPictureMsg(List<MsgBean> msgBeans, String friendId) {
        // Returns at once; the uploads and sends run on the pool.
        executor.submit(new SendMultiPictureTask(this, msgBeans, friendId));
    }

    public void sendMultiFileMsg(List<MsgBean> msgBeans, String friendId) {
        executor.submit(new SendMultiFileTask(this, msgBeans, friendId));
    }
}
