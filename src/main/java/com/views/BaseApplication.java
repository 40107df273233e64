/*
 * Keeps the process-wide application singleton that other code reaches through getInstance.
 * Screens register through addActivity, the lifecycle callback drops them when they are destroyed,
 * and exitApp finishes whatever remains. The video handler is a plain slot with one setter and one
 * getter, so the last writer wins.
 */
package com.views;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The application: keeps the live screens in a stack (newest on top; a destroyed screen leaves
 * it) and the handler that receives the record-list replies.
 */
public class BaseApplication extends Application {
	/**
	 * Assigned in onCreate, which Android runs before any activity starts, so getInstance returns
	 * null only before that point.
	 */
	private static BaseApplication instance;
	/**
	 * Stack extends the synchronized Vector, so single add and remove calls are atomic, but
	 * iteration is not.
	 */
	private final Stack<Activity> activityStack = new Stack<Activity>();
	private Handler videoHandler;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity activity) {
				// Removing here covers screens closed by the back button or the system, not only
				// those passed to finishActivity; removing a screen that is already gone does
				// nothing.
				activityStack.remove(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		activityStack.remove(activity);
		activity.finish();
	}

	public Stack<Activity> getActivityStack() {
		return activityStack;
	}

	/** Finishes every screen; the process stays ("close" is ended by the caller). */
	public void exitApp(String type) {
		// Iterates over a copy because finishing can lead to onActivityDestroyed removing entries
		// from the stack.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		// Cleared at once rather than waiting for each destroy callback.
		activityStack.clear();
	}

	public void setVideoHandler(Handler handler) {
		videoHandler = handler;
	}

	public Handler getVideoHandler() {
		return videoHandler;
	}
}
