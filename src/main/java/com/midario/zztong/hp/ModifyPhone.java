/*
 * Runs the first step of changing the account's phone number. It shows the stored number masked,
 * sends an SMS code to that number, and asks for the code and the login password. phoneNum is read
 * once in Initialization and is then used for the code request, for validation and for the check
 * request. On confirm, the fields are checked and posted to zztCheckPhoneNum.do. When netResponse
 * reads responseCode 0, it opens Newphone with the old number. onStart clears the code and
 * password and cancels the countdown each time the screen becomes visible again.
 */
package com.midario.zztong.hp;

import android.content.Intent;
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

public class ModifyPhone extends ZZTong {
	private ImageView left_bar;
	private ImageView right_bar;
	private TextView title;
	private EditText original_mobile_number; // 原手机号
	private EditText messagecode; // 短信验证码
	private VerificationCodeButton getmassagecode; // 获取短信验证码
	private TextView surepassword;// 登录密码
	private Button confirm; // 确认
	private String phoneNum;
	private int isPhoneCode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.modifyphone);
		super.onCreate(savedInstanceState);

		original_mobile_number = (EditText) findViewById(R.id.original_mobile_number);
		// The field can't take focus or show a cursor, so it only displays the masked number.
		original_mobile_number.setCursorVisible(false);
		original_mobile_number.setFocusable(false);
		messagecode = (EditText) findViewById(R.id.messagecode);
		getmassagecode = (VerificationCodeButton) findViewById(R.id.getmassagecode);
		surepassword = (TextView) findViewById(R.id.surepassword);
		confirm = (Button) findViewById(R.id.btn_confirm);
		title = (TextView) findViewById(R.id.title);

		left_bar = (ImageView) findViewById(R.id.left_bar);
		right_bar = (ImageView) findViewById(R.id.right_bar);
		right_bar.setVisibility(View.GONE);
		left_bar.setOnClickListener(this);
		getmassagecode.setOnClickListener(this);
		confirm.setOnClickListener(this);
		title.setText(getString(R.string.Update_phone));

		Initialization();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to this screen, for example when coming back from Newphone,
		// so the old code and password never stay filled in.
		messagecode.setText("");
		surepassword.setText("");
		getmassagecode.cancelLocker();
	}

	@Override
	protected boolean isShownTabs() {
		return false;
	}

	/**
	 * 初始化数据
	 */
	private void Initialization() {
		// Masking example: "13812345678" gives begin "138" and end "5678", shown as "138 ****
		// 5678".
		phoneNum = AccountUtils.getAccountPhone();
		if (AccountUtils.getAccountPhone() != null) {
			String begin = phoneNum.substring(0, 3); // 获取前3位数
			String end = phoneNum.substring(phoneNum.length() - 4); // 获取后4位数
			original_mobile_number.setText(begin + " **** " + end);
		}
	}

	/**
	 * 获取验证码
	 */
	private void DozztSendPhoneCode() {
		// This validates the stored phoneNum, not anything the user typed.
		if (!CommonUtils.isMobileNum(phoneNum)) {
			Toast.makeText(this, R.string.input_right_phone_tip, Toast.LENGTH_SHORT).show();
		} else {
			// The "oldPhone" action tag sends the code to the current number. The countdown starts
			// only if sendAuthCode returns true.
			if (sendAuthCode("oldPhone", phoneNum)) {
				getmassagecode.startLocker(-1);
			}
		}
	}

	/**
	 * 原登录密码和短信验证码校验
	 */
	private void DOzztCheckPhoneNum() {
		Hashtable<String, String> param = new Hashtable<String, String>();
		// phone, pwd and account go through des(..., 1, null). account is the account name, not
		// the phone. verifyCode is sent unencrypted.
		param.put("phone", SecureManager.getInstance().des(phoneNum, 1, null));
		param.put("verifyCode", messagecode.getText().toString().trim());
		param.put("pwd", SecureManager.getInstance().des(surepassword.getText().toString().trim(), 1, null));
		param.put("action", "oldPhone");
		param.put("account", SecureManager.getInstance().des(AccountUtils.getAccountName(), 1, null));
		param.put("channel", ClientEngine.CHANNEL);
		doPost(this, "zztCheckPhoneNum.do", param);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean netResponse(String url, Hashtable<String, Object> contextMap, boolean showAlert) {
		boolean keepLocker = super.netResponse(url, contextMap, showAlert);
		// When a code-request reply gets true from the base class, the countdown is cancelled, the
		// dialog closes and RESULT_CANCELED is set.
		if (url.equals("zztSendPhoneCode.do")) {
			if (keepLocker) {
				setResult(RESULT_CANCELED);
				closeProgressDialog();
				getmassagecode.cancelLocker();
				return true;
			}
		} else if (url.equals("zztCheckPhoneNum.do")) {
			// A true from the base class ends handling of the check reply. Otherwise the body is
			// parsed.
			if (keepLocker) {
				setResult(RESULT_CANCELED);
				closeProgressDialog();
				return true;
			} else {
				byte[] result = (byte[]) contextMap.get("respData");
				LuaTable table1 = LuaTableUtil.stringToLuaTable(result);
				Object responseCode = table1.rawget("responseCode");
				String errMessage = (String) table1.rawget("errMessage");
				// isPhoneCode is a field, not a local. If responseCode is missing, the value from
				// the last parsed reply is used, and it starts at -1, which counts as failure.
				if (responseCode != null) {
					if (responseCode instanceof String) {
						isPhoneCode = Integer.parseInt((String) responseCode);
					} else {
						isPhoneCode = ((Double) responseCode).intValue();
					}
				}
				if (isPhoneCode != 0) {
					Toast.makeText(this, errMessage, Toast.LENGTH_SHORT).show();
				} else {
					// On code 0, Newphone opens with phoneNum in the "oldPhone" extra, which
					// Newphone reads in its Initialization.
					Intent intent = new Intent(this, Newphone.class);
					intent.putExtra("oldPhone", phoneNum);
					startActivity(intent);
				}
			}
		}
		// Every path that reaches this point returns false.
		return false;
	}

	/**
	 * 检验必填项
	 */
	private boolean IsControlValues() {
		// 验证手机号
		if (!CommonUtils.isMobileNum(phoneNum)) {
			Toast.makeText(this, R.string.input_right_phone_tip, Toast.LENGTH_SHORT).show();
			return false;
		} else if (messagecode.getText().toString().trim().length() == 0) {
			Toast.makeText(this, R.string.input_right_message_code_tip, Toast.LENGTH_SHORT).show();
			return false;
		} else if (surepassword.getText().toString().trim().length() == 0) {
			Toast.makeText(this, R.string.input_login_password_please, Toast.LENGTH_SHORT).show();
			return false;
		}

		// To pass, the stored number must be valid and the code and password non-empty. The
		// password is checked only for being non-empty.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getmassagecode: // 获取短信验证码
			DozztSendPhoneCode();
			break;
		case R.id.btn_confirm: // 确认
			// The check request is posted only after IsControlValues passes.
			if (IsControlValues()) {
				DOzztCheckPhoneNum();
			}
			break;
		case R.id.left_bar: // 后退
			super.goBack();
			break;
		}
	}
}
