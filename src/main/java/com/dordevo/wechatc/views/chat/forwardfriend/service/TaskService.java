/*
 * Bound service that accepts forwarding jobs, runs each one as a SendMsgTask on a thread pool, and
 * hands finished jobs to registered listeners. Clients bind, get the service through
 * TaskBinder.getService, and call addTask. A receiver registered in onCreate catches the broadcast
 * that SendMsgTask sends when an entity is done and passes that entity to every
 * OnSendMsgTaskListener.
 */
package com.dordevo.wechatc.views.chat.forwardfriend.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.dordevo.wechatc.bean.SendMsgTaskEntity;
import com.dordevo.wechatc.utils.app.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskService extends Service {

    private static final String TAG = TaskService.class.getSimpleName();
    private SendMsgTaskReceiver taskReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.et(TAG, "onCreate");
        // Kept only for the log line below.
        currentThread = Thread.currentThread();
        LogUtils.et(TAG, "当前线程：" + currentThread.getId());
        taskReceiver = new SendMsgTaskReceiver();
        IntentFilter filter = new IntentFilter("broadcast_intent_action_send_msg_result");
        // Listens for the action that SendMsgTask broadcasts after its last friend entry;
        // onDestroy unregisters it.
        registerReceiver(taskReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.et(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskReceiver != null) unregisterReceiver(taskReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new TaskBinder();
    }


    public class TaskBinder extends Binder {
        public TaskService getService() {
            return TaskService.this;
        }
    }

    private Thread currentThread;
    /**
     * A cached pool does not wait for earlier tasks, so several SendMsgTasks can be in progress at
     * once; run only starts the first request and returns.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Pending entities; additions and removals lock on the service instance.
     */
    private List<SendMsgTaskEntity> tasks = new ArrayList<>();
    private List<OnSendMsgTaskListener> listeners = new ArrayList<>();

    public void addTask(SendMsgTaskEntity SendMsgTaskEntity) {
        synchronized (this) {
            tasks.add(SendMsgTaskEntity);
            LogUtils.et(TAG, "addTask");
        }
        // Each addTask leads to one executeTask, which submits at most one entity, the oldest one
        // pending.
        if (tasks.size() > 0) {
            executeTask();
        }
    }

    public void setOnSendMsgTaskListener(OnSendMsgTaskListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnSendMsgTaskListener listener) {
        listeners.remove(listener);
    }

    public void executeTask() {
        LogUtils.et(TAG, "executeTask");
        if (tasks.isEmpty()) return;
        SendMsgTaskEntity task = null;
        //加锁再删除，保证线程安全
        synchronized (this) {
            // First in, first out: the oldest pending entity is removed and then submitted outside
            // the lock.
            task = tasks.get(0);
            tasks.remove(task);
        }
        if (task != null) {
            executorService.submit(new SendMsgTask(task));
        }
    }


    class SendMsgTaskReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without extras or without an entity are ignored.
            if (intent == null) return;
            String action = intent.getAction();
            switch (action) {
                case "broadcast_intent_action_send_msg_result":
                    Bundle extras = intent.getExtras();
                    if (extras == null) return;
                    SendMsgTaskEntity entity = extras.getParcelable("kye_send_msg_task_entity");
                    if (entity == null) return;
                    // Every registered listener receives the same entity instance.
                    for (OnSendMsgTaskListener listener : listeners) {
                        listener.sendMsgTaskResult(entity);
                    }
                    break;
            }
        }
    }

    public interface OnSendMsgTaskListener {
        void sendMsgTaskResult(SendMsgTaskEntity entity);
    }
}
