/*
 * Keeps a process-wide handle to the application object and a list of open activities, and
 * initialises ImageLoader with default settings when the process starts. Activities join and leave
 * the list through addActivity and removeActivity, and exit finishes every listed one.
 */
package net.ralnotor.pocket.parent.application;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the list of open pages and sets up the image loader before any page uses it.
 */
public class MyApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null until the application has been created.
	 */
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Runs before any activity starts, so adapters that call ImageLoader.getInstance find it
		// ready.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(getApplicationContext()));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	/**
	 * 关闭所有页面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Cleared after the loop so the list keeps no finished activities.
		activityList.clear();
	}
}
