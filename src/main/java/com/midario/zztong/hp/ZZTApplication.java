/*
 * Process-wide setup. When the server is not tester-configurable, it initialises ClientEngine with
 * the configured URL. It also starts the Baidu map manager, stores itself as a static singleton
 * and installs CustomerExceptionHandler for uncaught exceptions. exitApp closes every activity
 * tracked by ActivityStack and is called from both onTerminate and finalize.
 */
package com.midario.zztong.hp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.midario.framework.ClientEngine;
import com.midario.framework.HPLog;
import com.midario.framework.utils.ActivityStack;
import com.midario.zztong.hp.config.ZZTConfig;

public class ZZTApplication extends Application {

	/**
	 * Set at the end of onCreate; getApp returns null before that point.
	 */
	private static ZZTApplication ZZTApp = null;

	public BMapManager mBMapMan = null;

	public String mStrKey = "YOUR_BMAP_KEY";
	boolean m_bKeyRight = true;
	
	@Override
	public void onCreate() {
		
		// With CANSET on, Welcome's settings dialog performs this init instead, using the values
		// the tester enters.
		if (!ZZTConfig.ENV.CANSET) {
			ClientEngine.getInstance().init(
					this,
					ZZTConfig.ENV.HPV,
					"http://" + ZZTConfig.ENV.SERVER.trim() + ":"
							+ ZZTConfig.ENV.PORT + "/hpaySft/",
					ZZTConfig.ENV.CHAN);
		}
		
		mBMapMan = new BMapManager(this);
		boolean isSuccess = mBMapMan.init(mStrKey,
				new MyGeneralListener());
		// A failed map init is only logged, and startup continues.
		if (isSuccess) {
			mBMapMan.getLocationManager().setNotifyInternal(10, 5);
		} else {
			HPLog.e("ZZTApplication", "init BMapManager error");
		}

		super.onCreate();
		ZZTApp = this;

		// Installed after every other step, so exceptions thrown earlier in onCreate do not reach
		// this handler.
		Thread.setDefaultUncaughtExceptionHandler(new CustomerExceptionHandler());
		
	}
	public static ZZTApplication getApp() {
		return ZZTApp;
	}

	/**
	 * System Call Method when application is terminated.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		exitApp();
	}

	/**
	 * Callback method to be called when the Application is about to be
	 * destroyed by virtual machine.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		exitApp();
	}

	/**
	 * Exit Application
	 */
	public synchronized void exitApp() {
		ActivityStack.getInstance().finishAll();
	}

	private void killSelf() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(this.getPackageName());
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			HPLog.d("MyGeneralListener", "onGetNetworkState error is " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			HPLog.e("MyGeneralListener", "onGetPermissionState error is "
					+ iError);
			// A permission failure is logged and then escapes the callback as an unchecked
			// exception.
			throw new RuntimeException();
		}
	}
}
