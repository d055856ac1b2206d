/*
 * Shows the newly registered account and phone, passed as extras by RegisterActivity, and offers
 * to fill in base info now or later. The back arrow is hidden and goBack is overridden to do
 * nothing, which leaves the two buttons as the way on; each starts its next screen and then
 * finishes this one.
 */
package com.midario.zztong.hp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midario.vendor99.R;

/**
 * 用户注册结果
 * @see RegisterActivity
 */
public class RegisterResultActivity extends ZZTong implements View.OnClickListener {
	private String account;
	private String phone;
	
	private TextView accountTextView;
	
	private TextView phoneTextView;
	
	private Button registerSubmitButton;
	
	private Button registerSubmitLaterButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.p_register_result);
		super.onCreate(savedInstanceState);
		account = getIntent().getStringExtra("account");
		phone = getIntent().getStringExtra("phone");
		
		findViewById(R.id.left_bar).setVisibility(View.GONE);
		
		accountTextView=(TextView)findViewById(R.id.register_result_account);
		accountTextView.setText(account);
		
		phoneTextView=(TextView)findViewById(R.id.register_result_phone);
		phoneTextView.setText(phone);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.register_result_title);
		
		registerSubmitButton = (Button) findViewById(R.id.registerSubmitButton);
		registerSubmitButton.setOnClickListener(this);
		registerSubmitLaterButton = (Button) findViewById(R.id.registerSubmitLaterButton);
		registerSubmitLaterButton.setOnClickListener(this);
	}
	
	@Override
	protected boolean isShownTabs() {
		return false;
	}

	@Override
	protected void goBack() {
	}

	public static final String FROM_REG_RESULT = "from_reg_result";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.registerSubmitButton:
				// Starts the base-info screen by an action string, with FROM_REG_RESULT set to
				// true to mark the launch as coming from this screen.
				Intent intent = new Intent("com.android.hpzztong.composebaseinfo");
				intent.putExtra(FROM_REG_RESULT, true);
				startActivity(intent);
				break;
			case R.id.registerSubmitLaterButton:
				intent = new Intent(this, AccountActivity.class);
				startActivity(intent);
				break;
		}
		// finish runs after any click that reaches this handler, matched or not.
		finish();
	}
}
