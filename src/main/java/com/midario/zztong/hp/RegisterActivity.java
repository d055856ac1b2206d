/*
 * Collects account, password, phone and SMS code to register a new account. The send-code button
 * checks the phone, calls sendAuthCode and locks itself when that succeeds. The register button
 * runs every field check in order and only then posts the form through doRegister. netResponse
 * handles both replies: a send-code reply that the base class has handled unlocks the button, and
 * a register reply with responseCode 0 stores the account and opens RegisterResultActivity. The
 * values read in onClick are kept in fields so that doRegister and netResponse use the same ones.
 */
package com.midario.zztong.hp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.ClientEngine;
import com.midario.framework.HPLog;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.SecureManager;
import com.midario.framework.utils.CommonUtils;
import com.midario.vendor99.R;
import com.midario.zztong.hp.ui.VerificationCodeButton;
import com.midario.zztong.hp.utils.AccountUtils;

import java.util.Hashtable;

import se.krka.kahlua.vm.LuaTable;

/**
 * 注册
 */
public class RegisterActivity extends ZZTong implements View.OnClickListener {

	private EditText accountEditText;
	private EditText passwordEditText;
	private EditText confirmPWDEditText;
	private EditText phoneEditText;
	private EditText verifyCodeEditText;
	private CheckBox mAgree;
	private Button registerButton;
	/** 发送验证码 Button*/
	private VerificationCodeButton sendVerifycodeButton;
	
	/**
	 * Filled from the edit fields on each register press and read again by doRegister and by
	 * netResponse on success.
	 */
	private String account;
	private String password;
	private String confirmPassword;
	private String phone;
	private String verifyCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.p_register);
		super.onCreate(savedInstanceState);
		accountEditText = (EditText) findViewById(R.id.editText_account);
		passwordEditText = (EditText) findViewById(R.id.editText_password);
		confirmPWDEditText = (EditText) findViewById(R.id.editText_confirm_password);
		phoneEditText = (EditText) findViewById(R.id.editText_phone);
		verifyCodeEditText = (EditText) findViewById(R.id.editText_SMS_verifyCode);
		mAgree = (CheckBox) findViewById(R.id.cbAgree) ;
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.register_title);
		
		//用户注册协议
		findViewById(R.id.userRegisterServiceButton).setOnClickListener(this);
		
		sendVerifycodeButton = (VerificationCodeButton) findViewById(R.id.button_send_verifycode);
		sendVerifycodeButton.setOnClickListener(this);
		
		registerButton = (Button) findViewById(R.id.registerButton);
		registerButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_send_verifycode :
				//判断是非为空和合法性判断
				phone = phoneEditText.getText().toString();
				if( TextUtils.isEmpty(phone)) {//验证手机号是否为空
					Toast.makeText(this, R.string.siguture_phone, Toast.LENGTH_SHORT).show();
					break;
	            } else if (!CommonUtils.isMobileNum(phone)) {
	                Toast.makeText(this, R.string.input_right_phone_tip, Toast.LENGTH_SHORT).show();
	                break;
	            }
				
				// The button is locked only when sendAuthCode returns true.
				boolean flag = sendAuthCode("register", phone);
				
				if (flag) {
					sendVerifycodeButton.startLocker(-1);
				}

				break;
				
			case R.id.userRegisterServiceButton:
				// Opens ShowHtml with the agreement title and a fixed page address.
				Intent intent = new Intent(this, ShowHtml.class);
				intent.putExtra("ShowHtml_Title_Key", getString(R.string.zzt_user_register));
				intent.putExtra("ShowHtml_Html_Path_Key", "http://www.merchant-portal.example/zh-cn/merchantaccess.html");
				startActivity(intent);
				break;
			case R.id.registerButton :	
				// All five fields are read again on every press, so edits since the last try
				// count.
				account = accountEditText.getText().toString();
				password = passwordEditText.getText().toString();
				confirmPassword = confirmPWDEditText.getText().toString();
				phone = phoneEditText.getText().toString();
				verifyCode = verifyCodeEditText.getText().toString();

				//验证用户名
                if (TextUtils.isEmpty(account)) {	
                    // The checks run in this order: account, password, confirmation, match, phone,
                    // code, agreement. The first failure shows its toast and breaks out of the
                    // switch, so doRegister is not reached.
                    Toast.makeText(this, R.string.no_input_account, Toast.LENGTH_SHORT).show();
                    break;
                } else if (!AccountUtils.isAccountLegal(account)) {
                    Toast.makeText(this, R.string.illegal_input_account, Toast.LENGTH_SHORT).show();
                    break;
                }
                
                //验证密码
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, R.string.no_input_password, Toast.LENGTH_SHORT).show();
                    break;
                } else if (!AccountUtils.isPwdLegal( password)) {
                    Toast.makeText(this, R.string.illegal_input_password, Toast.LENGTH_SHORT).show();
                    break;
                }
                //验证确认密码
                if (TextUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(this, R.string.sure_input_password, Toast.LENGTH_SHORT).show();
                    break;
                } else if (!AccountUtils.isPwdLegal( confirmPassword)) {
                    Toast.makeText(this, R.string.illegal_input_password, Toast.LENGTH_SHORT).show();
                    break;
                }else if(!password.equals(confirmPassword)) {
                	Toast.makeText(this, R.string.input_error_reset_zzt_pwd_tip, Toast.LENGTH_SHORT).show();
                    break;
                }
				//验证手机号
                if(TextUtils.isEmpty(phone)) {
                	Toast.makeText(this, R.string.siguture_phone, Toast.LENGTH_SHORT).show();
					break;
                } else if(!CommonUtils.isMobileNum(phone)) {
					Toast.makeText(this,  R.string.input_right_phone_tip, Toast.LENGTH_SHORT).show();
					break;
				}
                
                if(TextUtils.isEmpty(verifyCode)) {
					Toast.makeText(this, R.string.no_input_verifycode, Toast.LENGTH_SHORT).show();
					break;
				}
                
                    if (!mAgree .isChecked()){
                        Toast.makeText(this,  R.string.input_agree, Toast.LENGTH_SHORT).show();
						break;
                  }

				if(password.equals(confirmPassword)) {
					doRegister();
				}
				break;
		}
		
		// Runs for every click, including those that stopped at a failed check.
		super.onClick(v);
	}

	private void doRegister() {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		// Account, password and phone pass through SecureManager's des call; the verify code and
		// channel go out as they are.
		parameters.put("account", SecureManager.getInstance().des(account, 1, null));
		parameters.put("pwd", SecureManager.getInstance().des(password, 1, null));
		parameters.put("action", "register");
		parameters.put("verifyCode", verifyCode);
		parameters.put("phone", SecureManager.getInstance().des(phone, 1, null));
		parameters.put("channel", ClientEngine.CHANNEL);
		doPost(this, "zztAccountRegister.do", parameters);
	}

	@Override
	public boolean netResponse(String actionName, Hashtable<String, Object> data, boolean showAlert) {
		boolean result = super.netResponse(actionName, data, showAlert);
		if (actionName.equals("zztSendPhoneCode.do")) {
			// For the send-code reply, a true base result resets the countdown so the user can ask
			// for a new code.
			if (result) {
				// 重置按钮状态
				sendVerifycodeButton.cancelLocker();
				return true;
			} else {
				return false;
			}
		} else if (actionName.equals("zztAccountRegister.do")) {
			// A reply the base class has already handled is passed on without parsing.
			if (result) {
				return result;
			}
			
			try {
				
				// Stays -1 when the reply has no responseCode, which counts as failure.
				int responseCode = -1;
				byte[] byteResult = (byte[]) data.get("respData");
				LuaTable returnTable = LuaTableUtil.stringToLuaTable(byteResult);


				Object rc = returnTable.rawget("responseCode");
				if (rc != null) {
					// The code may come as a string or as a Lua number held as a Double; "0" and
					// 0.0 both give 0.
					if (rc instanceof String) {
						responseCode = Integer.parseInt((String) rc);
					} else {
						responseCode = ((Double) rc).intValue();
					}
				}
	
				if(responseCode == 0) {//0为成功，其余失败
					// exitApp runs before the account is saved and before the result screen is
					// started.
					ZZTApplication.getApp().exitApp();
					
					// The account is saved with status NOUPLOAD and an empty last argument.
					AccountUtils.saveAccount(account, phone, AccountUtils.AccountStatus.NOUPLOAD, "");
					//获取商户号
					String merchantCode = (String) returnTable.rawget("merchantCode");
					// merchantCode is stored only when the reply carries a non-empty one.
					if(!TextUtils.isEmpty(merchantCode)){
						AccountUtils.setMerchantCode(merchantCode);
					}
					Intent intent = new Intent(this, RegisterResultActivity.class);
					intent.putExtra("account", account);
					intent.putExtra("phone", phone);
					startActivity(intent);
					return true;
				} else {
					return false; 
				}
			} catch (Exception e) {
				// Any exception while parsing is logged and reported as handled by returning true.
				HPLog.e("RegisterActivity", "", e);
				return true;
			}
		}
		// Replies for other actions are left unhandled.
		return false;
	}

	@Override
	protected boolean isShownTabs() {
		return false;
	}

}
