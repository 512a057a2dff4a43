/*
 * Application singleton that tracks how many activities are started, to tell foreground from
 * background, and keeps a map of live activities keyed by a shortened class name. At startup it
 * asks AssetFileUtils to read area.json and gets the result back through onSuccess or onFailure.
 * onSuccess flattens the nested area tree into four parallel lists indexed by province, city and
 * area, for cascading pickers. The crash handler and lifecycle tracking are registered only in the
 * main process, or when the process name is unknown.
 */
package com.dordevo.wechatc;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.dordevo.wechatc.service.UnCeHandler;
import com.dordevo.wechatc.utils.AssetFileUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.AppUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.views.common.model.AreaModel;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.Bugly;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class App extends Application implements Application.ActivityLifecycleCallbacks, AssetFileUtils.OnGetGsonFileCallback {

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static App instance;
    private NotificationManager manager;
    /**
     * Number of activities started but not yet stopped; zero or below means no activity is
     * visible.
     */
    private int activeCount;

    public static App getInstance() {
        return instance;
    }

    /**
     * Live activities keyed by local class name with everything up to the first dot removed; a
     * second activity with the same key overwrites the first.
     */
    public HashMap<String, Activity> map = new HashMap<>();
    /**
     * Stays null until onSuccess parses the area file; mCitys, mAreas and mStreets line up with it
     * index by index.
     */
    public List<AreaModel> mProvices;
    public List<List<AreaModel>> mCitys = new ArrayList<>();
    public List<List<List<AreaModel>>> mAreas = new ArrayList<>();
    /**
     * mStreets.get(p).get(c).get(a) holds the streets of area a in city c of province p.
     */
    public List<List<List<List<AreaModel>>>> mStreets = new ArrayList<>();

    /**
     * Also true before any activity has started, because the count starts at zero.
     */
    public boolean isBackground() {
        return activeCount <= 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initAreas();
        RongIMClient.init(this);
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        String processName = AppUtils.getProcessName(android.os.Process.myPid());
        // In other processes the lifecycle callbacks are never registered, so onActivityStarted
        // cannot reach manager.cancel while manager is still null.
        if (processName == null || processName.contains("com.dordevo.wechatc")) {
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Thread.setDefaultUncaughtExceptionHandler(UnCeHandler.getInstance(this));
            registerActivityLifecycleCallbacks(this);// 监听app处于前台或者后台
        }
    }

    private void initAreas() {
        AssetFileUtils.getJson(getBaseContext(), "area.json", this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String clsName = activity.getLocalClassName();
        // For "ui.MainActivity" indexOf gives 2 and the key is "MainActivity"; a name without a
        // dot gives -1 + 1 = 0 and is kept whole.
        map.put(clsName.substring(clsName.indexOf(".") + 1), activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++activeCount;
        // Only the step from 0 to 1 counts as returning to the foreground, so the flag reset,
        // notification cancelling and broadcast run once per return.
        if (activeCount == 1) {
            SPUtils.putBoolean("app_back", false);
            for (int id : ObjectsUtils.notificationIds)
                manager.cancel(id);
            sendBroadcast(new Intent("appFront"));
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        --activeCount;
        // Every stop that leaves the count at zero or below sends "appBack" and sets the flag.
        if (activeCount <= 0) {
            sendBroadcast(new Intent("appBack"));
            SPUtils.putBoolean("app_back", true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String clsName = activity.getLocalClassName();
        // Derives the key the same way as onActivityCreated so the matching entry is removed.
        map.remove(clsName.substring(clsName.indexOf(".") + 1));
    }

    @Override
    public void onSuccess(String result) {
        mProvices = GsonUtils.gson.fromJson(result, new TypeToken<List<AreaModel>>() {
        }.getType());
        // A null parse result leaves every list empty.
        if (mProvices != null)
            for (int i = 0; i < mProvices.size(); i++) {
                AreaModel provice = mProvices.get(i);
                List<AreaModel> citys = new ArrayList<>();
                // A copy is taken, so clearing provice.children below does not empty citys.
                if (provice.children != null) citys.addAll(provice.children);
                List<List<AreaModel>> areas = new ArrayList<>();
                List<List<List<AreaModel>>> streets = new ArrayList<>();
                for (int j = 0; j < citys.size(); j++) {
                    AreaModel city = citys.get(j);
                    // Adds the list reference itself; a city without children adds null here and
                    // an empty street list below.
                    areas.add(city.children);
                    List<List<AreaModel>> st = new ArrayList<>();
                    for (int k = 0; city.children != null && k < city.children.size(); k++) {
                        AreaModel area = city.children.get(k);
                        st.add(area.children);
                        // Cleared only after its street list is kept in st, so each model ends up
                        // without its subtree.
                        area.children = null;
                    }
                    streets.add(st);
                    city.children = null;
                }
                mCitys.add(citys);
                mAreas.add(areas);
                mStreets.add(streets);
                provice.children = null;
            }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onFailure(Exception e) {
        // Only logs; mProvices stays null and the other three lists stay empty.
        LogUtils.et("App", "区域数据获取失败");
    }
}
