/*
 * Runs the second step of changing the phone number. The user types a new number, requests an SMS
 * code for it, and submits it together with the old number passed in by ModifyPhone. If the base
 * class returns true for any reply, the countdown is cancelled and handling stops. Otherwise a
 * code-request reply sets RESULT_OK, and a change reply is parsed for responseCode. On code 0, the
 * new number is saved with AccountUtils.setAccountPhone and a success alert is shown. Its OK
 * button returns to BaseInfo.
 */
package com.midario.zztong.hp;

import android.content.DialogInterface;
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

public class Newphone extends ZZTong {
	private ImageView left_bar;
	private ImageView right_bar;
	private TextView title;
	private EditText original_mobile_number; // 新手机号
	private EditText messagecode; // 短信验证码
	private VerificationCodeButton getmassagecode; // 获取短信验证码
	private Button confirm; // 确认
	private int isPhoneCode = -1;
	/**
	 * Stays null if the "oldPhone" extra is missing, and IsControlValues then blocks the submit.
	 */
	private String oldPhone = null; // 保存老手机号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.newphone);
		super.onCreate(savedInstanceState);

		original_mobile_number = (EditText) findViewById(R.id.original_mobile_number);
		messagecode = (EditText) findViewById(R.id.messagecode);
		getmassagecode = (VerificationCodeButton) findViewById(R.id.getmassagecode);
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
	protected boolean isShownTabs() {
		return false;
	}

	/**
	 * 初始化数据
	 */
	private void Initialization() {
		Intent intent = getIntent();
		oldPhone = intent.getStringExtra("oldPhone"); // 获取老手机号
	}

	/**
	 * 获取验证码
	 */
	private void DozztSendPhoneCode() {
		// The number comes from the input field, not from the account. An invalid number shows an
		// alert dialog here rather than a toast.
		if (!CommonUtils.isMobileNum(original_mobile_number.getText().toString().trim())) {
			showAlertDialog(this, R.string.tip, R.string.input_right_phone_tip);
		} else {
			// The code is requested for the typed number under action "newPhone". The submit reads
			// the field again, so an edit made after requesting the code is what gets sent.
			if (sendAuthCode("newPhone", original_mobile_number.getText().toString().trim())) {
				getmassagecode.startLocker(-1);
			}
		}

	}

	/**
	 * 提交新手机号和短信验证码
	 */
	private void DOzztModifyPhoneNum() {
		Hashtable<String, String> param = new Hashtable<String, String>();
		// "phone" carries the old number and "newPhone" the typed one, and both go through
		// des(..., 1, null).
		param.put("phone", SecureManager.getInstance().des(oldPhone, 1, null));
		param.put("account", SecureManager.getInstance().des(AccountUtils.getAccountName(), 1, null));
		param.put("action", "newPhone");
		param.put("newPhone", SecureManager.getInstance().des(original_mobile_number.getText().toString().trim(), 1, null));
		param.put("channel", ClientEngine.CHANNEL);
		param.put("verifyCode", messagecode.getText().toString().trim());
		doPost(this, "zztModifyPhoneNum.do", param);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean netResponse(String url, Hashtable<String, Object> contextMap, boolean showAlert) {
		boolean keepLocker = super.netResponse(url, contextMap, showAlert);
		// Unlike the other two screens, this check applies to every url, so a true from the base
		// class cancels the countdown for both requests.
		if (keepLocker) {
			setResult(RESULT_CANCELED);
			closeProgressDialog();
			getmassagecode.cancelLocker();
			return true;
		}
		// An accepted code request closes the dialog and leaves the countdown running.
		if (url.equals("zztSendPhoneCode.do")) {
			setResult(RESULT_OK);
			closeProgressDialog();
		} else if (url.equals("zztModifyPhoneNum.do")) {
			byte[] result = (byte[]) contextMap.get("respData");
			LuaTable table1 = LuaTableUtil.stringToLuaTable(result);
			Object responseCode = table1.rawget("responseCode");
			String errMessage = (String) table1.rawget("errMessage");
			// isPhoneCode is a field, so a missing responseCode reuses the last parsed value,
			// which starts at -1.
			if (responseCode != null) {
				if (responseCode instanceof String) {
					isPhoneCode = Integer.parseInt((String) responseCode);
				} else {
					isPhoneCode = ((Double) responseCode).intValue();
				}
			}
			if (isPhoneCode != 0) {
				showAlertDialog(this, getString(R.string.tip), errMessage, true, null);
			} else {
				// The stored account phone is replaced with the trimmed field text only after a 0
				// code, before the success alert appears.
				AccountUtils.setAccountPhone(original_mobile_number.getText().toString().trim());
				showAlertDialog(this, getString(R.string.tip), getString(R.string.update_phone_tip_Success), true, AlertOKButton);
			}
		}

		return false;
	}

	/**
	 * 检验必填项
	 */
	private boolean IsControlValues() {
		// 验证手机号
		if (!CommonUtils.isMobileNum(original_mobile_number.getText().toString().trim())) {
			Toast.makeText(this, R.string.input_right_phone_tip, Toast.LENGTH_SHORT).show();
			return false;
		} else if (messagecode.getText().toString().trim().length() == 0) {
			Toast.makeText(this, R.string.input_right_message_code_tip, Toast.LENGTH_SHORT).show();
			return false;
		} else if (oldPhone == null) {
			Toast.makeText(this, R.string.input_right_old_phone_tip, Toast.LENGTH_SHORT).show();
			return false;
		} else if (oldPhone.equals(original_mobile_number.getText().toString().trim())) {
			Toast.makeText(this, R.string.original_mobile_or_new_phone, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	DialogInterface.OnClickListener AlertOKButton = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing BaseInfo in the
			// task, so the phone-change screens are not left behind it.
			finish();
			Intent intent3 = new Intent(Newphone.this, BaseInfo.class);
			intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent3);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getmassagecode: // 获取短信验证码
			DozztSendPhoneCode();
			break;
		case R.id.btn_confirm: // 确认
			// The change request is posted only after every field check passes.
			if (IsControlValues()) {
				DOzztModifyPhoneNum();
			}
			break;
		case R.id.left_bar: // 后退
			super.goBack();
			break;
		}

	}
}
