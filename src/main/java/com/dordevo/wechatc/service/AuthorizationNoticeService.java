/*
 * Schedules reminders before an authorization expiry date that is stored as JSON in shared
 * preferences, and calls back bound clients as that date comes near. Clients bind, get the service
 * from AuthorizationBinder and add OnAuthorizationListener subclasses. Each start parses the
 * stored data, finds the time left and picks the next alarm delay, calling listeners in some
 * ranges. The alarm fires AuthorizationNoticeReceiver, which starts the service again, so
 * onStartCommand runs in a self-repeating loop.
 */
package com.dordevo.wechatc.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.dordevo.wechatc.bean.IsLocalBean;
import com.dordevo.wechatc.utils.app.DateUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class AuthorizationNoticeService extends Service {

    private static final long DAY_TIMESTAMP = 86400000L;

    /**
     * 监听回调的集合
     */
    private List<OnAuthorizationListener> listeners = new ArrayList<>();

    /**
     * 注册监听
     */
    public void setListener(OnAuthorizationListener onAuthorizationListener) {
        // Nulls and duplicates are dropped, so a listener is called at most once per event.
        if (onAuthorizationListener != null && !listeners.contains(onAuthorizationListener)) {
            listeners.add(onAuthorizationListener);
        }
    }

    /**
     * 取消注册监听
     */
    public void removeListener(OnAuthorizationListener onAuthorizationListener) {
        if (onAuthorizationListener != null) {
            listeners.remove(onAuthorizationListener);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return new AuthorizationBinder();
    }

    public class AuthorizationBinder extends Binder {
        public AuthorizationNoticeService getService() {
            return AuthorizationNoticeService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        long currentTimestmp = System.currentTimeMillis();

        String getAuthorizationMaturityData = SPUtils.getString("authorization_overdue_date", "authorization_overdue_date", "");
        IsLocalBean isLocalBean = GsonUtils.gson.fromJson(getAuthorizationMaturityData, IsLocalBean.class);
        // An empty stored string parses to null and returns here before any alarm is set, so the
        // loop pauses until the service is started again.
        if (isLocalBean == null || isLocalBean.getValues() == null) {
            stopSelf();
            return START_STICKY;
        }
        long authorizationMaturityTimestmp = DateUtils.utcToLocalTimestap(isLocalBean.getValues().getAd_m_pc_maturity());

        // The one-day default stays when no branch matches; for example, 30 minutes left falls
        // between the last two branches and waits a full day.
        long alarmTime = DAY_TIMESTAMP;
        long between = authorizationMaturityTimestmp - currentTimestmp;
        if (between > 3 * DAY_TIMESTAMP) {
            // delay until three days before maturity
            alarmTime = between - 3 * DAY_TIMESTAMP;
        } else if ((between > DAY_TIMESTAMP && between <= 2 * DAY_TIMESTAMP) || (between > 2 * DAY_TIMESTAMP && between <= 3 * DAY_TIMESTAMP)) {
            // With one to three days left (for example 2.5 days), listeners get the expiry notice
            // and the check repeats daily.
            alarmTime = DAY_TIMESTAMP;

            if (listeners != null && !listeners.isEmpty()) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).sendSystemMaturityNotice(authorizationMaturityTimestmp);
                }
            }

        } else if (between > 60 * 60 * 1000) {
            // With more than an hour and at most a day left, the alarm wakes two minutes before
            // expiry: 10 hours left gives 9 h 58 min.
            alarmTime = between - 2 * 60 * 1000;
        } else if (between < 2 * 60 * 1000) {
            // With under two minutes left, including a date already passed, listeners are logged
            // out, yet the alarm below is still set, so the service starts again in a day.
            alarmTime = DAY_TIMESTAMP;

            if (listeners != null && !listeners.isEmpty()) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).logout();
                }
            }
            stopSelf();
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        long triggerAtTime = SystemClock.elapsedRealtime() + alarmTime;
        Intent alarmReceiverIntent = new Intent(this, AuthorizationNoticeReceiver.class);
        // Request code 0 with no flags gives the same PendingIntent each time, so each set
        // replaces the alarm already pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmReceiverIntent, 0);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);

        return START_STICKY;
    }

    abstract public static class OnAuthorizationListener {


        public void logout() {
        }

        /**
         * 到期提示
         */
        public void sendSystemMaturityNotice(long maturityTimestmp) {
        }
    }

    public static class AuthorizationNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent intent1 = new Intent(context, AuthorizationNoticeService.class);
            context.startService(intent1);
        }
    }
}
