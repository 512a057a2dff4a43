/*
 * Runs a bound Android service that queues MassCircleTask jobs on one worker thread and passes
 * each job's outcome to registered listeners. A caller binds, gets the service from
 * MassCircleBinder.getService, registers an OnCircleServiceListener through setListener and then
 * calls addTask. A task reports back by broadcasting an intent with the action this service's
 * receiver registers in onCreate. The receiver takes the task model out of that intent and hands
 * it to every listener in registration order. Because the pool has one thread, tasks run one at a
 * time in the order they were added.
 */
package com.dordevo.wechatc.views.home.mine.masscircle.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.views.home.mine.masscircle.model.MassCircleTaskModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @描述: MassCircleService--发送朋友圈
 */
public class MassCircleService extends Service {
    private String TAG = MassCircleService.class.getSimpleName();
    /**
     * One core and one maximum thread, with up to 1024 waiting tasks; with the default rejection
     * policy, execute throws RejectedExecutionException for a task that arrives when the queue is
     * full or after shutdown.
     */
    private ExecutorService threadPool;
    /**
     * Filled by setListener without duplicates and read by the receiver on each result broadcast.
     */
    private List<OnCircleServiceListener> listeners;//外部监听器
    private MassCircleBroadcastReceiver broadcastReceiver;

    public MassCircleService() {
        //创建固定大小的线程池(1:最多并发线程数量,核心线程也是1)
        threadPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "Thread-MassCircle");
            }
        });
        listeners = new ArrayList<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastReceiver = new MassCircleBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("broadcast_intent_action_mass_circle_result");
        // On API 33 and above the receiver is registered as not exported, so only this app's
        // broadcasts reach it; MassCircleTask sets its own package on the intent, which keeps the
        // result inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate. shutdown lets tasks already
        // queued finish but refuses new ones, so addTask must not be called after the service is
        // destroyed.
        unregisterReceiver(broadcastReceiver);
        threadPool.shutdown();
    }

    /**
     * 广播监听
     */
    class MassCircleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            switch (action) {
                // The only action handled, the same string the filter registers and MassCircleTask
                // broadcasts.
                case "broadcast_intent_action_mass_circle_result":
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        return;
                    }

                    //获取任务model
                    MassCircleTaskModel massModel = bundle.getParcelable("kye_mass_circle_task_entity");
                    if (massModel == null) {
                        return;
                    }

                    if (massModel.isSuccess) {
                        LogUtils.et(TAG, "朋友圈群发成功");
                    } else {
                        LogUtils.et(TAG, "朋友圈群发失败");
                    }

                    //返回给外部监听器
                    if (listeners != null && !listeners.isEmpty()) {
                        for (OnCircleServiceListener listener : listeners) {
                            listener.circleServiceResult(massModel);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned for each bind, but each one gives back this same service
        // instance.
        return new MassCircleBinder();
    }

    public class MassCircleBinder extends Binder {
        public MassCircleService getService() {
            return MassCircleService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 添加发送朋友圈任务
     */
    public void addTask(MassCircleTaskModel model) {
        // Returns at once after queuing; the outcome comes later through the listeners.
        excuteTask(model);
    }

    /**
     * 添加监听器
     */
    public void setListener(OnCircleServiceListener listener) {
        // contains compares with equals, so adding the same listener twice keeps a single entry
        // and it is called once per result.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除监听器
     */
    public void removeListener(OnCircleServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * 执行任务
     */
    private void excuteTask(MassCircleTaskModel model) {
        threadPool.execute(new MassCircleTask(model));
    }

}
