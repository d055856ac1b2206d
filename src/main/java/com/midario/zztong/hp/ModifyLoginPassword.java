/*
 * Runs the screen that changes the account's login password. The user requests an SMS code, which
 * goes to the phone number stored on the account, then enters the old password, the new password
 * twice and the code. onClick routes every tap: the code button calls sendAuthCode and starts the
 * button's countdown, and confirm runs IsControlValues before it posts anything. All replies go
 * through netResponse, which lets the base class see each one first and then handles the code
 * request and the password change separately. When the change succeeds, the OK button on the alert
 * calls exitAccount.
 */
package com.midario.zztong.hp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.ClientEngine;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.SecureManager;
import com.midario.framework.utils.CommonUtils;
import com.midario.vendor99.R;
import com.midario.zztong.hp.ui.VerificationCodeButton;
import com.midario.zztong.hp.utils.AccountUtils;

import java.util.Hashtable;

import se.krka.kahlua.vm.LuaTable;

public class ModifyLoginPassword extends ZZTong {
	private ImageView left_bar;
	private ImageView right_bar;
	private TextView title;
	private EditText input_old_password; // 老登录密码
	private EditText input_new_password; // 新登录密码
	private EditText sure_new_password; // 确认新登录密码
	private EditText messagecode; // 短信验证码
	private VerificationCodeButton getmassagecode; // 获取短信验证码
	private Button confirm; // 确认

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so this screen's views are already inflated
		// when the base class runs its setup. The findViewById lookups below depend on this
		// layout.
		setContentView(R.layout.modifyloginpassword);
		super.onCreate(savedInstanceState);

		input_old_password = (EditText) findViewById(R.id.input_old_password);
		input_new_password = (EditText) findViewById(R.id.input_new_password);
		sure_new_password = (EditText) findViewById(R.id.sure_new_password);
		messagecode = (EditText) findViewById(R.id.messagecode);
		getmassagecode = (VerificationCodeButton) findViewById(R.id.getmassagecode);
		confirm = (Button) findViewById(R.id.btn_confirm);
		title = (TextView) findViewById(R.id.title);

		left_bar = (ImageView) findViewById(R.id.left_bar);
		right_bar = (ImageView) findViewById(R.id.right_bar);
		right_bar.setVisibility(View.GONE);
		// All three clickable views share this activity's onClick, which picks the action by view
		// id.
		left_bar.setOnClickListener(this);
		getmassagecode.setOnClickListener(this);
		confirm.setOnClickListener(this);
		title.setText(getString(R.string.Update_Password));

		Initialization();
	}

	@Override
	protected boolean isShownTabs() {
		return false;
	}

	/**
	 * 初始化数据
	 */
	private void Initialization() {
	}

	/**
	 * 获取验证码
	 */
	private void DozztSendPhoneCode() {
		// The code always goes to the phone stored on the account, never to a typed number. If
		// that number fails isMobileNum, a toast is shown and no request is made.
		if (!CommonUtils.isMobileNum(AccountUtils.getAccountPhone())) {
			Toast.makeText(this, R.string.input_right_phone_tip, Toast.LENGTH_SHORT).show();
		} else {
			// The countdown starts only when sendAuthCode returns true.
			if (sendAuthCode("modifyPwd", AccountUtils.getAccountPhone())) {
				getmassagecode.startLocker(-1);
			}
		}
	}

	/**
	 * 确认重设登录密码
	 */
	private void DoModifyResetPassword() {
		Hashtable<String, String> param = new Hashtable<String, String>();
		// The account phone and both passwords go through the same des(..., 1, null) call before
		// sending. action, verifyCode and channel are sent as they are.
		param.put("account", SecureManager.getInstance().des(AccountUtils.getAccountPhone(), 1, null));
		// Trimmed values are sent, matching the trimmed checks in IsControlValues, so leading or
		// trailing spaces never become part of a password.
		param.put("oldPwd", SecureManager.getInstance().des(input_old_password.getText().toString().trim(), 1, null));
		param.put("newPwd", SecureManager.getInstance().des(input_new_password.getText().toString().trim(), 1, null));
		param.put("action", "modifyPwd");
		param.put("verifyCode", messagecode.getText().toString().trim());
		param.put("channel", ClientEngine.CHANNEL);
		doPost(this, "zztModifyAccountPwd.do", param);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean netResponse(String url, Hashtable<String, Object> contextMap, boolean showAlert) {
		// The base class handles every reply first. Its result decides only the code-request
		// branch below.
		boolean keepLocker = super.netResponse(url, contextMap, showAlert);
		// When a code-request reply gets true from the base class, the countdown is cancelled so
		// the button can be pressed again, the dialog closes and RESULT_CANCELED is set.
		if (url.equals("zztSendPhoneCode.do")) {
			if (keepLocker) {
				setResult(RESULT_CANCELED);
				closeProgressDialog();
				getmassagecode.cancelLocker();
				return true;
			}
		} else if (url.equals("zztModifyAccountPwd.do")) {
			// The base class result is not used for the password reply. The body is parsed here.
			closeProgressDialog();
			try {
				byte[] result = (byte[]) contextMap.get("respData");
				LuaTable table1 = LuaTableUtil.stringToLuaTable(result);
				Object responseCode = table1.rawget("responseCode");
				String errMessage = (String) table1.rawget("errMessage");
				// responseCode may be a String or a number. For example "0" parses to 0, and a
				// Double 0.0 becomes 0. A missing code leaves -1, which counts as failure.
				int isSuccess = -1;
				if (responseCode != null) {
					if (responseCode instanceof String) {
						isSuccess = Integer.parseInt((String) responseCode);
					} else {
						isSuccess = ((Double) responseCode).intValue();
					}
				}
				// Only a code of exactly 0 counts as success. Any other value shows the server's
				// errMessage.
				if (isSuccess == 0) {
					showAlertDialog(this, getString(R.string.tip), getString(R.string.update_password_tip_Success), true, AlertOKButton);
					return true;
				} else {
					Toast.makeText(this, errMessage, Toast.LENGTH_SHORT).show();
					return false;
				}
			} catch (Exception e) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 重置登录密码必填项校验
	 * */
	private boolean IsControlValues() {
		// The checks run in a fixed order and stop at the first failure, each with its own toast:
		// old password empty, new password empty, new password rejected by isAccountLegal,
		// confirmation mismatch, SMS code empty.
		if (input_old_password.getText().toString().trim().length() == 0) {
			Toast.makeText(this, R.string.alert_input_oldpdw, Toast.LENGTH_SHORT).show();
			return false;
		} else if (input_new_password.getText().toString().trim().length() == 0) {
			Toast.makeText(this, R.string.alert_input_newpdw, Toast.LENGTH_SHORT).show();
			return false;
		} else if (input_new_password.getText().toString().trim().length() > 0 && !AccountUtils.isAccountLegal(input_new_password.getText().toString().trim())) {// 校验密码合法性
			Toast.makeText(this, R.string.illegal_input_password, Toast.LENGTH_SHORT).show();
			return false;
		} else if (!input_new_password.getText().toString().trim().equals(sure_new_password.getText().toString().trim())) {
			Toast.makeText(this, R.string.input_error_reset_zzt_pwd_tip, Toast.LENGTH_SHORT).show();
			return false;
		} else if (messagecode.getText().toString().trim().length() == 0) {
			Toast.makeText(this, R.string.input_right_message_code_tip, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 登录密码修改提示: the stored login holds the old password, so log out to the login screen
	 */
	DialogInterface.OnClickListener AlertOKButton = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			exitAccount();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getmassagecode: // 获取短信验证码
			DozztSendPhoneCode();
			break;
		case R.id.btn_confirm: // 确认
			// The request is posted only when every field check passes.
			if (IsControlValues()) {
				DoModifyResetPassword();
			}
			break;
		case R.id.left_bar: // 后退
			super.goBack();
			break;

		}
	}
}
