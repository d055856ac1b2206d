/*
 * Shows the basic account details: account name, masked phone number and merchant code. It links
 * to the screens for changing the phone and the login password. Initialization runs on every start
 * and reads AccountUtils again, so values changed on those screens appear on return.
 */
package com.midario.zztong.hp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.vendor99.R;
import com.midario.zztong.hp.utils.AccountUtils;

public class BaseInfo extends ZZTong {
	private TextView tv_account, tv_phone, tv_update_phone, tv_update_password;
	private LinearLayout ll_update_phone, ll_update_password ;
	private TextView title , tv_merchantcode;
	private ImageView left_bar, right_bar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.p_baseinfo);
		super.onCreate(savedInstanceState);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_merchantcode = (TextView)findViewById(R.id.tv_merchantcode);
		tv_update_phone = (TextView) findViewById(R.id.tv_update_phone);
		tv_update_password = (TextView) findViewById(R.id.tv_update_password);
		ll_update_phone = (LinearLayout) findViewById(R.id.ll_update_phone);
		ll_update_password = (LinearLayout) findViewById(R.id.ll_update_password);
		title = (TextView)findViewById(R.id.title);
		left_bar = (ImageView) findViewById(R.id.left_bar);
		right_bar = (ImageView) findViewById(R.id.right_bar);
		// The right bar is hidden. left_bar has no case in onClick below, so only super.onClick
		// sees its taps.
		right_bar.setVisibility(View.GONE);
		left_bar.setOnClickListener(this);
		title.setText(getString(R.string.Infomanagement_basic));
		ll_update_phone.setOnClickListener(this);
		tv_update_password.setOnClickListener(this);
		ll_update_password.setOnClickListener(this);
		tv_update_password.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Initialization();
	}

	@Override
	protected boolean isShownTabs() {
		return false;
	}

	private void Initialization() {
		if (AccountUtils.getAccountName() != null) {
			tv_account.setText(AccountUtils.getAccountName());
		}
		if (AccountUtils.getAccountPhone() != null) {
			String temp = AccountUtils.getAccountPhone();
			// Keeps the first three and last four digits, so 13812345678 shows as "138 **** 5678".
			String start = temp.substring(0,3);
			String end = temp.substring(temp.length()-4);
			tv_phone.setText(start+" **** "+end);
		}

		// The phone-change row is hidden while the account is under CHECKING. Nothing in this
		// class shows it again.
		if(AccountUtils.getAccountStatus() == AccountUtils.AccountStatus.CHECKING){
			ll_update_phone.setVisibility(View.GONE);
		}
		
		// A null or empty code clears the field instead of leaving the layout's text.
		if(!TextUtils.isEmpty(AccountUtils.getMerchantCode())){
			tv_merchantcode.setText(AccountUtils.getMerchantCode());
		} else {
			tv_merchantcode.setText("");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ll_update_phone: {
				Intent intent = new Intent(BaseInfo.this, ModifyPhone.class);
				startActivity(intent);
				break;
			}
			case R.id.tv_update_password:
			case R.id.ll_update_password: {
				Intent intent = new Intent(BaseInfo.this, ModifyLoginPassword.class);
				startActivity(intent);
				break;
			}
		}
	}
}
