package com.midario.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the windows shown for inspection while debugging: each registered activity's root
 * view under its title.
 */
public class ViewServer {
	private static ViewServer instance;
	private final Map<View, String> windows = new LinkedHashMap<View, String>();

	public static synchronized ViewServer get(Context context) {
		if (instance == null) {
			instance = new ViewServer();
		}
		return instance;
	}

	public synchronized void addWindow(Activity activity) {
		windows.put(activity.getWindow().getDecorView(), String.valueOf(activity.getTitle()));
	}

	public synchronized void removeWindow(Activity activity) {
		windows.remove(activity.getWindow().getDecorView());
	}
}
