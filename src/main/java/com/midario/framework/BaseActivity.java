/*
 * Base screen that every activity can extend for shared dialogs, back-key handling and
 * server-response checks. Dialog helpers may be called from any thread: each wraps its work in a
 * Runnable posted with runOnUiThread, and the progress dialog is one shared field that only those
 * runnables touch. Network replies arrive through callbackNetResponse, are queued to the main
 * thread by a handler holding the activity weakly, and then go through netResponse. That method
 * closes the progress dialog, sorts the reply into network, server or parse errors, shows an alert
 * if asked, and returns true on error. Creation and destruction register and unregister the
 * activity in ActivityStack.
 */
package com.midario.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.midario.framework.utils.ActivityStack;
import com.midario.zztong.hp.ZZTApplication;
import com.midario.zztong.hp.config.UPConfig;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import se.krka.kahlua.vm.LuaTable;

public class BaseActivity extends Activity implements NetEngineListener {	
	// 返回的数据是否是压缩过的
	public boolean isDataCompiled;
	private ProgressDialog progressDialog;
	
	/***
	 * 主页标记，若为主页，点击返回按钮直接退出程序，否则去掉当前页面
	 */
    protected boolean mIsMainPage = false;

	// 在主线程中分发网络返回结果
	private Handler hNetResponse = new HPHandler(this);
	
	/**
	 * Holds the activity only weakly, so queued messages do not keep a destroyed screen in memory;
	 * if it has been collected, the message is dropped.
	 */
	public static class HPHandler extends Handler{
        private final WeakReference<BaseActivity> mBaseActivity;
        public HPHandler(BaseActivity activity) {
        	mBaseActivity = new WeakReference<BaseActivity>(activity);
        }
        public BaseActivity getActivity(){
        	return mBaseActivity.get();
        }
        @Override
        public void handleMessage(Message msg) {
        	final BaseActivity activity=getActivity();
        	if(activity!=null){
        		// Each message carries its own response; isDataCompiled is set for it on this thread.
        		Object[] response = (Object[]) msg.obj;
        		// Slots match callbackNetResponse: 0 action, 1 response table, 2 showAlert, 3
        		// compressed flag. The flag is set before netResponse runs because the parser
        		// reads it from the field.
        		activity.isDataCompiled = (Boolean) response[3];
        		activity.netResponse((String) response[0], (Hashtable<String, Object>) response[1], (Boolean) response[2]);
        	}
        }
    }
	
	protected final void closeProgressDialog() {
		class RunnableCloseProgressDialog implements Runnable {		
	
			@Override
			public void run(){
				try{
					if (BaseActivity.this.progressDialog != null) {
						HPLog.i("","actually dismiss progress dialog");
						BaseActivity.this.progressDialog.dismiss();
						// Clearing the field lets the next show or update see that no dialog is
						// open.
						BaseActivity.this.progressDialog = null;
					}
				}catch(Exception e){
					e.printStackTrace();
					// The reference is cleared even when dismiss fails, so a broken dialog is
					// never reused.
					BaseActivity.this.progressDialog = null;
				}
			}
		}
		runOnUiThread(new RunnableCloseProgressDialog());
	}
	
	protected void showProgressDialog(Context context, String title, String message, boolean cancelable, int type, int max){

		class RunnableShowProgressDialog implements Runnable {	

			private Context context;
			private String title;
			private String message;
			private int style;
			private boolean cancelable;
			private int max;
			
			public RunnableShowProgressDialog(Context context, ProgressDialog progressDialog, String title, String message, int style, boolean cancelable, int max) {
				this.context = context;
				this.title = title;
				this.message = message;
				this.style = style;
				this.cancelable = cancelable;
				this.max = max;
			}
	
			@Override
			public void run(){
				try{
					if (BaseActivity.this.progressDialog != null) {
						HPLog.i("","actually dismiss progress dialog");
						BaseActivity.this.progressDialog.dismiss();
						BaseActivity.this.progressDialog = null;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					// A fresh dialog is built on each call with the captured context, after any
					// open one has been dismissed, so at most one is tracked.
					BaseActivity.this.progressDialog = new ProgressDialog(context);
					BaseActivity.this.progressDialog.setTitle(title);
					BaseActivity.this.progressDialog.setMessage(message);
					BaseActivity.this.progressDialog.setProgressStyle(style);
					BaseActivity.this.progressDialog.setCancelable(cancelable);
					BaseActivity.this.progressDialog.setMax(max);
					HPLog.i("", "actually show progress dialog");
					BaseActivity.this.progressDialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		runOnUiThread(new RunnableShowProgressDialog(context, progressDialog, title, message, type, cancelable, max));
	}
	
	protected void showProgressDialog(Context context, String title, String message, boolean cancelable, int type) {
		// Overloads fill in defaults in a chain: max 100, spinner style, not cancelable, and no
		// title.
		showProgressDialog(context, title, message, cancelable, type, 100);
	}
	
	protected void showProgressDialog(Context context, String title, String message, boolean cancelable) {
		showProgressDialog(context, title, message, cancelable, ProgressDialog.STYLE_SPINNER);
	}
	
	protected void showProgressDialog(Context context, String title, String message) {
		showProgressDialog(context, title, message, false);
	}
	
	protected void showProgressDialog(Context context, String message) {
		showProgressDialog(context, null, message);
	}
	
	protected void updateProgress(int value) {
		class RunnableProgressValue implements Runnable {
			private int value;
			
			public RunnableProgressValue(int value) {
				this.value = value;
			}

			@Override
			public void run() {
				if (progressDialog != null) {
					// Reaching the maximum closes the dialog rather than showing it full; with max
					// 100, a value of 40 sets the bar to 40, while 100 or more dismisses it.
					if (value >= progressDialog.getMax()) {
						closeProgressDialog();
					} else {
						progressDialog.setProgress(value);
					}
				}
			}
		}
		runOnUiThread(new RunnableProgressValue(value));
	}

	protected final void showAlertDialog(Context context, String title,
			String message, boolean cancelable,
			OnClickListener oclOK, OnClickListener oclCancel, String middleButton, OnClickListener oclMiddle) {

		class RunnableShowAlertDialog implements Runnable {	
			private Context context;
			private String title;
			private String message;
			private boolean cancelable;
			private OnClickListener oclPositive;
			private OnClickListener oclNegative;
			private String neutral;
			private OnClickListener oclNeutral;
			
			public RunnableShowAlertDialog(Context context, String title,
					String message, boolean cancelable,
					OnClickListener oclOK, OnClickListener oclCancel, String middleButton, OnClickListener oclMiddle) {
				this.context=context;
				this.title=title;
				this.message=message;
				this.cancelable=cancelable;
				this.oclPositive=oclOK;
				this.oclNegative=oclCancel;
				this.neutral = middleButton;
				this.oclNeutral = oclMiddle;
			}
			
			@Override
			public void run() {
				try{
					// Runs on the UI thread here, so runOnUiThread inside closeProgressDialog runs
					// its work at once, and the progress dialog is gone before the alert opens.
					closeProgressDialog();
					Builder adb = new AlertDialog.Builder(context);
					adb.setTitle(title);
					adb.setMessage(message);
					// The OK button is always added, even when its listener is null; the neutral
					// button uses whatever label is passed, and Cancel is added only when a cancel
					// listener is given.
					adb.setPositiveButton(android.R.string.ok, oclPositive);
					adb.setNeutralButton(neutral, oclNeutral);
					if (oclNegative != null)
					{
						adb.setNegativeButton(android.R.string.cancel,
							oclNegative);
					}
					adb.setCancelable(cancelable);
					adb.create().show();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		runOnUiThread(new RunnableShowAlertDialog(context, title, message, cancelable, oclOK, oclCancel, middleButton, oclMiddle));
	}

	protected final void showAlertDialog(Context context, String title, String message, boolean cancelable, OnClickListener oclOK, OnClickListener oclCancel) {
		showAlertDialog(context, title, message, cancelable, oclOK, oclCancel, null, null);
	}
	
	protected final void showAlertDialog(Context context, String title,
			String message, boolean cancelable, OnClickListener oclOK) {
		showAlertDialog(context, title, message, cancelable, oclOK, null);
	}
	
	protected final void showAlertDialog(Context context, String title, String message, boolean cancelable) {
		showAlertDialog(context, title, message, cancelable, null);
	}
	
	protected final void showAlertDialog(Context context, String title, String message) {
		showAlertDialog(context, title, message, true, null);
	}
	
	protected final void showAlertDialog(Context context, int title, int message) {
		showAlertDialog(context, getString(title), getString(message), true, null);
	}
	
	protected final void showAlertDialog(Context context, String message) {
		// The text is passed as the title with a null message, so it shows in the dialog's title
		// area.
		showAlertDialog(context, message, null, true, null);
	}
	
	protected final void showAlertDialog(Context context, int message) {
		showAlertDialog(context, getString(message));
	}
	
	protected final void showAlertDialog(Context context, String message, OnClickListener oclOK) {
		// Same title-only layout, but not cancelable, so the user must press OK and the listener
		// runs.
		showAlertDialog(context, message, null, false, oclOK);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the main page exits the application and ends the process; on other pages it only
		// finishes this screen. Other keys get their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsMainPage) {
				ZZTApplication.getApp().exitApp();
				System.exit(0);
			} else {
				goBack();
			}
			// Returning true consumes Back here, so the default handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super so the screen is added to the stack and, in onDestroy,
		// removed again.
		ActivityStack.getInstance().addActivity(this);
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			// Publishes the installed versionName for ClientEngine; on failure the earlier value
			// stays.
			ClientEngine.VERSION = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}
	
	// 杀死自身
	protected void goBack() {
		finish();
	}

	// 回到主界面
	protected void goToMain() {
	}

	//网络返回结果
    public void callbackNetResponse(String action, Hashtable<String, Object> resp, boolean showAlert, boolean isDataCompile) {
    	// Sent with the message, so a second response before dispatch can't replace this one.
    	hNetResponse.sendMessage(Message.obtain(hNetResponse, 0, new Object[] { action, resp, showAlert, isDataCompile }));
    }
    
    @Override
    public boolean netResponse(String action, Hashtable<String, Object> resp, boolean showAlert) {
		return netResponse(action, resp, showAlert, null);
	}
	
	private String dealWebError(String errMsg) {
		// Any message containing the code M021 is replaced by a fixed text; all other messages
		// pass through unchanged.
		if (errMsg.indexOf("M021") != -1) {
			errMsg = "账账通开通失败";
		}
		return errMsg;
	}
	
	//状态码：
	//1.若respCode>=0，错误信息errMsg可能有，也可能没有。
	//2.若respCode<0，网络连接异常。
	//返回true表示出错
	public boolean netResponse(String action, Hashtable<String, Object> resp, boolean showAlert, OnClickListener listener) {
		// Starts as an error and is cleared only on the two success paths below.
		boolean isError = true;
		closeProgressDialog();
		// A negative code means the request itself failed; zero or above means the server
		// answered, with or without an error text.
		int respCode = (Integer) resp.get("respCode");
		String errMsg = (String) resp.get("respErrMsg");
		if (respCode < 0) {
			//网络连接异常
			if (showAlert) {
				showAlertDialog(this, "网络连接异常", dealWebError(errMsg), true, listener);
			}
		} else {
			if (!TextUtils.isEmpty(errMsg)) {
				//服务器端处理异常，具体异常由errMsg提供
				if (showAlert) {
					// The response code serves as the dialog title, for example "500", with the
					// server's text as the message.
					showAlertDialog(this, "" + respCode, dealWebError(errMsg), true, listener);
				}
			} else {
				//服务器端处理正常
				byte[] data = (byte[]) resp.get("respData");
				if (data == null) {
					if (showAlert) {
						showAlertDialog(this, "" + respCode, dealWebError("抱歉，后台没有返回数据，请检查客户端的地址是否有误。"), true, listener);
					}
				} else {
					// Replies for the UPConfig.UPHost action count as success once any data is
					// present; they are not parsed as a Lua table.
					if (action.equals(UPConfig.UPHost)) {
						isError = false;
					} else {
						// isDataCompiled comes with the response being handled and tells the
						// parser whether the data is compressed.
						LuaTable table = LuaTableUtil.stringToLuaTable(data, isDataCompiled);
						if (table == null) {
							if (showAlert) {
								showAlertDialog(this, "" + respCode,
									"返回数据有误，请后台同事检查。", true, listener);
							}
						} else {
							// A table can still carry an error: a non-empty errMessage means
							// failure, shown with no title. For example, respCode 0, empty
							// respErrMsg, data present, no errMessage returns false.
							errMsg = (String) table.rawget("errMessage");
							if (!TextUtils.isEmpty(errMsg)) {
								if (showAlert){
									showAlertDialog(this, null, dealWebError(errMsg), true, listener);
								}
							} else {
								isError = false;
							}
						}
					}
				}
			}
		}
		return isError;
	}
    
    private static boolean isExit = false;
    private static Timer tExit = new Timer();
    /**
     * Resets the shared static flag when run.
     */
    private static TimerTask task = new TimerTask() {
        @Override
        public void run() {
			isExit = false;
        }
    };

	/**
	 * 检查网络状态
	 */
	public boolean checkNetworkInfo()
	{
		boolean connected =true;

		ConnectivityManager conMan = (ConnectivityManager) getSystemService(
            Context.CONNECTIVITY_SERVICE);

		/* 检查移动网络，未连接时再检查wifi；设备可能不支持某种网络类型 */
		NetworkInfo mobileInfo = conMan.getNetworkInfo(
        		ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo can return null for a network type the device lacks; a null state is
		// treated as not connected.
		State mobile = mobileInfo == null ? null : mobileInfo.getState();

		// Mobile being connected is enough to report true; Wi-Fi is checked only otherwise, and
		// neither being connected gives false.
		if(mobile != State.CONNECTED){

			NetworkInfo wifiInfo = conMan.getNetworkInfo(
		            ConnectivityManager.TYPE_WIFI);
			State wifi = wifiInfo == null ? null : wifiInfo.getState();

			connected = wifi == State.CONNECTED;
		}

		return connected;
	}
}
