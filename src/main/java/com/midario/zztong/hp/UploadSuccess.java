/*
 * Shows the confirmation screen after an upload. It marks the account as being checked and hides
 * the top-bar buttons and tabs. The transfer button and the back key both send the user to the
 * account tab and close this screen.
 */
package com.midario.zztong.hp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.midario.vendor99.R;
import com.midario.zztong.hp.utils.AccountUtils;

public class UploadSuccess extends ZZTong {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is attached before super.onCreate, so its views are already present when the
		// base setup runs.
		this.setContentView(R.layout.submitsuccess);
		super.onCreate(savedInstanceState);
	       
		// The status is set on every creation, including when the activity is recreated.
		AccountUtils.setAccountStatus(AccountUtils.AccountStatus.CHECKING);
		// 设置TopBar无按钮
		this.findViewById(R.id.left_bar).setVisibility(View.GONE);
		this.findViewById(R.id.right_bar).setVisibility(View.GONE);
		// 设置TopBar标题
		((TextView) this.findViewById(R.id.title)).setText(R.string.upload_success);
		this.findViewById(R.id.btn_trans).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToTransfer();
				finish();
			}
			
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		this.getCsnStatusIfReady();
	}


	private void goToTransfer(){
		onAccountTab(null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		
		// Back is consumed (true is returned) and routed to the account tab like the button; any
		// other key falls through to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onAccountTab(null);
			finish();
			bResult = true;
		}
		else
			bResult = super.onKeyDown(keyCode, event);
		
		return bResult;
	}
	
	@Override
	protected boolean isShownTabs() {
		return false;
	}

}
