/*
 * Login screen. On creation it logs in automatically with the stored msfName and msfPwd if a name
 * is saved. The login, register and forgot-password buttons work only after the server version
 * check has set the global flag VerifyVersionOK. If a button is pressed before that, its action is
 * kept in mNext and run when the zztVerifyVersion.do reply arrives with the flag set. A successful
 * zztAccountLogin.do reply saves the account details through AccountUtils, stores the login for
 * next time, opens AccountActivity and closes this screen.
 */
package com.midario.zztong.hp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.ClientEngine;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.SecureManager;
import com.midario.vendor99.R;
import com.midario.zztong.hp.utils.AccountUtils;

import java.util.Hashtable;

import se.krka.kahlua.vm.LuaTable;

public class LoginActivity extends ZZTong implements View.OnClickListener {

	private String accountString, pwdString;
	private TextView account, password;
	private Button login, register, forgetpwd;
	
	/**
	 * Holds one deferred button action. A later click replaces an earlier one. It is cleared only
	 * after running, so if a version check fails it waits for the next successful check.
	 */
	private Runnable mNext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsMainPage = true;
		setContentView(R.layout.p_login);
		super.onCreate(savedInstanceState);

		account = (TextView) findViewById(R.id.textview_account);
		password = (TextView) findViewById(R.id.textview_pwd);
		login = (Button) findViewById(R.id.button_login);
		register = (Button) findViewById(R.id.button_register);
		forgetpwd = (Button) findViewById(R.id.button_forgetpwd);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		forgetpwd.setOnClickListener(this);
		
        // A null name passes the first test, because "".equals(null) is false, but the null test
        // rejects it. Auto-login therefore needs a real, non-empty stored name.
        if (!"".equals(ClientEngine.getInstance().getRMSData("msfName")) && ClientEngine.getInstance().getRMSData("msfName") != null) 
        	doLogin();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Every time the screen starts, it clears the AccountUtils account and starts a version
		// check unless VerifyVersionOK is already true.
		AccountUtils.ClearAccount();
        boolean isCheckedVersion = (Boolean) ClientEngine.getInstance().getGlobal("VerifyVersionOK", Boolean.valueOf(false));
		if(isCheckedVersion == false)
			doVerifyVersion(this);
		// The saved account name is filled in only when the field is empty, so text the user has
		// typed is never overwritten.
		if(TextUtils.isEmpty(account.getText())){
			String accountName = AccountUtils.getRMSAccountName();
			if(!TextUtils.isEmpty(accountName)){
				account.setText(accountName);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void doLogin() {
		// The stored login is used only while no password is typed, so a typed login is the one sent.
		if (TextUtils.isEmpty(password.getText()) && !"".equals(ClientEngine.getInstance().getRMSData("msfName"))
				&& ClientEngine.getInstance().getRMSData("msfName") != null) {
			accountString = ClientEngine.getInstance().getRMSData("msfName");
			pwdString = ClientEngine.getInstance().getRMSData("msfPwd");
		}
		else {
			accountString = account.getText().toString();
			pwdString = password.getText().toString();
		}
		// The chosen pair is checked in order: account present, password present, then
		// AccountUtils.isPwdLegal. Only the first failure shows a toast, and nothing is sent.
		if (TextUtils.isEmpty(accountString)) {
			Toast.makeText(this, R.string.no_input_account, Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(pwdString)) {
			Toast.makeText(this, R.string.no_input_password, Toast.LENGTH_SHORT).show();
		}else if (!AccountUtils.isPwdLegal(pwdString)) {
			Toast.makeText(this, R.string.illegal_input_password, Toast.LENGTH_SHORT).show();
		}else{
			Hashtable<String, String> hash = new Hashtable<String, String>();
			// The account and password go through SecureManager.des with mode 1, the same as the
			// reset request in FindPasswordActivity.
			hash.put("account", SecureManager.getInstance().des(accountString, 1, null));
			hash.put("pwd", SecureManager.getInstance().des(pwdString, 1, null));
			hash.put("channel", ClientEngine.CHANNEL);
			this.doPost(this, "zztAccountLogin.do", hash);
		}
	}

	@Override
	public boolean netResponse(String action, Hashtable<String, Object> resp, boolean arg2) {
		boolean ret = false;
		// When the base class returns true, the login is not parsed. The result is set to
		// RESULT_CANCELED and true is returned.
		arg2=super.netResponse(action, resp,arg2);
		if (action.equals("zztAccountLogin.do")) {
			if(arg2==true){
				ret = true;
				setResult(RESULT_CANCELED);
			}else { 
				// resp有数据
				byte[] data=(byte[]) resp.get("respData");
				LuaTable table=LuaTableUtil.stringToLuaTable(data);
				String accountLocal = (String) table.rawget("account");
				String phone = (String) table.rawget("phone");
				String status = (String) table.rawget("status");
				String shopName = (String) table.rawget("shopName");
				// Account, phone and shopName come back through des with mode 0. failDescription,
				// status and merchantCode are used as received.
				accountLocal = SecureManager.getInstance().des(accountLocal, 0, null);
				phone = SecureManager.getInstance().des(phone, 0, null);
				shopName = SecureManager.getInstance().des(shopName, 0, null);
				String failDescription = (String)table.rawget("failDescription");
				AccountUtils.saveAccount(accountLocal, phone, AccountUtils.convertStatus(status), failDescription);
				String merchantCode = (String) table.rawget("merchantCode");
				// The merchant code is passed on only when the reply contains a non-empty one.
				if(!TextUtils.isEmpty(merchantCode)){
					AccountUtils.setMerchantCode(merchantCode);
				}
				AccountUtils.saveRMSAccountName(accountLocal);
				AccountUtils.setShopName(shopName);
			    Intent intent = new Intent(LoginActivity.this, AccountActivity.class);
			    startActivity(intent);
				// accountString and pwdString are stored as they were chosen in doLogin. A typed
				// login therefore replaces the stored one, and the next onCreate logs in with it.
				ClientEngine.getInstance().saveRMSData("msfName", accountString);
				ClientEngine.getInstance().saveRMSData("msfPwd", pwdString);
				finish();
				ret = false;
			}
			return ret;
		} else if ("zztVerifyVersion.do".equals(action)) {
			  // The pending action runs only when the reply has set VerifyVersionOK to true.
			  // Otherwise mNext is kept and the method returns ret, which is false.
			  boolean versionOk = (Boolean)   ClientEngine.getInstance().getGlobal("VerifyVersionOK",Boolean.valueOf(false));
			  if(true == versionOk && mNext != null){
				  mNext.run();
				  mNext = null;
				  return false;
			  }
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		// Every button follows the same pattern. If the version is verified, it acts at once.
		// Otherwise it starts doVerifyVersion and defers its action, but only if that call returns
		// true; if it returns false, the click does nothing.
		boolean isCheckedVersion = (Boolean) ClientEngine.getInstance().getGlobal("VerifyVersionOK", Boolean.valueOf(false));
		switch (v.getId()) {
		case R.id.button_forgetpwd:
			if(isCheckedVersion){
				goToFindPassword();
			}else if(doVerifyVersion(this)){
				mNext = new Runnable() {
					
					@Override
					public void run() {
				       goToFindPassword();	
					}
				};
			}
			break;
		case R.id.button_login:
		{
			if(isCheckedVersion){
				doLogin();
			}else if(doVerifyVersion(this)){
				mNext = new Runnable() {
					
					@Override
					public void run() {
                        doLogin();						
					}
				};
			}
		}
			break;
		case R.id.button_register:
			
			if(true == isCheckedVersion){
				goToRegister();
			}else if(doVerifyVersion(this)){
				mNext = new Runnable() {
					
					@Override
					public void run() {
						 goToRegister();						
					}
				};
			}
			break;
		}

	}

	private void goToRegister(){
		Intent register = new Intent(LoginActivity.this, RegisterActivity.class);
		startActivity(register);
	}
	private void goToFindPassword(){
	    Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivity(intent);	
	}
	@Override
	protected boolean isShownTabs() {
		return false;
	}
	
	/**
	 * 不显示“顶部栏TopBar”
	 */
	@Override
	protected boolean isShownTopBar() {
		return false;
	}

}
