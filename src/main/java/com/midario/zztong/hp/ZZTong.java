/*
 * Serves as the base screen for the app's activities. It sends a user with no stored account name
 * back to the login screen, except on the entry, sign-in and HTML screens. It routes clicks on the
 * shared top bar and bottom tabs to overridable hooks, and it wraps HttpSFTConnector posting.
 * Requests leave through doPost with an action name and string parameters. Replies return through
 * the netResponse overrides: the four-argument one first checks for a responseCode of 99, and the
 * three-argument one parses action-specific Lua tables and hands bank lists to empty hooks that
 * subclasses can override. ClientEngine globals carry state between calls: the version check
 * writes a flag that checkVPOS reads, and location fixes write coordinates that appendAddress
 * reads.
 */
package com.midario.zztong.hp;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.midario.framework.BaseActivity;
import com.midario.framework.ClientEngine;
import com.midario.framework.HPLog;
import com.midario.framework.HttpSFTConnector;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.SecureManager;
import com.midario.framework.utils.CommonUtils;
import com.midario.framework.utils.ViewServer;
import com.midario.vendor99.R;
import com.midario.zztong.hp.bean.Bank;
import com.midario.zztong.hp.bean.BankArea;
import com.midario.zztong.hp.bean.BankProvince;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.swiper.SwiperUtils;
import com.midario.zztong.hp.utils.AccountUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import se.krka.kahlua.vm.LuaTable;

public class ZZTong extends BaseActivity implements View.OnClickListener {

	private final String TAG = ZZTong.class.getSimpleName();

	private int mEncRetryCount = 0;

	private int MAXRETRIES = 1;

	/**
	 * Stays -1 until some screen passes the account check in onCreate; every later create
	 * overwrites it with that screen's display metrics.
	 */
	public static int screenWidth = -1;

	public static int screenHeight = -1;

	/**
	 * Holds the most recent instance whose onCreate passed the account check; screens that were
	 * sent to login never set it.
	 */
	public static ZZTong zztong;

	private final long CREATE_TIME = SystemClock.elapsedRealtime();

	protected static final String ACTION = "action";

	/**
	 * Intent extra that the two startActivity helpers set to true or false, so the started screen
	 * can tell how it was opened.
	 */
	protected static final String ForResult = "forresult";

	protected static final byte Action_INVALID = -1;

	/**
	 * These byte codes are widened to int and used as request codes, so Action_QueryBills comes
	 * back to onActivityResult as 7.
	 */
	protected static final byte Action_QueryBills = 7;

	protected static final byte Action_Transfer1 = 8;

	protected byte mAction = Action_INVALID;

	/**
	 * The action names below are passed to doPost and compared in netResponse to choose how a
	 * reply is parsed.
	 */
	public static final String DO_zztGetMerchantInfo = "zztGetMerchantInfo.do"; // 获取商户信息

	// 校验版本信息
	public static final String Do_VerifyVersion = "zztVerifyVersion.do";

	public static final String DO_zztAccountExit = "zztAccountExit.do"; // 注销

	// 账户登录
	public static final String Do_AccountLogin = "zztAccountLogin.do";

	// 账号注册
	public static final String Do_Register = "zztAccountRegister.do";

	// 重置密码
	public static final String Do_ModifyResetPassword = "zztModifyAccountPwd.do";

	// 获取商家已入账汇款单
	public final static String Do_QueryPaymentsList4YHBApp = "queryPaymentsList4YHBApp.do";

	// 修改商家的汇款卡号
	public static final String DO_zztModifyCardNum = "zztModifyCardNum.do";

	//验证手机
	public final static String DO_zztCheckPhoneNum = "zztCheckPhoneNum.do";

	//修改手机
	public final static String DO_zztModifyPhoneNum = "zztModifyPhoneNum.do";

	//获取审核信息
	public final static String DO_zztGetAuditInfo = "zztGetAuditInfo.do";

	public final static String DO_zztGetLimit = "zztGetLimit.do";

	public final static String Do_ZztBankList = "zztBankList.do"; //总行列表

	public final static String Do_ZztBankProvinceList = "zztBankProvinceList.do"; //支行省份列表

	public final static String Do_ZztBankAreaList = "zztBankAreaList.do"; // 支行列表

	public final static String Do_ZztSubBankList = "zztSubBankList.do"; // 支行搜索

	public final static String Do_UploadCheckInfo = "zztUCInfo.do"; //校验照证信息

	public final static String Do_UploadPicInfo = "zztUploadPicInfo.do";

	public final static String Do_UploadSig = "uploadSign.do";

	public final static String Do_SendPhoneCode = "zztSendPhoneCode.do"; //获取验证码

	public final static String Do_BindSwiper = "zztBindSwiper.do";

	public final static String Do_GetSwiperStatus = "zztGetSwiperStatus.do";

	public final static String Do_QueryAccountBills = "zztQueryAccountBills.do";//获取历史账单


	/**
	 * Key of the numeric status field in the swiper-status reply.
	 */
	public static final String STATUS = "status";

	/**
	 * Request key for the encrypted account sent by sendAuthCode.
	 */
	public static final String ACCOUNT = "account";

	public static final String PHONE = "phone";

	public static final String FAIL_DESCRIPTION = "failDescription";

	/**
	 * Calls the stopAdpu hook and closes the progress dialog for every subclass, but shows the
	 * alert only when the runtime class's simple name is exactly "VPOS"; confirming that alert
	 * finishes the screen. Any exception is printed and swallowed.
	 */
	protected void swiperWarning(String msg){
		stopAdpu();
		try{
			closeProgressDialog();
			if (getClass().getSimpleName().equals("VPOS")) {
				this.showAlertDialog(
						ZZTong.this, getString(R.string.tip), msg,
						true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ZZTong.this.finish();
                            }
                        });
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing here; subclasses can override it, and swiperWarning calls it first.
	 */
	public void stopAdpu() {
	}

	private void csnWarning(String content) {
		ZZTong.this.showAlertDialog(
				ZZTong.this, getString(R.string.tip), content,
				true, null);
	}

	protected void clearSwiper() {
	}

	public void toNull() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
		HPLog.i(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	protected void onStart() {
		HPLog.i(TAG, this.getClass().getSimpleName() + "onStart");
		super.onStart();
	}

	protected void onPause() {
		HPLog.i(TAG, this.getClass().getSimpleName() + " onPause");
		super.onPause();
	}

	protected void onResume() {
		HPLog.i(TAG, this.getClass().getSimpleName() + " onResume");
		super.onResume();
	}

	protected void onStop() {
		HPLog.i(TAG, this.getClass().getSimpleName() + "onPause");
		super.onStop();
	}

	protected void onNewIntent(Intent intent) {
		HPLog.i("onNewIntent", this.getClass().getSimpleName());
		super.onNewIntent(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no stored account name, any screen outside this exclusion list skips all view setup
		// and goes to login through exitAccount. The excluded screens must stay listed, or login
		// itself would loop back to login.
		if(TextUtils.isEmpty(AccountUtils.getAccountName())
				&&(!(this instanceof GuideActivity))
				&&(!(this instanceof Welcome))
				&&(!(this instanceof LoginActivity))
				&&(!(this instanceof RegisterActivity))
				&&(!(this instanceof FindPasswordActivity))
                && !(this instanceof ShowHtml)
                ){
			HPLog.i("ZZTong", "no account! go to Login");
			exitAccount();
		}else{
			HPLog.i("ZZTong", this.getClass().getSimpleName());
			HPLog.i("ZZTong", savedInstanceState == null ? "" : savedInstanceState.toString());
			HPLog.i("ZZTong", "flag:" + (getIntent() == null ? "" : getIntent().toString()));
			// Captured on every successful create, so the static size always reflects the last
			// screen created.
			screenWidth = getResources().getDisplayMetrics().widthPixels;
			screenHeight = getResources().getDisplayMetrics().heightPixels;
			zztong = this;

			// Views are looked up right after BaseActivity.onCreate returns, so the layout must
			// already be set by then. Because isShownTopBar and isShownTabs default to true, a
			// layout without the bar or tabs throws here.
			ViewGroup actionBar = (ViewGroup) findViewById(R.id.actionBars);
			ViewGroup tabs = (ViewGroup) findViewById(R.id.tabs);
			if (isShownTopBar()) {
				if (actionBar == null) {
					throw new RuntimeException("please use top_bar.xml");
				}
				actionBar.findViewById(R.id.left_bar).setOnClickListener(this);
				actionBar.findViewById(R.id.right_bar).setOnClickListener(this);
				actionBar.findViewById(R.id.title).setOnClickListener(this);
			} else {
				if (actionBar != null) {
					actionBar.setVisibility(View.GONE);
				}
			}

			if (isShownTabs()) {
				if (tabs == null) {
					throw new RuntimeException("please use bottom_tabs.xml");
				}
				tabs.findViewById(R.id.tab_account).setOnClickListener(this);
				tabs.findViewById(R.id.tab_function).setOnClickListener(this);
			} else {
				if (tabs != null) {
					tabs.setVisibility(View.GONE);
				}
			}
			// Registration with ViewServer happens only when PRINTLOG is set; onDestroy removes
			// the window under the same flag, so the two stay paired.
			if (ZZTConfig.ENV.PRINTLOG) {
				ViewServer.get(this).addWindow(this);
			}
		}
	}

	/**
	 * Override to return false to hide the top bar; the bar then needs no click wiring and may be
	 * absent.
	 */
	protected boolean isShownTopBar() {
		return true;
	}

	/**
	 * Override to return false to hide the bottom tabs in the same way.
	 */
	protected boolean isShownTabs() {
		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
		if (ZZTConfig.ENV.PRINTLOG) {
			ViewServer.get(this).removeWindow(this);
		}
	}

	protected boolean isListenerVoice() {
		return true;
	}

	/**
	 * The intent is launched through the given activity, so the result goes to that activity with
	 * the byte action as its request code.
	 */
	protected void startActivityForResult(ZZTong activity, Class<?> cls,
			Hashtable<String, Object> params, byte action) {
		Intent intent = getIntent(activity, cls, params);
		intent.putExtra(ForResult, true);
        activity.startActivityForResult(intent, action);
	}

	protected void startActivity(ZZTong activity, Class<?> cls,
			Hashtable<String, Object> params) {
		Intent intent = getIntent(activity, cls, params);
		intent.putExtra(ForResult, false);
        activity.startActivity(intent);
	}

	/**
	 * Builds the intent with FLAG_ACTIVITY_CLEAR_TOP, so if cls already runs in the task, the
	 * activities above it are closed and it is reused.
	 */
	private Intent getIntent(ZZTong activity, Class<?> cls,
			Hashtable<String, Object> params) {
		Intent intent = new Intent(activity, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With a null or empty map, the intent carries only the target class and the flag.
		if (!(params == null || params.isEmpty())) {
			for (Iterator<Map.Entry<String, Object>> p = params.entrySet()
					.iterator(); p.hasNext();) {
				Map.Entry<String, Object> entry = p.next();
				String name = entry.getKey();
				Object value = entry.getValue();
				// The order of these checks matters. Boolean, String, Double, Integer and Byte are
				// all Serializable, so testing them first keeps their typed extras. A Long of 5
				// falls through to the Serializable branch, and a value that is not Serializable
				// is skipped silently.
				if (value instanceof Boolean) {
					intent.putExtra(name, (Boolean) value);
				} else if (value instanceof String) {
					intent.putExtra(name, (String) value);
				} else if (value instanceof Double) {
					intent.putExtra(name, (Double) value);
				} else if (value instanceof Integer) {
					intent.putExtra(name, (Integer) value);
				} else if (value instanceof Byte) {
					intent.putExtra(name, (Byte) value);
				} else if (value instanceof Serializable) {
					intent.putExtra(name, (Serializable) value);
				}
			}
		}
        return intent;
	}

	// ///////////////////////逻辑层//////////////////////
	public boolean doVerifyVersion(ZZTong activity, boolean showLoading) {
		// The server receives version, a fixed "ANDROID" platform and channel. showLoading is
		// passed both as checkNet and as showLoading, so false also skips the network check.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("version", ClientEngine.VERSION);
		params.put("platform", "ANDROID");
		params.put("channel", ClientEngine.CHANNEL);
		System.err.println(params.toString());
		return doPost(showLoading, activity, Do_VerifyVersion, params, showLoading);
	}

	/**
	 * The default form both checks the network and shows the progress dialog.
	 */
	public boolean doVerifyVersion(ZZTong activity) {
		return doVerifyVersion(activity, true);
	}

	/**
	 * Global key that netResponse sets to true once the server answers the version check with code
	 * 0; checkVPOS reads it.
	 */
	public static final String VerifyVersionOK = "VerifyVersionOK";

	/**
	 * Returns true only when respData parses to a table with a non-empty errMessage and a
	 * responseCode of 99. The code arrives either as the Lua number 99.0 or as the string "99". A
	 * string such as "099" does not match. On a match, the alert's confirm button runs
	 * exitAccount.
	 */
	public boolean dealWithLoginTimeOut(Hashtable<String, Object> resp) {
		final byte[] data = (byte[]) resp.get("respData");
		if (data != null) {
			LuaTable luaTable = LuaTableUtil.stringToLuaTable(data, isDataCompiled);
			if (luaTable != null) {
				final String em = (String) luaTable.rawget("errMessage");
				if (!TextUtils.isEmpty(em)) {
					Object responseCode = luaTable.rawget("responseCode");
					DialogInterface.OnClickListener exit = new DialogInterface.OnClickListener() {
						@Override
                        public void onClick(DialogInterface dialog, int which) {
							exitAccount();
						}
					};
					// Lua numbers arrive as Double, so the numeric code is compared as 99.0.
					if (responseCode instanceof Double) {
						if ((double) 99 == ((Double) responseCode)) {
							showAlertDialog(this, null, em, true, exit);
							return true;
						}
					} else if ("99".equals(responseCode)) {
						showAlertDialog(this, null, em, true, exit);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Clears the account, the swiper status and both stored credential values before exitApp, then
	 * starts LoginActivity and finishes this screen. LoginActivity is on the exclusion list in
	 * onCreate, so it does not bounce back here.
	 */
	protected void exitAccount(){
		AccountUtils.ClearAccount();

		SwiperUtils.setSwiperStatus("", "");

		// Stored credentials are blanked rather than removed; readers get an empty string.
		ClientEngine.getInstance().saveRMSData("msfName", "");
		ClientEngine.getInstance().saveRMSData("msfPwd", "");

		ZZTApplication.getApp().exitApp();
		Intent Login = new Intent(ZZTong.this, LoginActivity.class);
		ZZTong.this.startActivity(Login);
		finish();
	}

	/**
	 * When the reply matches the code-99 case, the base handler is never called and true is
	 * returned.
	 */
	public boolean netResponse(final String action,
			Hashtable<String, Object> resp, boolean showAlert,
			DialogInterface.OnClickListener on) {
        if (dealWithLoginTimeOut(resp)) {
            return true;
        }
		return super.netResponse(action, resp, showAlert, on);
	}

	@Override
	public boolean netResponse(String action, Hashtable<String, Object> resp,
			boolean showAlert) {
        // Each branch below starts from the base handler's result. In the bank-list branches,
        // further parsing runs only while that result is false.
        boolean result = super.netResponse(action, resp, showAlert);

		// responseCode may arrive as a String or a Double and is converted to int; a missing code
		// stays -1. A code of 0 stores the global flag and returns true. Any other code, for
		// example 3.0 becoming 3, shows the update dialog only when version, url, description and
		// the formatted title are all non-empty, and then returns false. Parse errors return true.
		if (action.equals(Do_VerifyVersion)) {
			int responseCode = -1;
			try {
				byte[] data = (byte[]) resp.get("respData");
				LuaTable luaTable = LuaTableUtil.stringToLuaTable(data);
				HPLog.i("ZZTong", "luaTable:" + luaTable);
                final Object rc = luaTable.rawget("responseCode");
                if(rc != null){
                    if (rc instanceof String) {
                        responseCode = Integer.parseInt((String) rc);
                    } else {
                        responseCode = ((Double) rc).intValue();
                    }
                }
				if (responseCode == 0) {
					ClientEngine.getInstance().saveGlobal(VerifyVersionOK, true);
					result = true;
				} else {
					String version = (String) luaTable.rawget("version");
					String url = (String) luaTable.rawget("url");
					String description = (String) luaTable.rawget("description");
					String title = getString(R.string.updatetitle, version);
					if (!TextUtils.isEmpty(version)
							&& !TextUtils.isEmpty(url)
							&& !TextUtils.isEmpty(description)
							&& !TextUtils.isEmpty(title)) {
						checkVersion(this, title, description, url);
						result = false;
					} else {
						result = true;
					}
				}
			} catch (Exception e) {
				HPLog.e(TAG, "", e);
                result = true;
			}
		} else if (Do_GetSwiperStatus.equals(action)) {
            if (result) {
                result = true;
            } else {
                try {
                    byte[] data = (byte[]) resp.get("respData");
                    LuaTable luaTable = LuaTableUtil.stringToLuaTable(data);
                    Double status = (Double) luaTable.rawget(STATUS);
                    String message = (String) luaTable.rawget("message");
                    SwiperUtils.setSwiperStatus(String.valueOf(status.intValue()), message);
                    checkVPOS(this, true);
                } catch (Exception e) {
                    HPLog.e(TAG, "", e);
                }
                result = true;
            }
		}else if (Do_BindSwiper.equals(action)) {
			if(!result){
				SwiperUtils.setSwiperSuccess();
				Toast.makeText(this, R.string.toast_bindswiper_success, Toast.LENGTH_SHORT).show();
			}
            result = true;
		}else if(Do_SendPhoneCode.equals(action)){
			HPLog.i(TAG, "handle sendPhoneCode result:"+result);
		}else if (Do_ZztBankList.equals(action)) {
            if (!result) {
                try {
                    final byte[] data = (byte[]) resp.get("respData");
                    LuaTable luaTable = LuaTableUtil.stringToLuaTable(data, isDataCompiled);
                    LuaTable list = (LuaTable) luaTable.rawget("list");
                    List<Bank> banks = new ArrayList<Bank>();
                    if(list != null){
                        Vector<LuaTable> dataList = LuaTableUtil.getArray(list);
                        for (LuaTable table : dataList) {
                            Bank b = Bank.generateBank(table);
                            if(b != null) {
                                banks.add(b);
                            }
                        }

                    }
                    onBanksLoad(banks, action);
                    result=false;
                } catch (Exception e) {
                    HPLog.e(TAG, "", e);
                    result = true;
                }
            }
        }else if (Do_ZztBankProvinceList.equals(action)) {
            try {
                final byte[] data = (byte[]) resp.get("respData");
                LuaTable luaTable = LuaTableUtil.stringToLuaTable(data, isDataCompiled);
                LuaTable list = (LuaTable) luaTable.rawget("list");
                List<BankProvince> BankProvinces = new ArrayList<BankProvince>();
                if(list != null){
                    Vector<LuaTable> dataList = LuaTableUtil.getArray(list);
                    for (LuaTable table : dataList) {
                        BankProvince province = BankProvince.generateBank(table);
                        if(province != null) {
                            BankProvinces.add(province);
                        }
                    }

                }
                onBankProvincesLoad(BankProvinces, action);
                result=false;
            } catch (Exception e) {
                HPLog.e(TAG, "", e);
                result = true;
            }
        }else if (Do_ZztBankAreaList.equals(action)) {
            try {
                final byte[] data = (byte[]) resp.get("respData");
                LuaTable luaTable = LuaTableUtil.stringToLuaTable(data, isDataCompiled);
                LuaTable list = (LuaTable) luaTable.rawget("list");
                List<BankArea> BankAreas = new ArrayList<BankArea>();
                if(list != null){
                    Vector<LuaTable> dataList = LuaTableUtil.getArray(list);
                    for (LuaTable table : dataList) {
                        BankArea area = BankArea.generateBank(table);
                        if(area != null) {
                            BankAreas.add(area);
                        }
                    }

                }
                onBankAreaLoad(BankAreas, action);
                result=false;
            } catch (Exception e) {
                HPLog.e(TAG, "", e);
                result = true;
            }
        }else if (Do_ZztSubBankList.equals(action)) {
            try {
                final byte[] data = (byte[]) resp.get("respData");
                LuaTable luaTable = LuaTableUtil.stringToLuaTable(data, isDataCompiled);
                LuaTable list = (LuaTable) luaTable.rawget("list");
                List<Bank> banks = new ArrayList<Bank>();
                if(list != null){
                    Vector<LuaTable> dataList = LuaTableUtil.getArray(list);
                    for (LuaTable table : dataList) {
                        Bank b = Bank.generateSubBank(table);
                        if(b != null) {
                            banks.add(b);
                        }
                    }

                }
                onBanksLoad(banks, action);
                result=false;
            } catch (Exception e) {
                HPLog.e(TAG, "", e);
                result = true;
            }
        }
		return result;
	}

	public void onBanksLoad(List<Bank> banks, String action) {
    }

	public void onBankProvincesLoad(List<BankProvince> provinces, String action) {
	}

	public void onBankAreaLoad(List<BankArea> areas, String action) {
    }

	/**
	 * The confirm button opens a fixed market link first and falls back to the server-supplied url
	 * only if that call throws. The cancel button finishes this activity, not the one passed in.
	 */
	protected void checkVersion(final ZZTong activity, String title,
			String message, final String url) {
		showAlertDialog(activity, title, message, true,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							ClientEngine.getInstance().browse(activity,
									"market://details?id=com.midario.vendor99",
									true);
						} catch (Exception e) {
							try {
								ClientEngine.getInstance().browse(activity, url,
										true);
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}

	/**
	 * Defaults to checking the network and showing the progress dialog.
	 */
	public boolean doPost(BaseActivity activity, String action,
						  Hashtable<String, String> params) {
		return doPost(activity, action, params, true);
	}

	public boolean doPost(BaseActivity activity, String action,
			Hashtable<String, String> params, boolean showLoading) {
		return doPost(true, activity, action, params, showLoading);
	}

	/**
	 * @param checkNet
	 *            check the network first and alert when it is unavailable
	 * @param activity
	 *            activity that handles the response
	 * @param action
	 *            http action
	 * @param params
	 * @param showLoading
	 *            show a progress dialog while sending
	 * @return send true or disSend false
	 */
	protected boolean doPost(boolean checkNet, BaseActivity activity,
			String action, Hashtable<String, String> params, boolean showLoading) {
		// Returns true when the request is handed to HttpSFTConnector, not when the server
		// succeeds; the reply arrives later through netResponse. With checkNet false, the network
		// check is skipped. The progress dialog is always shown on this activity, even when
		// another activity handles the response.
		boolean result = false;
		if (checkNet && checkNetAndAlert(activity)) {
			result = false;
		} else {
			if (showLoading) {
				showProgressDialog(this, getString(R.string.pleasewait));
			}
			// checkNet is forwarded to the connector as well.
			HttpSFTConnector.doPost(activity, action, params, checkNet);
			result = true;
		}
		return result;
	}

	/**
	 * Returns true when the network is unavailable, so true means the post was blocked. The dialog
	 * button opens the wireless settings through the given activity.
	 */
	protected boolean checkNetAndAlert(final BaseActivity activity) {
		if (!checkNetworkInfo()) {
			showAlertDialog(this, getString(R.string.tip),
					getString(R.string.no_web), false, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							activity.startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
						}
					});
			return true;
		}
		return false;
	}

	/**
	 * hightTab handles only LEFT and RIGHT; for CENTER it records the position and leaves both
	 * tabs' selection as they are.
	 */
	public enum TABPOS {
		LEFT, CENTER, RIGHT
	}

	@Override
	public void onClick(View v) {
		// A null view is treated as a back press. Ids other than the five listed are ignored.
		if(v==null){
			goBack();
		}else{
			switch (v.getId()) {
			case R.id.tab_account:
				onAccountTab(v);
				break;
			case R.id.tab_function:
				onFunctionTab(v);
				break;
			case R.id.title:
				onTitleClick(v);
				break;
			case R.id.left_bar:
				onLeftBar(v);
				break;
			case R.id.right_bar:
				onRightBar(v);
				break;
			}
		}
	}

	private TABPOS mSelectedTabIndex = TABPOS.LEFT;

	/**
	 * Records the position through attachTab before changing the tabs' selected state, so an
	 * override of attachTab runs first.
	 */
	protected void hightTab(TABPOS selected) {
		attachTab(selected);
		switch (selected) {
		case LEFT:
			findViewById(R.id.tab_account).setSelected(true);
			findViewById(R.id.tab_function).setSelected(false);
			break;
		case RIGHT:
			findViewById(R.id.tab_account).setSelected(false);
			findViewById(R.id.tab_function).setSelected(true);
			break;
		}
	}

	protected void attachTab(TABPOS selected) {
		mSelectedTabIndex = selected;
	}

	private void onLeftBar(View v) {
		goBack();
	}

	protected void onTitleClick(View v) {
	}

	protected void onRightBar(View v) {
	}

	/**
	 * Does nothing when already on the account screen. Otherwise CLEAR_TOP reuses an existing
	 * instance instead of stacking a new one.
	 */
	protected void onAccountTab(View v) {
		if (!(this instanceof AccountActivity)) {
			Intent t = new Intent(this, AccountActivity.class);
			t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(t);
		}
	}

	protected void onFunctionTab(View v) {
		if (!(this instanceof QueryBills)) {
			Intent t = new Intent(this, QueryBills.class);
			t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(t);
		}
	}

	/**
	 * When location services are off, it shows a prompt and returns false. When they are on, it
	 * returns true at once, before any fix has arrived.
	 */
	protected boolean requestCurrentLocation(boolean force){
		boolean isLocationOpen = true;
		if(!CommonUtils.isLocationServiceOpen(this)){
			final String message = getString(R.string.message_alert_gps);
			final String title = getString(R.string.tip);
			final DialogInterface.OnClickListener okDI = new DialogInterface.OnClickListener() {

				@Override
                public void onClick(DialogInterface dialog, int which) { // 默认打开GPS
					try {
	                    @SuppressWarnings("static-access")
	                    Intent gotoGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                    startActivity(gotoGPS);
	                    dialog.dismiss();
                    } catch (ActivityNotFoundException anfe) {
                        anfe.printStackTrace();
                    }
				}
			};
			// With force set, the prompt has only the button that opens location settings; without
			// it, a cancel button is added.
			if(true!=force){
				final DialogInterface.OnClickListener cancelDI = new DialogInterface.OnClickListener() {

					@Override
                    public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				this.showAlertDialog(this, title, message, true, okDI, cancelDI);
			}else{
				this.showAlertDialog(this, title, message, false, okDI);
			}
			isLocationOpen = false;
		}else{
			final BMapManager bMapManager = ((ZZTApplication)this.getApplication()).mBMapMan;
			// The listener is one-shot: the first non-null fix stores both coordinates, starts
			// reverse geocoding and unregisters it. Null fixes are ignored, and the listener stays
			// registered.
			final LocationListener locationListener = new LocationListener() {
			    @Override
				public void onLocationChanged(Location location) {
			    	if (location != null){
			    		// The "longtitude" key is spelled as it stands; appendAddress reads the
			    		// same key, so both must change together.
			    		ClientEngine.getInstance().saveGlobal("latitude", location.getLatitude());
			    		ClientEngine.getInstance().saveGlobal("longtitude", location.getLongitude());
			    		CommonUtils.reverseGeocode(bMapManager, location.getLatitude(), location.getLongitude());
			    		bMapManager.getLocationManager().removeUpdates(this);
			        }
			    }
			};
			bMapManager.getLocationManager().requestLocationUpdates(locationListener);
			bMapManager.start();
		}
		return isLocationOpen;
	}

	/**
	 * Skips the check while the account status is NOUPLOAD.
	 */
	protected void getCsnStatusIfReady() {
		if(AccountUtils.getAccountStatus() != AccountUtils.AccountStatus.NOUPLOAD){
			checkVPOS(this, false);
		}
	}

	private boolean checkVPOS(ZZTong activity, boolean alertIfNotReady) {
		// A missing flag reads as false. In that case a version check is posted with the default
		// loading and network check, and false is returned; once the flag is set, the method
		// returns true without sending a request.
		boolean isOK = (Boolean) ClientEngine.getInstance().getGlobal(
				VerifyVersionOK, false);
		if (!isOK) {
			activity.doVerifyVersion(activity);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * An empty acc falls back to the stored account phone. If both are empty, the method logs,
	 * sends nothing and returns false. Otherwise it returns doPost's result, with the network
	 * checked and no progress dialog.
	 */
	protected boolean sendAuthCode(final String action, final String acc) {
		Hashtable<String, String> p = new Hashtable<String, String>();
		String account;
		if(TextUtils.isEmpty(acc)){
			account = AccountUtils.getAccountPhone();
		}else {
			account = acc;
		}
		if(!TextUtils.isEmpty(account)){
            // The account is passed through SecureManager's des before sending; the action is sent
            // under the same "action" key used for intents.
            p.put(ACCOUNT, SecureManager.getInstance().des(account, 1, null));
            p.put(ACTION, action);
            p.put("channel", ClientEngine.CHANNEL);
            return doPost(true, this, Do_SendPhoneCode, p, false);
        }else {
			HPLog.e("ZZTong", "phone is null! action:"+action);
        }
		return false;
	}

	protected boolean queryMainBankList(){
		this.showProgressDialog(this, getString(R.string.loading));
		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put("channel", ClientEngine.CHANNEL);
		doPost(this, Do_ZztBankList, p);
		return true;
	}

	/**
	 * The loading dialog opens even when bankCode is empty. An empty bankCode delivers an empty
	 * list to onBankProvincesLoad synchronously, sends nothing and returns false.
	 */
	protected boolean queryBankProvinceFlag(String bankCode){
		boolean ret = false;
		this.showProgressDialog(this, getString(R.string.loading));
		if(TextUtils.isEmpty(bankCode)){
			onBankProvincesLoad(new ArrayList<BankProvince>(), Do_ZztBankProvinceList);
		}else{
			Hashtable<String, String> p = new Hashtable<String, String>();
			p.put("channel", ClientEngine.CHANNEL);
			p.put("bankCode", bankCode);
			p.put("pageSize", pageSize);
			doPost(true, this, Do_ZztBankProvinceList, p, false);
			ret = true;
		}
		return ret;

	}

	public static String newBankFlag = "1";

	/**
	 * Shared static page size for province requests. It is mutable, so a change affects every
	 * screen.
	 */
	public static String pageSize = "0";

	/**
	 * Shared static page size for the area and sub-bank searches.
	 */
	public static String PAGESIZE = "30";

	/**
	 * Both bankCode and text are required; otherwise an empty list goes to onBankAreaLoad
	 * synchronously and nothing is sent. provinceId is optional and is left out of the request
	 * when empty.
	 */
	protected boolean queryAreaFlag(String bankCode, String text, String provinceId) {
		boolean ret = false;
		if (TextUtils.isEmpty(bankCode) || TextUtils.isEmpty(text)) {
			onBankAreaLoad(new ArrayList<BankArea>(), Do_ZztBankAreaList);
			ret = false;
		} else {
			ret = true;

			Hashtable<String, String> p = new Hashtable<String, String>();
			p.put("channel", ClientEngine.CHANNEL);
			p.put("bankCode", String.valueOf(bankCode));
			if(!TextUtils.isEmpty(provinceId)){
				p.put("provinceId", provinceId);
			}
			p.put("searchText", text);
			p.put("pageSize", PAGESIZE);
			doPost(true, this, Do_ZztBankAreaList, p, false);
		}
		return ret;
	}

	/**
	 * Same guard as queryAreaFlag: a missing bankCode or search text returns an empty list through
	 * onBanksLoad instead of posting.
	 */
	protected boolean querySubBankList(String bankCode, String text) {
		boolean ret = false;
		if (TextUtils.isEmpty(bankCode) || TextUtils.isEmpty(text)) {
			onBanksLoad(new ArrayList<Bank>(), Do_ZztSubBankList);
			ret = false;
		} else {
			ret = true;

			Hashtable<String, String> p = new Hashtable<String, String>();
			p.put("channel", ClientEngine.CHANNEL);
			p.put("bankCode", String.valueOf(bankCode));
			p.put("searchText", text);
			p.put("pageSize", PAGESIZE);
			doPost(true, this, Do_ZztSubBankList, p, false);
		}
		return ret;
	}

	/**
	 * Reads the coordinates stored by requestCurrentLocation; missing values default to 0.
	 */
	protected void appendAddress(Hashtable<String, String> p, boolean isLocation){
		final Double latitude =(Double) ClientEngine.getInstance().getGlobal("latitude", Double.valueOf(0));
		final Double longtitude = (Double) ClientEngine.getInstance().getGlobal("longtitude", Double.valueOf(0));
		final String add = (String) ClientEngine.getInstance().getGlobal("address");
		// Adds nothing unless both coordinates are non-zero and an address global is non-empty. A
		// coordinate of exactly 0 counts as missing.
		if(0!=latitude&&0!=longtitude&&!TextUtils.isEmpty(add)){
			// With isLocation set, a single "location" value is added, for example "31.2,121.5"
			// from 31.2 and 121.5. Otherwise latitude, longtitude and address are added as three
			// separate parameters.
			if(isLocation){
				p.put("location", latitude.toString()+","+longtitude.toString());
			}else{
	    		p.put("latitude", latitude.toString());
				p.put("longtitude", longtitude.toString());
				p.put("address", add);
			}

    	}else{
    		HPLog.i(TAG, "no address!");
    	}
	}

}
