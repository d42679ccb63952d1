/*
 * A process-wide singleton that holds weak references to activities. getInstance creates it lazily
 * under the class lock, and addActivity, synchronized on the instance, appends each new activity.
 */
package com.example.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the open activities of the app. Weak references, so a closed activity is not held.
 */
public class ExitManager {

	private static ExitManager instance;
	private final List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();

	private ExitManager() {
	}

	public static synchronized ExitManager getInstance() {
		if (instance == null) {
			instance = new ExitManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// References whose activity has been collected are pruned before each add, so dead entries
		// don't pile up.
		Iterator<WeakReference<Activity>> it = activityList.iterator();
		while (it.hasNext()) {
			if (it.next().get() == null) {
				it.remove();
			}
		}
		activityList.add(new WeakReference<Activity>(activity));
	}
}
