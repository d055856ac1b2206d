/*
 * Logs any uncaught exception under the name of the thread that threw it, asks the application to
 * exit, then ends the process.
 */
package com.midario.zztong.hp;

import android.util.Log;

/**
 *
 * @ClassName: CustomerExceptionHandler
 * @Description: 全局异常处理
 */
public class CustomerExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CustomerExceptionHandler", thread.getName(), ex);
		ZZTApplication.getApp().exitApp();
		System.exit(0);
	}
}
