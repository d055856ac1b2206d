/*
 * Resets a forgotten password. The user enters an account, requests a verification code and types
 * a new password twice. Both buttons are handled in onClick. The send button calls sendVerifycode,
 * and the confirm button checks the input and then calls doResetPwd. Replies come back through
 * netResponse, which tells the two requests apart by action name. The values read in onClick are
 * kept in the String fields, so doResetPwd sends what was on screen at the moment confirm was
 * pressed.
 */
package com.midario.zztong.hp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.ClientEngine;
import com.midario.framework.HPLog;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.SecureManager;
import com.midario.vendor99.R;
import com.midario.zztong.hp.ui.VerificationCodeButton;
import com.midario.zztong.hp.utils.AccountUtils;

import java.util.Hashtable;

import se.krka.kahlua.vm.LuaTable;

public class FindPasswordActivity extends ZZTong implements View.OnClickListener {

	private EditText accountEditText, passwordEditText, confirmPWDEditText, verifyCodeEditText;
	private VerificationCodeButton sendVerifycodeButton;
	private Button confirmButton;

	private String account;
	private String password;
	private String confirmPassword;
	private String verifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.findpassword);
		super.onCreate(savedInstanceState);

		accountEditText = (EditText) findViewById(R.id.accountnumber);
		passwordEditText = (EditText) findViewById(R.id.newpassword);
		confirmPWDEditText = (EditText) findViewById(R.id.surepassword);
		verifyCodeEditText = (EditText)findViewById(R.id.editText_SMS_verifyCode);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.findpassword);

		sendVerifycodeButton = (VerificationCodeButton)findViewById(R.id.button_send_verifycode);
		sendVerifycodeButton.setOnClickListener(this);

		confirmButton = (Button) findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(this);
	}

	@Override
	protected boolean isShownTabs() {
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_send_verifycode:
			account = accountEditText.getText().toString();
			// A code is requested only for a non-empty account, because the account is what
			// sendAuthCode targets.
			if(!TextUtils.isEmpty(account)){
				sendVerifycode();
			}else{
				Toast.makeText(this, R.string.input_account_tip_please, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.confirmButton:
			account = accountEditText.getText().toString();
			password = passwordEditText.getText().toString();
			confirmPassword = confirmPWDEditText.getText().toString();
			verifyCode = verifyCodeEditText.getText().toString();
			// The checks run in a fixed order: account, code, password present, password legal,
			// then the two passwords match. Only the first failure shows a toast, so an empty
			// account hides every later problem.
			if (TextUtils.isEmpty(account)) {
				Toast.makeText(this, R.string.input_account_tip_please, Toast.LENGTH_SHORT).show();
			}
			else if(TextUtils.isEmpty(verifyCode)){
				Toast.makeText(this, R.string.no_input_verifycode, Toast.LENGTH_SHORT).show();
			}
			else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.no_input_password, Toast.LENGTH_SHORT).show();
			}else if (!AccountUtils.isPwdLegal(password)) {
				Toast.makeText(this, R.string.illegal_input_password, Toast.LENGTH_SHORT).show();
			}
			else if (!password.equals(confirmPassword)) {
				Toast.makeText(this, R.string.input_error_reset_zzt_pwd_tip, Toast.LENGTH_SHORT).show();
			}
			else if (password != null && !"".equals(password) && password.equals(confirmPassword)) {
				doResetPwd();
			}
			break;
		}
	}

	private void sendVerifycode(){
		// The countdown lock on the button starts only when sendAuthCode returns true. If it
		// returns false, the button stays usable.
		if(sendAuthCode("resetPwd",account)){
			sendVerifycodeButton.startLocker(-1);
		}
	}

	private void doResetPwd(){
		// The account and new password go through SecureManager.des with mode 1. The verification
		// code and channel are sent as typed.
		Hashtable<String,String> parms = new Hashtable<String, String>();
		parms.put("account", SecureManager.getInstance().des(account, 1, null));
		parms.put("newPwd", SecureManager.getInstance().des(password, 1, null));
		parms.put("action", "resetPwd");
		parms.put("verifyCode",verifyCode);
		parms.put("channel",ClientEngine.CHANNEL);
		doPost(this, "zztModifyAccountPwd.do", parms);
	}

	@Override
	public boolean netResponse(String action, Hashtable<String, Object> resp, boolean result) {
		// The base class handles the reply first. A true result from it ends handling here: a code
		// request also cancels the button's locker, and a reset returns without parsing.
		result = super.netResponse(action, resp,result);
		if(action.equals("zztSendPhoneCode.do")){
			if(result == true){
				sendVerifycodeButton.cancelLocker();
				return result;
			}
		}
		else if(action.equals("zztModifyAccountPwd.do")){
			if(result == true){
				return result;
			}
			try{
				//服务器是key-value对，所以应该是byte数组
				byte[] data = (byte[])resp.get("respData");
				LuaTable hash = LuaTableUtil.stringToLuaTable(data);
				Object oCode = hash.rawget("responseCode");
				// The code may arrive as a String or a Lua number (Double), and both become an
				// int: "0" and 0.0 both give 0. A missing code stays -1 and counts as failure.
				int responseCode = -1;
				if(oCode!= null){
					if( oCode instanceof String){
						responseCode = Integer.parseInt((String)oCode);
					}else{
						responseCode = ((Double)oCode).intValue();
					}
				}
				// Any code other than 0 falls through to return false, and the screen stays open.
				if(responseCode ==0){
					// The stored login has the old password; the next login uses what is typed.
					ClientEngine.getInstance().saveRMSData("msfName", "");
					ClientEngine.getInstance().saveRMSData("msfPwd", "");
					finish();
					Toast.makeText(this, R.string.findpassword_success, Toast.LENGTH_SHORT).show();
					return true;
				}
			}catch(Exception e){
				HPLog.e("FindPasswordActivity", "", e);
				return true;
			}
		}

		return false;
	}
}
