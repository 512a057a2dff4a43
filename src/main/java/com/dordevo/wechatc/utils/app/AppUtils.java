package com.dordevo.wechatc.utils.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

	/**
	 * get package name
	 * @param context
	 * @return  package name
	 */
	public static String getPackageName(Context context) {
		// Also used below as the main process name.
		return context.getPackageName();
	}

	/**
	 * get version name
	 * @param context
	 * @return if not found return ""
	 */
	public static String getVersionName(Context context){
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// An empty string, not null, when this package is not found.
		return "";
	}

	/**
	 * get version code
	 * @param context
	 * @return if not found return 0
	 */
	public static int getVersionCode(Context context){
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * get current process name
	 * @param cxt
	 * @return if not found return null
	 */
	public static String getCurProcessName(Context cxt) {
		// The pid of the calling process. Null is returned when it is not among the running
		// processes listed.
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * get process name
	 * @param pid
	 * @return if not found return null
	 */
	public static String getProcessName(int pid) {
		BufferedReader reader = null ;
		String processName=null;
		try {
			// cmdline holds the process name followed by NUL-separated arguments.
			reader = new BufferedReader(new FileReader("/proc/" + pid +"/cmdline"));
			String line = reader.readLine();
			processName = line;
			if(!TextUtils.isEmpty(line))
				processName = line.trim();
		} catch(Throwable te) {
			te.printStackTrace();
		} finally {
			try {
				if(reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when the file can't be read.
		return processName;
	}

	/**
	 *  determine weather this application progress is running
	 * @param context
	 * @return true if progress running, otherwise false
	 */
	public static boolean isProgressRunning(Context context) {
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : list) {
			// Only a process named exactly as the package, which is the main process, counts.
			// Processes with a ":name" suffix do not.
			if (TextUtils.equals(info.processName, getPackageName(context))) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}

	/**
	 * determine weather this application running in foreground, background or not at all
	 * @param context
	 * @return AppRunningState FOREGROUND,BACKGROUND,INEXISTENCE
	 */
	public static AppRunningState isAppRunningState(Context context) {
		AppRunningState RunningState= AppRunningState.INEXISTENCE;
		String packageName = getPackageName(context);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the 20 most recent tasks. Entry 0 is the most recent, and if its top
		// activity is ours the app is treated as in the foreground. No task (a process left without
		// its screens) means INEXISTENCE.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(20);
		if(!taskList.isEmpty() && taskList.get(0).topActivity.getPackageName().equals(packageName))
			RunningState= AppRunningState.FOREGROUND;
		else{
			// Any other listed task with our top activity means the app is in the background.
			for(ActivityManager.RunningTaskInfo info : taskList)
				if(info.topActivity.getPackageName().equals(packageName))
					RunningState= AppRunningState.BACKGROUND;
		}
		return RunningState;
	}

	/**
	 * whether exist specified activity
	 * @param context
	 * @param c
	 * @return true if there have, otherwise false
	 */
	public static boolean isExsitActivity(Context context, Class<?> c) {
		Intent intent = new Intent(context, c);
		ComponentName cn = intent.resolveActivity(context.getPackageManager());
		if (cn != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the 10 most recent tasks are checked, and only their root (base) activity is
			// compared.
			List<ActivityManager.RunningTaskInfo> listTaskInfo = am.getRunningTasks(10);
			for (ActivityManager.RunningTaskInfo taskInfo : listTaskInfo) {
				if(taskInfo.baseActivity.equals(cn)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * whether service is running
	 *
	 * @param context
	 * @param serviceClass
	 *            service
	 * @return true if the service is running, otherwise false
	 */
	public static boolean isServiceRunning(Context context,
										   Class<? extends Service> serviceClass) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Up to 1024 services are listed, and they are matched by class name alone.
		ArrayList<ActivityManager.RunningServiceInfo> servicesList = (ArrayList<ActivityManager.RunningServiceInfo>) am
				.getRunningServices(1024);
		for (int i = 0; i < servicesList.size(); i++) {
			if (serviceClass.getName().equals(
					servicesList.get(i).service.getClassName()))
				return true;
		}
		return false;
	}
}
