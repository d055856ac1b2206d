package com.midario.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import java.util.Hashtable;

/**
 * Process-wide client state: the server the app talks to, values kept in memory for this run
 * (globals) and values kept across restarts (RMS data, in SharedPreferences).
 */
public class ClientEngine {
	public static String VERSION;
	public static String APPSERVERURL;
	public static String HPVIRSION;
	public static String CHANNEL;

	private static final String RMS_NAME = "rms";
	private static ClientEngine instance;

	private final Hashtable<String, Object> globals = new Hashtable<String, Object>();
	private Context context;

	public static synchronized ClientEngine getInstance() {
		if (instance == null) {
			instance = new ClientEngine();
		}
		return instance;
	}

	/**
	 * Points the app at a server: every action URL starts with serverUrl.
	 */
	public void init(Context context, String hpVersion, String serverUrl, String channel) {
		this.context = context.getApplicationContext();
		HPVIRSION = hpVersion;
		APPSERVERURL = serverUrl;
		CHANNEL = channel;
	}

	public void saveGlobal(String key, Object value) {
		if (value == null) {
			globals.remove(key);
		} else {
			globals.put(key, value);
		}
	}

	public Object getGlobal(String key) {
		return globals.get(key);
	}

	public Object getGlobal(String key, Object defaultValue) {
		Object value = globals.get(key);
		return value == null ? defaultValue : value;
	}

	public void saveRMSData(String key, String value) {
		if (context != null) {
			context.getSharedPreferences(RMS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
		}
	}

	public String getRMSData(String key) {
		if (context == null) {
			return null;
		}
		SharedPreferences sp = context.getSharedPreferences(RMS_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}

	/**
	 * Opens url in the app that handles it; throws ActivityNotFoundException when none does.
	 */
	public void browse(Activity activity, String url, boolean newTask) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
	}

	public void showToast(String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
