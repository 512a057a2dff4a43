/*
 * Runs mass-friend send tasks one at a time on a single background thread and passes each task's
 * result to registered listeners. Clients bind, take the service from
 * MassFriendBinder.getService(), register listeners with setListener, then queue work with
 * addTask. Each MassFriendTask reports back by broadcasting its task model. The receiver
 * registered in onCreate unpacks that model, logs the outcome and calls every listener with it.
 * onDestroy unregisters the receiver and shuts the pool down.
 */
package com.dordevo.wechatc.views.chat.massfriend.service;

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
import com.dordevo.wechatc.views.home.mine.masscircle.service.MassCircleService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 群发好友服务
 */

public class MassFriendService  extends Service {

    /**
     * The tag comes from MassCircleService, so log lines from this service appear under that
     * class's name rather than this one.
     */
    private String TAG = MassCircleService.class.getSimpleName();

    /**
     * 线程池
     */
    private  ExecutorService threadPool = new ThreadPoolExecutor(1,
            1,0L,TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // Core and maximum pool size are both 1 and the queue is effectively
                    // unbounded, so tasks run strictly in submission order on a single
                    // "Thread-MassFriend" thread.
                    return new Thread(r,"Thread-MassFriend");
                }
            });

    /**
     * 广播接收者
     */
    private MassFiendBroadcastReceiver broadcastReceiver;

    /**
     * 群发朋友回调监听
     */
    private List<OnFriendServiceListener> listeners = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册广播
        broadcastReceiver = new MassFiendBroadcastReceiver();
        // This action string, and the extra key read below, must match what
        // MassFriendTask.executeResult sends, or results are never delivered.
        IntentFilter filter = new IntentFilter("broadcast_intent_action_mass_friend_result");
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // this app's own process reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册
        unregisterReceiver(broadcastReceiver);
        // shutdown lets queued tasks finish but refuses new ones, so calling addTask after destroy
        // throws RejectedExecutionException under the default abort policy.
        threadPool.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A fresh binder is created for each bind, but every one returns this same service
        // instance.
        return new MassFriendBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 提供外部调用的方法
     */
    public class MassFriendBinder extends Binder {

        public MassFriendService getService(){
            return MassFriendService.this;
        }
    }

    /**
     * 添加任务
     * @param taskModel
     */
    public void addTask(MassFriendTaskModel taskModel){
        // Only queues the task; the result arrives later through the broadcast receiver, not as a
        // return value.
        excuteTask(taskModel);
    }

    /**
     * 提供外部调用的方法
     * @param listener 监听
     */
    public void setListener(OnFriendServiceListener listener){
        // The contains check keeps a listener from being added twice, so each listener receives a
        // given result only once.
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    /**
     * 提供外部调用，移除监听
     * @param listener 移除
     */
    public void removeListener(OnFriendServiceListener listener){
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }


    /**
     * 加入线程池执行群发好友任务
     * @param taskModel
     */
    private void excuteTask(MassFriendTaskModel taskModel){
        threadPool.execute(new MassFriendTask(taskModel));
    }

    class MassFiendBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent==null){
                return;
            }

            // Only the one action in the filter is registered, so this single case is the only
            // path that does any work.
            switch (intent.getAction()){
                case "broadcast_intent_action_mass_friend_result":
                     Bundle extras =  intent.getExtras();
                     if (extras == null){
                         return;
                     }

                    MassFriendTaskModel taskModel = extras.getParcelable("kye_mass_friend_task_entity");
                    if (taskModel==null){
                        return;
                    }

                    // isSuccess was set by the task's executeResult before it sent the broadcast.
                    if (taskModel.isSuccess){
                        // 发布成功
                        LogUtils.et(TAG,"群发好友成功");
                    }else{
                        // 发布失败
                        LogUtils.et(TAG,"朋友圈好友失败");
                    }

                    // With no listeners registered, the result is only logged.
                    if (listeners == null || listeners.isEmpty()){
                        return;
                    }

                    /**
                     * 遍历回调监听
                     */
                    for (OnFriendServiceListener listener : listeners){
                        // Every listener receives the same model instance read from this intent,
                        // so changes one listener makes are visible to the next.
                        listener.friendServiceResult(taskModel);
                    }
                 break;
            }

           }
        }
       }
